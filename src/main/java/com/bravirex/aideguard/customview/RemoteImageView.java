/*
 * Shows a resource picture and can replace it with one that is downloaded and decoded on a new
 * thread. post hands the bitmap to the main thread, where view changes must happen. A failed load
 * or undecodable data is only logged and leaves the current picture.
 */
package com.bravirex.aideguard.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * An ImageView that shows a default picture and loads another from a URL off the main thread.
 */
public class RemoteImageView extends ImageView {

	public RemoteImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDefaultImage(int res) {
		setImageResource(res);
	}

	public void setImageUrl(final String url) {
		new Thread() {
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					// decodeStream gives null when the data is not a picture.
					if (bitmap != null) {
						post(new Runnable() {
							public void run() {
								setImageBitmap(bitmap);
							}
						});
					}
				} catch (Exception e) {
					Log.e("RemoteImageView", "load " + url, e);
				}
			}
		}.start();
	}
}
