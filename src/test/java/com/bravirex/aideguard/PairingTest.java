/*
 * Tests tag pairing on the main screen, using TagRun for Bluetooth, the bound services and the
 * simulated tags. Each test starts the main activity and makes a tag appear with appear. It then
 * pairs the tag, by a typed password or by a scanned QR code, or checks a refusal. A pairing
 * succeeds only when the password entered in the app equals the one the tag returns over GATT
 * through answerPassword. The tests then check the stored DevConfig, the picture or master header
 * shown, and the screen that a click opens.
 */
package com.bravirex.aideguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.View;
import android.widget.ImageView;

import com.brareza.Zxing.Demo.CaptureActivity;
import com.bravirex.aideguard.customview.MasterImageView;
import com.bravirex.aideguard.model.CommInfo;
import com.bravirex.aideguard.model.DevConfig;
import com.bravirex.aideguard.model.GlobalConfig;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PairingTest extends TagRun {

	@Test
	public void typedPasswordPairsSlave() throws Exception {
		SlideMainActivity main = startMain().get();
		// appear presses scan, advertises the tag twice around one ranging cycle and returns its
		// device; SLAVE_MINOR and MASTER_MINOR tell slave from master.
		BluetoothDevice slave = appear(main, "Aide000S", SLAVE_MINOR);
		// tagPicture finds the img_text label with this name and returns the img view beside it,
		// or null if no label matches.
		View picture = TagRun.tagPicture(main.findViewById(R.id.main_content), "Aide000S");
		assertNotNull(picture);
		picture.performClick();
		idle();
		assertEquals("Aide000S请求配对", shadowOf(latestDialog()).getTitle().toString());

		// Typed and returned passwords match, so the password is stored and the tag gets
		// slaverdevice1 as its header image.
		pairByTyping(main, slave, "Aide000S", "123456", "123456");
		assertEquals("配对成功!", ShadowToast.getTextOfLatestToast());
		DevConfig conf = GlobalConfig.getInstance().getDeviceConfigFromName("Aide000S");
		assertEquals("123456", conf.getPwd());
		assertEquals(R.drawable.slaverdevice1, conf.getHeaderImg());
		ImageView shown = (ImageView) TagRun.tagPicture(main.findViewById(R.id.main_content), "Aide000S");
		// The picture on screen is reloaded from the same resource that the config now holds.
		assertEquals(R.drawable.slaverdevice1, shadowOf(shown.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void qrCodePairsSlave() throws Exception {
		SlideMainActivity main = startMain().get();
		BluetoothDevice slave = appear(main, "Aide000S", SLAVE_MINOR);
		TagRun.tagPicture(main.findViewById(R.id.main_content), "Aide000S").performClick();
		idle();
		// Positive chooses scanning, while pairByTyping uses the neutral button for the manual
		// password dialog.
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		Intent toScan = nextStarted(main);
		assertEquals(CaptureActivity.class.getName(), toScan.getComponent().getClassName());

		ActivityController<CaptureActivity> scan = Robolectric.buildActivity(CaptureActivity.class, toScan).setup();
		// getField reads the activity's private camera, so the test can set its preview size and
		// feed it a frame.
		Camera camera = (Camera) getField(scan.get(), "camera");
		// The matrix is 160 by 120, the same as the preview size set below, so each pixel maps to
		// one luma byte.
		BitMatrix qr = new QRCodeWriter().encode("123456", BarcodeFormat.QR_CODE, 160, 120);
		Camera.Parameters p = camera.getParameters();
		p.setPreviewSize(160, 120);
		camera.setParameters(p);
		// 160*120 = 19200 luma bytes plus half that again for chroma, 28800 in all; only the luma
		// plane is filled, dark modules as 0 and light as 255.
		byte[] frame = new byte[160 * 120 * 3 / 2];
		for (int y = 0; y < 120; y++)
			for (int x = 0; x < 160; x++)
				frame[y * 160 + x] = (byte) (qr.get(x, y) ? 0 : 255);
		// A single decoded frame is enough: the activity finishes at once.
		shadowOf(camera).invokePreviewCallback(frame);
		assertTrue(scan.get().isFinishing());
		scan.pause();
		// Pausing the finished scanner must release the camera.
		assertTrue(shadowOf(camera).isReleased());

		// The scan result is handed back to main as the result of the intent main started, and
		// then the tag answers with the same password that was scanned.
		shadowOf(main).receiveResult(toScan, shadowOf(scan.get()).getResultCode(), shadowOf(scan.get()).getResultIntent());
		answerPassword(slave, "123456");
		assertEquals("配对成功!", ShadowToast.getTextOfLatestToast());
		assertEquals("123456", GlobalConfig.getInstance().getDeviceConfigFromName("Aide000S").getPwd());
	}

	@Test
	public void pairedMasterShowsHeaderThatOpensItsDetails() throws Exception {
		SlideMainActivity main = startMain().get();
		BluetoothDevice master = appear(main, "Aide000M", MASTER_MINOR);
		pairByTyping(main, master, "Aide000M", "654321", "654321");
		View header = main.findViewById(R.id.master_headerbk);
		assertEquals(View.VISIBLE, header.findViewById(R.id.container).getVisibility());
		// A paired master is shown in the header, not as a picture among the tags.
		assertNull(TagRun.tagPicture(main.findViewById(R.id.main_content), "Aide000M"));
		// lastGatt takes the newest connection; a disconnect hides the header container and a
		// reconnect shows it again.
		BluetoothGatt link = lastGatt(master);
		shadowOf(link).notifyConnection(master.getAddress());
		shadowOf(link).notifyDisconnection(master.getAddress());
		idle();
		assertEquals(View.GONE, header.findViewById(R.id.container).getVisibility());
		shadowOf(link).notifyConnection(master.getAddress());
		idle();
		assertEquals(View.VISIBLE, header.findViewById(R.id.container).getVisibility());
		MasterImageView masterHeader = (MasterImageView) header;
		ImageView picture = masterHeader.img;
		Bitmap colour = ((BitmapDrawable) picture.getDrawable()).getBitmap();
		masterHeader.toGray();
		idle();
		// toGray installs a different bitmap, and toColor must restore the very same colour bitmap
		// object.
		assertNotSame(colour, ((BitmapDrawable) picture.getDrawable()).getBitmap());
		masterHeader.toColor();
		idle();
		assertSame(colour, ((BitmapDrawable) picture.getDrawable()).getBitmap());
		header.performClick();
		Intent details = nextStarted(main);
		assertEquals(MasterDeviceActivity.class.getName(), details.getComponent().getClassName());
		// The details screen gets a CommInfo that names the tag and marks it both master and the
		// user's own.
		CommInfo info = (CommInfo) details.getSerializableExtra("info");
		assertEquals("Aide000M", info.name);
		assertTrue(info.isMaster && info.isMine);
		// the pulse repeats without end, so the looper is not run after it
		masterHeader.triggleAnnounce();
		assertNotNull(picture.getAnimation());
	}

	@Test
	public void pairingRefusals() throws Exception {
		SlideMainActivity main = startMain().get();
		BluetoothDevice slave = appear(main, "Aide000S", SLAVE_MINOR);
		// A mismatching answer and a shorter one both fail, and neither stores a password,
		// although a config for the tag exists.
		pairByTyping(main, slave, "Aide000S", "123456", "654321");
		assertEquals("密码错误，匹配失败", ShadowToast.getTextOfLatestToast());
		pairByTyping(main, slave, "Aide000S", "123456", "123");
		assertEquals("密码错误，匹配失败", ShadowToast.getTextOfLatestToast());
		assertNull(GlobalConfig.getInstance().getDeviceConfigFromName("Aide000S").getPwd());

		// Minor 0x3054 is neither the slave nor the master minor, so no picture appears for this
		// tag.
		appear(main, "Other", 0x3054);
		assertNull(TagRun.tagPicture(main.findViewById(R.id.main_content), "Other"));
	}

	@Test
	public void tagPairedBeforeIsMineAtOnce() throws Exception {
		GlobalConfig gc = GlobalConfig.getInstance();
		// A config stored before start labels the tag 小红 and already holds a password, so clicking
		// it opens the slave details at once, with no pairing dialog.
		gc.setDeviceConfig(new DevConfig(R.drawable.slaverdevice3, "小红", "Aide000S", null, "123456"));
		SlideMainActivity main = startMain().get();
		appear(main, "Aide000S", SLAVE_MINOR);
		TagRun.tagPicture(main.findViewById(R.id.main_content), "小红").performClick();
		Intent details = nextStarted(main);
		assertEquals(SlaverDeviceActivity.class.getName(), details.getComponent().getClassName());
	}

	@Test
	public void bluetoothOffAsksAndBindsWhenAllowed() throws Exception {
		shadowOf(adapter).setEnabled(false);
		SlideMainActivity main = startMain().get();
		Intent ask = shadowOf(main).getNextStartedActivity();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
		// With Bluetooth off, main asks to enable it and binds nothing until the answer comes
		// back.
		assertTrue(shadowOf(main.getApplication()).getBoundServiceConnections().isEmpty());
		shadowOf(adapter).setEnabled(true);
		shadowOf(main).receiveResult(ask, Activity.RESULT_OK, null);
		idle();
		// After RESULT_OK, two connections are bound, as many as the services that TagRun makes
		// bindable.
		assertEquals(2, shadowOf(main.getApplication()).getBoundServiceConnections().size());
	}

	/**
	 * getDeclaredField searches only the object's own class, so a field inherited from a
	 * superclass raises NoSuchFieldException.
	 */
	static Object getField(Object o, String name) throws Exception {
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
