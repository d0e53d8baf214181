/*
 * Crops a bitmap to a centered square and masks it to a circle on a new bitmap.
 */
package com.bravirex.aideguard.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public class GraphicsUtil {
	/**
	 * The picture cut to a circle over its shorter side, with corners of at least radius; null in,
	 * null out.
	 */
	public Bitmap getCircleBitmap(Bitmap bitmap, int radius) {
		if (bitmap == null)
			return null;
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// side/2 already rounds the square into a full circle, and max never goes below it, so the
		// mask is a circle whatever radius is.
		float corner = Math.max(radius, side / 2f);
		canvas.drawRoundRect(new RectF(0, 0, side, side), corner, corner, paint);
		// The mask is drawn first; SRC_IN then keeps the picture only where the mask is opaque.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// For example, a 200x100 picture gives side 100, left 50 and top 0, so the middle 100x100
		// is drawn.
		int left = (bitmap.getWidth() - side) / 2, top = (bitmap.getHeight() - side) / 2;
		canvas.drawBitmap(bitmap, new Rect(left, top, left + side, top + side), new Rect(0, 0, side, side), paint);
		return output;
	}
}
