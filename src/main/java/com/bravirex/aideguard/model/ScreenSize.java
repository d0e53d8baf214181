package com.bravirex.aideguard.model;

/**
 * The screen's size in pixels, set by SlideMainActivity from the display metrics.
 */
public class ScreenSize {
	private static ScreenSize instance;
	private int width;
	private int height;

	public static ScreenSize getInstance() {
		if (instance == null) {
			instance = new ScreenSize();
		}
		return instance;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
