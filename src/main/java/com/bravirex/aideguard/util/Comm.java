/*
 * Helpers for the screens and services, all static. The only shared state is one Random and the
 * single MediaPlayer that playMusic replaces under the class lock. post blocks until an answer
 * arrives or a timeout passes, so callers run it off the main thread, as LoginActivity does.
 */
package com.bravirex.aideguard.util;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;

/**
 * Shared helpers of the screens and services.
 */
public class Comm {
	private static final String LOG_TAG = "Comm";
	private static final Random random = new Random();
	private static MediaPlayer player;

	public static void openUrl(String url, Context context) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * A master tag's name ends with "M" (e.g. Aide000M), a slave's with "S".
	 */
	public static boolean isMasterDevice(String name) {
		// Null gives false, so callers that split tags by this method count a tag without a name
		// as a slave.
		return name != null && name.endsWith("M");
	}

	/**
	 * A local notification; the same title replaces its earlier one.
	 */
	@SuppressWarnings("deprecation")
	public static void doLocalAlert(Context context, String title, String text) {
		// getNotification is the builder's older name for build, hence the suppressed warning.
		// Auto-cancel removes the notification when it is tapped.
		Notification n = new Notification.Builder(context)
				.setSmallIcon(android.R.drawable.ic_dialog_alert)
				.setContentTitle(title)
				.setContentText(text)
				.setAutoCancel(true)
				.getNotification();
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(title.hashCode(), n);
	}

	/**
	 * 0 to n-1.
	 */
	public static int getIntRandom(int n) {
		return random.nextInt(n);
	}

	/**
	 * Stops the song before; a player that can't be made is skipped.
	 */
	public static synchronized void playMusic(Context context, int rawId) {
		// The field is cleared after release, so if create below fails the field holds null rather
		// than a released player.
		if (player != null) {
			player.release();
			player = null;
		}
		try {
			player = MediaPlayer.create(context, rawId);
			if (player != null)
				player.start();
		} catch (Exception e) {
			Log.e(LOG_TAG, "play " + rawId, e);
			player = null;
		}
	}

	public static void showDialog(String title, String text, Context context) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(text)
				.setPositiveButton("确定", null).show();
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null and counts as offline, and so does a network that is still
		// connecting.
		return info != null && info.isConnected();
	}

	/**
	 * A form POST in UTF-8; the answer's body, or null when it fails.
	 */
	public static String post(String url, List<NameValuePair> params, Context context) {
		try {
			// Each name and value is URL-encoded and the pairs are joined with &. For example,
			// type=login and tel=1380 become type=login&tel=1380, and a space would become +.
			StringBuilder form = new StringBuilder();
			for (NameValuePair p : params) {
				if (form.length() > 0)
					form.append('&');
				form.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(p.getValue(), "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Connecting and reading get ten seconds each, so a dead server ends in an exception
			// and a null result rather than a hang.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			// Any status other than 200 is reported like a failure, as null, and the body is not
			// read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			// read returns -1 at the end of the stream. The whole body is held in memory before it
			// is decoded as UTF-8.
			for (int n; (n = in.read(buf)) > 0;)
				body.write(buf, 0, n);
			in.close();
			return body.toString("UTF-8");
		} catch (Exception e) {
			Log.e(LOG_TAG, "post " + url, e);
			return null;
		}
	}

	public static boolean isValidateEmail(String email) {
		return email != null && email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	/**
	 * 11 digits, the first 1.
	 */
	public static boolean isMobileNumber(String tel) {
		// matches must cover the whole string: 13800138000 passes, while 12 digits, a leading 0 or
		// a + fail.
		return tel != null && tel.matches("1\\d{10}");
	}

	public static Bitmap readBitMap(Context context, int resId) {
		InputStream is = context.getResources().openRawResource(resId);
		return BitmapFactory.decodeStream(is);
	}

	public static Bitmap convert2Gray(Bitmap bitmap) {
		Bitmap gray = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		ColorMatrix cm = new ColorMatrix();
		// Saturation 0 turns each pixel into its gray value. The result is a new ARGB_8888 bitmap
		// of the same size, and the input is left unchanged.
		cm.setSaturation(0);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(cm));
		new Canvas(gray).drawBitmap(bitmap, 0, 0, paint);
		return gray;
	}

	/**
	 * The ShareSDK platform of a login type; "" for any other.
	 */
	public static String getPlatformNameFromLoginType(String loginType) {
		if ("wechat".equals(loginType))
			return "Wechat";
		if ("weibo".equals(loginType))
			return "SinaWeibo";
		if ("facebook".equals(loginType))
			return "Facebook";
		if ("twitter".equals(loginType))
			return "Twitter";
		// Matching uses equals, so case matters, and null also gives "".
		return "";
	}
}
