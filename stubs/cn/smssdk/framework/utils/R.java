package cn.smssdk.framework.utils;

import android.content.Context;

/**
 * Stand-in for the SMS SDK's resource helper (not served by a registry): looks up the app's
 * resources by name.
 */
public class R {
	public static int getIdRes(Context context, String name) {
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}
}
