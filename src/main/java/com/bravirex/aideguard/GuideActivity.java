/*
 * Shows the help layout under a navigation bar with a back picture and the title 使用帮助, and
 * endActivity closes the screen.
 */
package com.bravirex.aideguard;

import android.os.Bundle;

/**
 * The help pages, opened from AboutUsActivity.
 */
public class GuideActivity extends BaseActivity {
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		super.initNavigationBar(this, null, R.drawable.backbtn, null, 0, "使用帮助", null);
	}

	public void endActivity() {
		finish();
	}
}
