package com.bravirex.aideguard;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.bravirex.aideguard.fragment.MainFragment;
import com.bravirex.aideguard.model.GlobalConfig;
import com.bravirex.aideguard.model.User;
import com.bravirex.aideguard.service.AideDeviceService;
import com.bravirex.aideguard.service.BleService;
import com.bravirex.aideguard.service.ClockService;
import com.bravirex.aideguard.service.DistancePolicy;
import com.bravirex.aideguard.service.IbeaconService;
import com.bravirex.aideguard.util.Comm;
import com.radiusnetworks.ibeacon.IBeaconManager;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import appserver.AppServer;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

/**
 * What each test starts from: a new install (the app's singletons dropped), the app server
 * stand-in running and empty, and helpers to wait for the app's threads.
 */
public abstract class AppRun {
	@Before
	public void newInstall() throws Exception {
		setStatic(GlobalConfig.class, "mgc", null);
		setStatic(ClockService.class, "cs", null);
		setStatic(IbeaconService.class, "mService", null);
		setStatic(BleService.class, "mService", null);
		setStatic(IBeaconManager.class, "instance", null);
		setStatic(Comm.class, "player", null);
		((List<?>) getStatic(AideDeviceService.class, "mDeviceList")).clear();
		((List<?>) getStatic(MainFragment.class, "aideDevices")).clear();
		BleService.mDevice.clear();
		AideDeviceService.isDialogShow = false;
		DistancePolicy.g_bd.clear();
		DistancePolicy.announceLevel = 2;
		WXAPIFactory.registeredAppIds.clear();
		WXAPIFactory.sentRequests.clear();
		WXAPIFactory.openRequests = 0;
		for (Platform p : ShareSDK.getPlatformList())
			p.removeAccount();
		AppServer.start(Integer.getInteger("https.proxyPort"));
		AppServer.accounts.clear();
		AppServer.feedbacks.clear();
		AppServer.mails.clear();
	}

	static Object getStatic(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, for at most thirty seconds (room for a loaded machine). */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			idle();
			if (condition.call())
				return;
		}
		fail("timed out");
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** The next activity started, past requests such as turning Bluetooth on. */
	static Intent nextStarted(Activity a) {
		Intent next;
		while ((next = shadowOf(a).getNextStartedActivity()) != null && next.getComponent() == null)
			;
		return next;
	}

	/** Whether an activity of this class was started since the last look; takes those before. */
	static boolean started(Activity a, Class<?> c) {
		for (Intent next; (next = nextStarted(a)) != null;) {
			if (next.getComponent().getClassName().equals(c.getName()))
				return true;
		}
		return false;
	}

	static void clickDialog(int which) {
		latestDialog().getButton(which).performClick();
		idle();
	}

	static AlertDialog latestDialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	static String dialogMessage() {
		return shadowOf(latestDialog()).getMessage().toString();
	}

	/** A user stored as the login screen leaves it, loaded as the app loads it. */
	static User storeUser(String loginType, String tel) {
		GlobalConfig gc = GlobalConfig.getInstance();
		gc.setContext(RuntimeEnvironment.getApplication());
		gc.load();
		User user = gc.getUser();
		user.clr();
		user.setLogintype(loginType);
		user.setTel(tel);
		gc.save();
		return user;
	}

}
