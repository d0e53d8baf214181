/*
 * Robolectric tests that drive the main screen through simulated Bluetooth ranging of one master
 * and one slave tag. They check what the user sees and hears: the slave picture's position,
 * lost-tag dialogs and notifications, buzzer requests to the master, the alert song, the distance
 * line and switch, battery details and alarm clocks. Before each test both tags are put into the
 * global config. start() then opens the screen and ranges until both tags are near, tick runs one
 * cycle with the given readings, and waitRanging repeats ticks until a condition holds.
 */
package com.bravirex.aideguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bravirex.aideguard.customview.AnnounceLine;
import com.bravirex.aideguard.customview.TagAlertDialog;
import com.bravirex.aideguard.model.Clock;
import com.bravirex.aideguard.model.CommInfo;
import com.bravirex.aideguard.model.DevConfig;
import com.bravirex.aideguard.model.GlobalConfig;
import com.bravirex.aideguard.model.ScreenSize;
import com.bravirex.aideguard.model.ServiceDevice;
import com.bravirex.aideguard.service.AideDeviceService;
import com.bravirex.aideguard.service.ClockService;
import com.bravirex.aideguard.service.DistancePolicy;
import com.bravirex.aideguard.service.ble.RBLGattAttributes;
import com.bravirex.aideguard.util.Comm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AlertTest extends TagRun {
	private ActivityController<SlideMainActivity> controller;
	private SlideMainActivity main;
	private BluetoothDevice slave, master;
	private GlobalConfig gc;

	/**
	 * Both tags are configured before each test, and the S and M name endings let
	 * Comm.isMasterDevice tell them apart.
	 */
	@Before
	public void pairedTagsInRange() throws Exception {
		gc = GlobalConfig.getInstance();
		gc.setDeviceConfig(new DevConfig(R.drawable.slaverdevice1, "Aide000S", "Aide000S", null, "123456"));
		gc.setDeviceConfig(new DevConfig(R.drawable.masterheader1, "Aide000M", "Aide000M", null, "654321"));
	}

	private void start() throws Exception {
		start(-59);
	}

	/** The main screen, ranging started with the slave first seen at this rssi, then both tags near. */
	private void start(int slaveFirstRssi) throws Exception {
		main = (controller = startMain()).get();
		slave = tag("Aide000S", SLAVE_MINOR);
		master = tag("Aide000M", MASTER_MINOR);
		// The scan button starts ranging. The first cycle then carries the slave at the given
		// reading, with the master near.
		main.findViewById(R.id.scan_btn).performClick();
		tick(slaveFirstRssi, true);
		// Advertisements are sent only after two LE scan callbacks are registered, so there are
		// callbacks to receive them.
		waitFor(() -> shadowOf(adapter).getLeScanCallbacks().size() == 2);
		advertise(slave, SLAVE_MINOR, -59);
		advertise(master, MASTER_MINOR, -59);
		idle();
		tick(-59, true);
	}

	/** One ranging cycle; the slave at this rssi (0: out of range), the master near or away. */
	private void tick(int slaveRssi, boolean masterNear) {
		// Sending no advertisement stands for the tag being out of range; for example, tick(0,
		// false) leaves both tags silent for that cycle.
		if (slaveRssi != 0)
			advertise(slave, SLAVE_MINOR, slaveRssi);
		if (masterNear)
			advertise(master, MASTER_MINOR, -59);
		cycle();
	}

	/** Waits while ranging goes on, the tags as given, for at most thirty seconds (room for a loaded machine). */
	private void waitRanging(Callable<Boolean> condition, int slaveRssi, boolean masterNear) throws Exception {
		// The condition is checked after each tick, with 20 ms between rounds, because the alerts
		// under test arrive after real time passes and not only after cycles.
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			tick(slaveRssi, masterNear);
			if (condition.call())
				return;
		}
		fail("timed out");
	}

	/**
	 * Succeeds when any posted notification has both this title and this text in its extras.
	 */
	private static boolean notified(String title, String text) {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			if (title.equals(n.extras.getString(Notification.EXTRA_TITLE))
					&& text.equals(n.extras.getString(Notification.EXTRA_TEXT)))
				return true;
		}
		return false;
	}

	/** The master asked to connect for its buzzer: a client opened since, or the one it holds reconnected. */
	private boolean masterAskedToBuzz(int gattsBefore) {
		List<BluetoothGatt> gatts = shadowOf(master).getBluetoothGatts();
		// Either the master has more GATT clients than before, or, when one already existed, the
		// newest is connected again. With gattsBefore 0, only a new client counts.
		return gatts.size() > gattsBefore || gattsBefore > 0 && shadowOf(gatts.get(gattsBefore - 1)).isConnected();
	}

	private View slavePicture() {
		return TagRun.tagPicture(main.findViewById(R.id.main_content), "Aide000S");
	}

	private boolean dialogShowing(String message) {
		return latestDialog() != null && latestDialog().isShowing() && message.equals(dialogMessage());
	}

	@Test
	public void slaveMovesHidesAndComesBack() throws Exception {
		start();
		// The params object is held and read again after ticks, so the test relies on the screen
		// changing this same object.
		FrameLayout.LayoutParams at = (FrameLayout.LayoutParams) ((View) slavePicture().getParent()).getLayoutParams();
		tick(-59, true);
		int near = at.topMargin;
		// Six far readings at -85 move the picture up, to a smaller top margin than at -59.
		for (int i = 0; i < 6; i++)
			tick(-85, true);
		assertTrue(at.topMargin < near);

		// The slave then stays silent until its picture's container is gone, and one near reading
		// makes it visible again.
		waitRanging(() -> ((View) slavePicture().getParent()).getVisibility() == View.GONE, 0, true);
		tick(-59, true);
		assertEquals(View.VISIBLE, ((View) slavePicture().getParent()).getVisibility());
	}

	@Test
	public void slaveLostAlertsUntilItReturns() throws Exception {
		start();
		int gatts = shadowOf(master).getBluetoothGatts().size();
		// With the slave silent and the master near, the loss brings up the dialog offering the
		// map and a notification with alertText14.
		waitRanging(() -> dialogShowing("孩子可能走丢了，是否打开地图查看?"), 0, true);
		assertTrue(notified("Aide000S", main.getString(R.string.alertText14)));
		waitRanging(() -> masterAskedToBuzz(gatts), 0, true);
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(MapActivity.class.getName(), nextStarted(main).getComponent().getClassName());

		waitRanging(() -> dialogShowing("孩子可能走丢了，是否打开地图查看?"), 0, true);
		clickDialog(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("cancel", alertState("Aide000S"));
		// the cancelled loop ends before the tag comes back: waking later, it would reset the next loop's state
		waitFor(() -> !alertLoopRunning());

		// After one near reading and a new loss the dialog comes back, and one more near reading
		// closes it while the state stays cancel.
		tick(-59, true);
		waitRanging(() -> dialogShowing("孩子可能走丢了，是否打开地图查看?"), 0, true);
		tick(-59, true);
		assertFalse(latestDialog().isShowing());
		assertEquals("cancel", alertState("Aide000S"));
		// every round of the loops asked the master to buzz, through the one client it holds
		assertEquals(gatts + 1, shadowOf(master).getBluetoothGatts().size());
	}

	/** The state of the tag's lost-alert loop: "ready" while it runs, "cancel" once told to stop. */
	static String alertState(String name) throws Exception {
		// Reads the service's static device list through getStatic, and gives null for a name that
		// is not in it.
		for (Object device : (List<?>) getStatic(AideDeviceService.class, "mDeviceList")) {
			if (name.equals(((ServiceDevice) device).name))
				return ((ServiceDevice) device).offlineAnnounceState;
		}
		return null;
	}

	@Test
	public void masterLostAlertsUntilCancelled() throws Exception {
		start();
		// The master stays silent while the slave stays near, until the dialog offering to cancel
		// the master alarm shows.
		waitRanging(() -> dialogShowing("是否取消母带报警?"), -59, false);
		assertTrue(notified("Aide000M", main.getString(R.string.alertText33)));
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertFalse(latestDialog().isShowing());
		assertEquals("cancel", alertState("Aide000M"));
	}

	@Test
	public void slaveFarForFiveReadingsAlerts() throws Exception {
		// Every media source reports 500 ms with no preparation delay, so the shadow player can
		// play. The song is set before start so that the alert uses it.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		gc.setSongNameId(R.raw.music05);
		start();
		int gatts = shadowOf(master).getBluetoothGatts().size();
		// Four far readings give no alertText11 notification, and the fifth one does.
		for (int i = 0; i < 4; i++)
			tick(-85, true);
		assertFalse(notified("Aide000S", main.getString(R.string.alertText11)));
		tick(-85, true);
		assertTrue(notified("Aide000S", main.getString(R.string.alertText11)));
		// The shared player in Comm, read by reflection, must have been made from the chosen song.
		assertEquals(R.raw.music05, shadowOf((MediaPlayer) getStatic(Comm.class, "player")).getSourceResId());
		waitRanging(() -> masterAskedToBuzz(gatts), -59, true);
	}

	@Test
	public void announceLineDragAndMenuSwitch() throws Exception {
		start();
		AnnounceLine line = find(main.findViewById(R.id.main_content), AnnounceLine.class);
		View flag = line.findViewById(R.id.img);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) line.findViewById(R.id.container).getLayoutParams();
		int rest = lp.topMargin, step = line.getHeight() > 0 ? 0 : 0;
		AnnounceLine inflated = new AnnounceLine(main, Robolectric.buildAttributeSet().build());
		// A freshly made line starts at the same top margin, so rest is the layout's resting
		// position.
		assertEquals(rest, ((FrameLayout.LayoutParams) inflated.findViewById(R.id.container).getLayoutParams()).topMargin);
		// Dragging the flag to about half the resting margin sets level 2, and dragging to 1.25
		// times it sets level 1. For example, rest 200 gives drags to 100 and 250.
		drag(flag, rest - rest / 2 - step);
		assertLevel(2, R.drawable.setdistanceseg2);
		drag(flag, rest + rest / 4);
		assertLevel(1, R.drawable.setdistanceseg1);

		int before = lp.topMargin;
		// The menu switch toggles the level, raising the line and setting level 2.
		main.findViewById(R.id.distance_switch).performClick();
		int raised = lp.topMargin;
		assertTrue(raised < before);
		assertLevel(2, R.drawable.setdistanceseg2);
		line.findViewById(R.id.btn).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.menu_content).getVisibility());

		// Pausing saves the config. Clearing the singleton by reflection and storing a local user
		// makes the next start load that config again, as after a restart.
		controller.pause();
		setStatic(GlobalConfig.class, "mgc", null);
		storeUser("local", "13800138000");
		gc = GlobalConfig.getInstance();
		main = startMain().get();
		lp = (FrameLayout.LayoutParams) find(main.findViewById(R.id.main_content), AnnounceLine.class).findViewById(R.id.container).getLayoutParams();
		// The raised margin and level 2 come back from the saved config, and the switch then
		// returns the line to its first margin.
		assertEquals(raised, lp.topMargin);
		assertLevel(2, R.drawable.setdistanceseg2);
		main.findViewById(R.id.distance_switch).performClick();
		assertEquals(before, lp.topMargin);
		assertLevel(1, R.drawable.setdistanceseg1);
	}

	private void assertLevel(int level, int switchPicture) {
		// The level must agree in three places: DistancePolicy, the global config and the switch's
		// picture.
		assertEquals(level, DistancePolicy.announceLevel);
		assertEquals(level, gc.getAnnounceLevel());
		assertEquals(switchPicture, shadowOf(main.findViewById(R.id.distance_switch).getBackground()).getCreatedFromResId());
	}

	private static void drag(View flag, int toRawY) {
		long down = SystemClock.uptimeMillis();
		// Y goes from 0 to 20, then to the target, and the finger lifts there, each event later in
		// the same gesture.
		flag.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 0, 0, 0));
		flag.dispatchTouchEvent(MotionEvent.obtain(down, down + 300, MotionEvent.ACTION_MOVE, 20, 20, 0));
		flag.dispatchTouchEvent(MotionEvent.obtain(down, down + 400, MotionEvent.ACTION_MOVE, 20, toRawY, 0));
		flag.dispatchTouchEvent(MotionEvent.obtain(down, down + 500, MotionEvent.ACTION_UP, 20, toRawY, 0));
	}

	@Test
	public void closeReadingsFetchBatteryForDetails() throws Exception {
		start();
		// Sixty-one near cycles pass before the slave's battery level read is answered with 80.
		for (int i = 0; i < 61; i++)
			tick(-59, true);
		answerRead(slave, RBLGattAttributes.BLE_SERVICE_BATTERY, RBLGattAttributes.BLE_CHARACTERISTIC_BATTERY, new byte[] { 80 });
		tick(0, true);
		tick(-59, true);
		slavePicture().performClick();
		Intent details = nextStarted(main);
		// The details intent carries 80 as powerValue, and SlaverDeviceActivity shows the
		// spower100 picture for it.
		assertEquals(80, ((CommInfo) details.getSerializableExtra("info")).powerValue);
		View power = Robolectric.buildActivity(SlaverDeviceActivity.class, details).setup().get().findViewById(R.id.powerValue);
		assertEquals(R.drawable.spower100, shadowOf(((android.widget.ImageView) power).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void tagFirstSeenFarIsPlacedAndReadByItsNewestReading() throws Exception {
		// The slave is first seen far, at -85. After 62 near cycles it must have opened a new GATT
		// client, and its picture must sit at least a third of the screen height from the top.
		start(-85);
		int gatts = shadowOf(slave).getBluetoothGatts().size();
		for (int i = 0; i < 62; i++)
			tick(-59, true);
		assertTrue(shadowOf(slave).getBluetoothGatts().size() > gatts);
		FrameLayout.LayoutParams at = (FrameLayout.LayoutParams) ((View) slavePicture().getParent()).getLayoutParams();
		assertTrue(at.topMargin >= ScreenSize.getInstance().getHeight() / 3);
	}

	@Test
	public void clockRingsAtItsMinuteUntilSilenced() throws Exception {
		Calendar now = Calendar.getInstance();
		List<Clock> clocks = new ArrayList<Clock>();
		// The clock is set to the current minute as HH:mm, with the message 接孩子 and the state
		// "on", so it rings during the test.
		clocks.add(new Clock(String.format("%02d:%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE)), "接孩子", "on"));
		gc.setClocks(clocks);
		start();
		int gatts = shadowOf(master).getBluetoothGatts().size();
		tick(-59, true);
		// It rings on the first cycle after start with a notification, and then the dialog shows
		// and the master is asked to buzz.
		assertTrue(notified("闹钟响了", "接孩子"));
		waitRanging(() -> dialogShowing("是否取消闹钟?"), -59, true);
		AlertDialog clock = latestDialog();
		waitRanging(() -> masterAskedToBuzz(gatts), -59, true);
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		// The positive button cancels the clock service, and the dialog is gone after the next
		// cycle.
		assertTrue(ClockService.getInstance().isCancel());
		tick(-59, true);
		assertFalse(clock.isShowing());
	}

	@Test
	public void tagAlertDialogPassesItsDismissalOn() throws Exception {
		TagAlertDialog alert = new TagAlertDialog(startMain().get());
		List<DialogInterface> dismissed = new ArrayList<DialogInterface>();
		// The dismiss listener must be called exactly once, after queued work has run.
		alert.setOnDismissListener(dismissed::add);
		alert.setMessage("孩子可能走丢了，是否打开地图查看?").show();
		alert.dismiss();
		idle();
		assertFalse(alert.isShowing());
		assertEquals(1, dismissed.size());
	}

	/**
	 * Depth-first search that checks the view itself first and returns the first view of the type,
	 * or null when there is none.
	 */
	static <T> T find(View v, Class<T> c) {
		if (c.isInstance(v))
			return c.cast(v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), c);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
