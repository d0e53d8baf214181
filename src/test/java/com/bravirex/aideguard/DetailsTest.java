/*
 * Checks the device detail screens for one paired slave tag and one master tag. Each screen gets a
 * CommInfo in its intent and matches it by name to a DevConfig stored in setup, then shows the
 * stored header name, a power icon and a day or night picture. Header pictures can come from the
 * built-in chooser, the camera or the album, with a crop step, and are written back when the
 * screen stops. Clocks edited in the master screen's dialog are saved, turn ClockService on and
 * survive dropping the singletons.
 */
package com.bravirex.aideguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.bravirex.aideguard.model.Clock;
import com.bravirex.aideguard.model.CommInfo;
import com.bravirex.aideguard.model.DevConfig;
import com.bravirex.aideguard.model.GlobalConfig;
import com.bravirex.aideguard.service.ClockService;
import com.bravirex.aideguard.util.VPImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DetailsTest extends AppRun {
	private GlobalConfig gc;

	@Before
	public void pairedTags() {
		gc = GlobalConfig.getInstance();
		gc.setContext(RuntimeEnvironment.getApplication());
		gc.load();
		// Stored under the names the tests put in CommInfo.name, which is how the screens find
		// them: "Aide000S" for the slave, "Aide000M" for the master.
		gc.setDeviceConfig(new DevConfig(R.drawable.slaverdevice1, "小红", "Aide000S", null, "123456"));
		gc.setDeviceConfig(new DevConfig(R.drawable.masterheader1, "妈妈", "Aide000M", null, "654321"));
	}

	/**
	 * Builds the intent the detail screens start from, carrying a CommInfo under the "info" extra
	 * and always marked as the user's own tag.
	 */
	static Intent details(Class<?> screen, String name, int power, boolean master) {
		CommInfo info = new CommInfo();
		info.name = name;
		info.powerValue = power;
		info.isMaster = master;
		info.isMine = true;
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("info", info);
	}

	/**
	 * Returns the resource id the ImageView's drawable was built from, so a test can compare it
	 * with an R.drawable constant instead of comparing bitmaps.
	 */
	static int shown(View v, int id) {
		return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void slaveDetailsShowAndKeepNamePictureAndPower() throws Exception {
		// A power of 60 is expected to show spower75, and with no theme set the day rocket picture
		// is expected.
		ActivityController<SlaverDeviceActivity> c = Robolectric.buildActivity(SlaverDeviceActivity.class,
				details(SlaverDeviceActivity.class, "Aide000S", 60, false)).setup();
		Activity slave = c.get();
		assertEquals("Aide000S", ((TextView) slave.findViewById(R.id.nav_title)).getText().toString());
		assertEquals("小红", ((TextView) slave.findViewById(R.id.subDeviceName)).getText().toString());
		assertEquals(R.drawable.spower75, shown(slave.getWindow().getDecorView(), R.id.powerValue));
		assertEquals(R.drawable.rocketday, shown(slave.getWindow().getDecorView(), R.id.rocket));

		slave.findViewById(R.id.header).performClick();
		// The header click opens the built-in picture chooser; picking h3 must show slaverdevice3
		// in the header at once.
		Dialog chooser = ShadowDialog.getLatestDialog();
		assertNotNull(((ImageView) chooser.findViewById(R.id.h6)).getDrawable());
		chooser.findViewById(R.id.h3).performClick();
		assertEquals(R.drawable.slaverdevice3, shown(slave.getWindow().getDecorView(), R.id.header));
		// The camera step only gets as far as the crop request and no crop result comes back, so
		// slaverdevice3 must still be kept after it.
		takePhoto(slave);
		((TextView) slave.findViewById(R.id.subDeviceName)).setText("小明");
		// The name and picture are saved on pause and stop, not as they are picked, so this is
		// where the rename reaches the DevConfig.
		c.pause().stop();
		DevConfig kept = gc.getDeviceConfigFromName("Aide000S");
		assertEquals("小明", kept.getHeaderName());
		assertEquals(R.drawable.slaverdevice3, kept.getHeaderImg());

		// Night theme with power 10 is expected to show rocketnight and spower25.
		gc.setTheme("night");
		Activity night = Robolectric.buildActivity(SlaverDeviceActivity.class,
				details(SlaverDeviceActivity.class, "Aide000S", 10, false)).setup().get();
		assertEquals(R.drawable.rocketnight, shown(night.getWindow().getDecorView(), R.id.rocket));
		assertEquals(R.drawable.spower25, shown(night.getWindow().getDecorView(), R.id.powerValue));
	}

	@Test
	public void ownPictureIsCroppedSavedAndShownRound() throws Exception {
		ActivityController<MasterDeviceActivity> c = Robolectric.buildActivity(MasterDeviceActivity.class,
				details(MasterDeviceActivity.class, "Aide000M", 80, true)).setup();
		Activity master = c.get();
		assertEquals("妈妈", ((TextView) master.findViewById(R.id.masterDeviceName)).getText().toString());
		// On the master screen a power of 80 is expected to show mpower100.
		assertEquals(R.drawable.mpower100, shown(master.getWindow().getDecorView(), R.id.powerValue));
		takePhoto(master);
		pickFromAlbum(master);
		// After the album answers with a content Uri, the next request for a result is a crop of
		// that picture.
		Intent crop = shadowOf(master).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap picked = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		// The crop answers with a 40×30 bitmap in "data"; the header then shows a round version
		// whose width of 30 is the shorter side.
		shadowOf(master).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picked));

		Bitmap round = ((BitmapDrawable) ((ImageView) master.findViewById(R.id.header)).getDrawable()).getBitmap();
		assertEquals(30, round.getWidth());
		c.pause().stop();
		DevConfig kept = gc.getDeviceConfigFromName("Aide000M");
		// A custom picture is stored as a header image of 0 plus a path that VPImageIO must be
		// able to read back.
		assertEquals(0, kept.getHeaderImg());
		assertNotNull(VPImageIO.readFromLocal(kept.getHeaderCustomer()));

		ResolveInfo gallery = new ResolveInfo();
		gallery.activityInfo = new ActivityInfo();
		gallery.activityInfo.packageName = "org.example.gallery";
		gallery.activityInfo.name = "org.example.gallery.Pick";
		// The album intent gets a handler so it can still start once unresolvable intents are
		// refused.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), gallery);
		// With checks on, Robolectric throws ActivityNotFoundException for intents nothing
		// resolves, and nothing is registered for the crop action, so the screen is expected to
		// report that instead of cropping.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Activity noCrop = Robolectric.buildActivity(MasterDeviceActivity.class,
				details(MasterDeviceActivity.class, "Aide000M", 80, true)).setup().get();
		pickFromAlbum(noCrop);
		assertEquals("Whoops - your device doesn't support the crop action!", ShadowToast.getTextOfLatestToast());
	}

	/** The camera writes the photo where it was asked to and answers with no data, which is then cropped. */
	static void takePhoto(Activity screen) {
		screen.findViewById(R.id.header).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.camera).performClick();
		Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
		Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertNotNull(photo);
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent());
		// The result intent carries no Uri, so the crop request has to reuse the one handed to the
		// camera.
		assertEquals(photo, shadowOf(screen).getNextStartedActivityForResult().intent.getData());
	}

	/**
	 * Opens the album from the header chooser and answers with a content Uri; what follows is left
	 * to the caller.
	 */
	static void pickFromAlbum(Activity screen) {
		screen.findViewById(R.id.header).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.album).performClick();
		Intent album = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
		shadowOf(screen).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
	}

	@Test
	public void clocksRoundTripThroughTheDialog() throws Exception {
		// Three clocks 07:00, 07:01 and 07:02, all off; the row clock2 shows the second of them,
		// index 1.
		List<Clock> clocks = new ArrayList<Clock>();
		for (int i = 0; i < 3; i++)
			clocks.add(new Clock("07:0" + i, "", "off"));
		gc.setClocks(clocks);
		ActivityController<MasterDeviceActivity> c = Robolectric.buildActivity(MasterDeviceActivity.class,
				details(MasterDeviceActivity.class, "Aide000M", 80, true)).setup();
		c.get().findViewById(R.id.editclock).performClick();
		Dialog clockDialog = ShadowDialog.getLatestDialog();
		View second = clockDialog.findViewById(R.id.clock2);
		assertEquals("07:01", ((TextView) second.findViewById(R.id.time)).getText().toString());
		second.findViewById(R.id.time).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(16, 45);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs what the time picker posted, so the row's time reads 16:45 before the dialog is
		// closed.
		idle();
		((TextView) second.findViewById(R.id.text)).setText("接孩子放学");
		((Switch) second.findViewById(R.id.isOn)).setChecked(true);
		// Closing the dialog is what writes the row's time, text and switch back into the stored
		// clocks.
		clockDialog.findViewById(R.id.closebtn).performClick();
		idle();

		Clock kept = gc.getClocks().get(1);
		assertEquals("16:45", kept.getTime());
		assertEquals("接孩子放学", kept.getText());
		assertEquals("on", kept.getOn());
		assertTrue(ClockService.getInstance().isClockOn());
		c.pause().stop().destroy();

		// Dropping both singletons makes the next getInstance build them again, so the clocks read
		// below must come from storage.
		setStatic(GlobalConfig.class, "mgc", null);
		setStatic(ClockService.class, "cs", null);
		// A stored local user keeps the main screen from sending the app back to login.
		storeUser("local", "13800138000");
		assertEquals("16:45", GlobalConfig.getInstance().getClocks().get(1).getTime());
		SlideMainActivity main = Robolectric.buildActivity(SlideMainActivity.class).setup().get();
		idle();
		// The main screen's clock flag is expected to be visible because a clock is on.
		assertEquals(View.VISIBLE, main.findViewById(R.id.clockflag).getVisibility());
	}
}
