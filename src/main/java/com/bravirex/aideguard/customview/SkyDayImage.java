/*
 * Shows a sky layout whose cloud image drifts left in an endless loop once startAnimation is
 * called. Construction only inflates the layout, offsets the container and prepares the animation.
 */
package com.bravirex.aideguard.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bravirex.aideguard.R;
import com.bravirex.aideguard.model.ScreenSize;

public class SkyDayImage extends FrameLayout {
	
	private FrameLayout container;
	private ImageView cloud;
	private Animation cloudAnimation;
	
	private String LOG_TAG = "SkyImage";
	private ScreenSize s;
	
	
	public SkyDayImage(Context context) {
		super(context);
		
		init(context);
	}

	public SkyDayImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init(context);
	}
	
	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.day_image, this);
		container = (FrameLayout) this.findViewById(R.id.container);
		FrameLayout.LayoutParams layoutParams = (android.widget.FrameLayout.LayoutParams) container
				.getLayoutParams();
		// Pushes the container 40 px below the top edge of this view.
		layoutParams.topMargin = 40;
		container.setLayoutParams(layoutParams);
		cloud = (ImageView) findViewById(R.id.cloud);

		// Values are absolute pixels. The first argument evaluates to zero, so the cloud moves
		// from its laid-out spot to 2000 px left, with no vertical change.
		cloudAnimation = new TranslateAnimation(-0.f * 100f, -2000, 0,
				0);
		cloudAnimation.setRepeatCount(-1);
		// A repeat count of -1 repeats forever. 2000 px over 100 seconds with a linear
		// interpolator gives a steady 20 px per second.
		cloudAnimation.setDuration(100 * 1000);
		cloudAnimation.setInterpolator(new LinearInterpolator());
		cloudAnimation.setFillAfter(false);
		cloudAnimation.setFillBefore(false);
		cloudAnimation.setFillEnabled(false);
	}
	public void startAnimation() {
		
		// Runs only on the cloud image, not on this view, so the container stays still.
		cloud.startAnimation(cloudAnimation);
	}
}
