package cn.smssdk.gui;

import android.app.Dialog;
import android.content.Context;

/**
 * Stand-in for the SMS SDK's GUI helper (not served by a registry): a waiting dialog.
 */
public class CommonDialog {
	public static Dialog ProgressDialog(Context context) {
		android.app.ProgressDialog pd = new android.app.ProgressDialog(context);
		pd.setMessage("请稍候...");
		pd.setCancelable(false);
		return pd;
	}
}
