package com.bravirex.aideguard;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import appserver.AppServer;

/**
 * Starts the app as its launcher would, with the app server stand-in running, and prints what the
 * first screen shows. Run by the README's start command only.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	@Test
	public void start() throws Exception {
		AppServer.start(Integer.getInteger("https.proxyPort"));
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity screen = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		System.out.println("== " + screen.getClass().getName());
		print(screen.findViewById(android.R.id.content), "");
	}

	static void print(View v, String indent) {
		// Views with no id (getId is View.NO_ID, -1) print "-", because there is no resource entry
		// name to look up.
		String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "-";
		String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
		// Only a TextView that has a hint prints one; other views and empty hints add nothing.
		String hint = v instanceof TextView && ((TextView) v).getHint() != null ? " hint \"" + ((TextView) v).getHint() + "\"" : "";
		System.out.println(indent + v.getClass().getSimpleName() + " #" + id + text + hint);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i), indent + "  ");
		}
	}
}
