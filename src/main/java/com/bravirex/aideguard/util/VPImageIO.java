package com.bravirex.aideguard.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Keeps the user's own pictures in one folder of the app's on external storage.
 */
public class VPImageIO {
	private static File folder() {
		File dir = new File(Environment.getExternalStorageDirectory(), "AideGuard");
		dir.mkdirs();
		return dir;
	}

	public static void writeToLocal(String name, Bitmap bitmap) {
		try {
			FileOutputStream out = new FileOutputStream(new File(folder(), name));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			Log.e("VPImageIO", "write " + name, e);
		}
	}

	/**
	 * Null when no such picture was written.
	 */
	public static Bitmap readFromLocal(String name) {
		File file = new File(folder(), name);
		return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}
}
