package com.bravirex.aideguard.customview;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.bravirex.aideguard.R;

/**
 * The night sky of the main screen, shown instead of SkyDayImage; it does not move.
 */
public class SkyNightImage extends FrameLayout {

	public SkyNightImage(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.night_image, this);
		FrameLayout container = (FrameLayout) findViewById(R.id.container);
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) container.getLayoutParams();
		layoutParams.topMargin = 40;
		container.setLayoutParams(layoutParams);
	}
}
