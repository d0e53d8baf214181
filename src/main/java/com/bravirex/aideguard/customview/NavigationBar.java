/*
 * Inflates the navigation_bar layout into itself and wires its two buttons to one listener, which
 * receives 0 or 1 for the button pressed. Screens set each button's text and picture, and the
 * title, after the bar is created. Until a listener is set, clicks do nothing.
 */
package com.bravirex.aideguard.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bravirex.aideguard.R;

/**
 * Title bar with a left and a right button; the listener gets 0 for the left one, 1 for the right.
 */
public class NavigationBar extends FrameLayout {
	public interface NavigationBarListener {
		void OnNavigationButtonClick(int which);
	}

	private Button left, right;
	private TextView title;
	private NavigationBarListener listener;

	public NavigationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflating with this view as the root puts the layout's views inside the bar, so the
		// findViewById calls below can find them.
		LayoutInflater.from(context).inflate(R.layout.navigation_bar, this);
		left = (Button) findViewById(R.id.nav_left);
		right = (Button) findViewById(R.id.nav_right);
		title = (TextView) findViewById(R.id.nav_title);
		left.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (listener != null)
					listener.OnNavigationButtonClick(0);
			}
		});
		right.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (listener != null)
					listener.OnNavigationButtonClick(1);
			}
		});
	}

	public void setLeftBarButton(String text, int img) {
		setBarButton(left, text, img);
	}

	public void setRightBarButton(String text, int img) {
		setBarButton(right, text, img);
	}

	/**
	 * img 0: no picture; no text and no picture: the button is hidden.
	 */
	private void setBarButton(Button button, String text, int img) {
		button.setText(text);
		// A zero id leaves the background unchanged, so a picture set by an earlier call stays.
		if (img != 0)
			button.setBackgroundResource(img);
		// For example, null text with img 0 hides the button, while "" text with a picture still
		// shows it.
		button.setVisibility((text == null || text.length() == 0) && img == 0 ? GONE : VISIBLE);
	}

	public void setBarTitle(String text) {
		title.setText(text);
	}

	public void setNavigationBarListener(NavigationBarListener l) {
		listener = l;
	}
}
