package cn.smssdk.gui;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for the SMS SDK's GUI helper (not served by a registry): a short toast.
 */
public class MyToast {
	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
