package com.bravirex.aideguard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravirex.aideguard.model.ServiceDevice;
import com.bravirex.aideguard.service.AideDeviceService;
import com.bravirex.aideguard.service.BleNativeService;
import com.bravirex.aideguard.service.ble.RBLGattAttributes;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.UUID;

/**
 * The host's part for the main screen: Bluetooth on, the app's own services answering its binds,
 * and tags that advertise iBeacon frames and answer GATT reads as a real tag would.
 */
public abstract class TagRun extends AppRun {
	static final int MAJOR = 0x3030;
	static final int SLAVE_MINOR = 0x3053;
	static final int MASTER_MINOR = 0x304D;

	BluetoothAdapter adapter;

	@Before
	public void bluetoothOn() {
		storeUser("local", "13800138000");
		Application app = RuntimeEnvironment.getApplication();
		adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		Intent aide = new Intent(app, AideDeviceService.class);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(aide,
				new ComponentName(app, AideDeviceService.class), Robolectric.setupService(AideDeviceService.class).onBind(aide));
		Intent ble = new Intent(app, BleNativeService.class);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(ble,
				new ComponentName(app, BleNativeService.class), Robolectric.setupService(BleNativeService.class).onBind(ble));
	}

	/**
	 * Ends the alert loops the test left running, as the tags coming back would, and waits for
	 * them: a loop still asleep would wake in the next test and find its tags by theirs.
	 */
	@After
	public void tagsBack() throws Exception {
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			for (Object device : (List<?>) getStatic(AideDeviceService.class, "mDeviceList"))
				((ServiceDevice) device).offlineAnnounceState = "cancel";
			if (!alertLoopRunning())
				return;
		}
	}

	/** The lost-tag loop of AideDeviceService.doDelayAnnounce runs in its third anonymous class. */
	static boolean alertLoopRunning() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().equals(AideDeviceService.class.getName() + "$3"))
					return true;
			}
		}
		return false;
	}

	ActivityController<SlideMainActivity> startMain() {
		ActivityController<SlideMainActivity> main = Robolectric.buildActivity(SlideMainActivity.class).setup();
		idle();
		return main;
	}

	static void cycle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
	}

	BluetoothDevice tag(String name, int minor) {
		BluetoothDevice device = adapter.getRemoteDevice(String.format("00:11:22:33:%02X:%02X", minor >> 8, minor & 0xff));
		shadowOf(device).setName(name);
		return device;
	}

	/** An advertisement: flags, then the iBeacon frame with the app's UUID and a power of -59 at 1 m. */
	static byte[] frame(int major, int minor) {
		byte[] f = new byte[30];
		byte[] head = { 2, 1, 6, 26, (byte) 0xff, 0x4c, 0, 2, 0x15 };
		System.arraycopy(head, 0, f, 0, head.length);
		UUID uuid = UUID.fromString("c319029d-ede2-4298-b24a-ad8f107c1151");
		for (int i = 0; i < 8; i++) {
			f[9 + i] = (byte) (uuid.getMostSignificantBits() >>> (56 - 8 * i));
			f[17 + i] = (byte) (uuid.getLeastSignificantBits() >>> (56 - 8 * i));
		}
		f[25] = (byte) (major >> 8);
		f[26] = (byte) major;
		f[27] = (byte) (minor >> 8);
		f[28] = (byte) minor;
		f[29] = -59;
		return f;
	}

	void advertise(BluetoothDevice device, int minor, int rssi) {
		advertise(device, rssi, frame(MAJOR, minor));
	}

	void advertise(BluetoothDevice device, int rssi, byte[] frame) {
		List<BluetoothAdapter.LeScanCallback> scans = null;
		while (scans == null) {
			try {
				scans = new ArrayList<BluetoothAdapter.LeScanCallback>(shadowOf(adapter).getLeScanCallbacks());
			} catch (ConcurrentModificationException e) {
				// a BLE scan of the app's own thread started or stopped meanwhile: look again
			}
		}
		for (BluetoothAdapter.LeScanCallback cb : scans)
			cb.onLeScan(device, rssi, frame);
	}

	/** Scan pressed, the tag ranged once, then matched by its BLE name while the BLE scan runs. */
	BluetoothDevice appear(SlideMainActivity main, String name, int minor) throws Exception {
		BluetoothDevice device = tag(name, minor);
		main.findViewById(R.id.scan_btn).performClick();
		advertise(device, minor, -59);
		cycle();
		waitFor(() -> shadowOf(adapter).getLeScanCallbacks().size() == 2);
		advertise(device, minor, -59);
		idle();
		return device;
	}

	/** The picture of the tag labelled with this name on the main screen, or null. */
	static View tagPicture(View root, String name) {
		if (root.getId() == R.id.img_text && name.equals(((TextView) root).getText().toString()))
			return ((View) root.getParent()).findViewById(R.id.img);
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = tagPicture(((ViewGroup) root).getChildAt(i), name);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	static BluetoothGatt lastGatt(BluetoothDevice device) {
		List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
		return gatts.get(gatts.size() - 1);
	}

	/** The tag connects, offers its services, and answers the read of this characteristic. */
	static void answerRead(BluetoothDevice device, String service, String characteristic, byte[] value) {
		BluetoothGatt gatt = lastGatt(device);
		shadowOf(gatt).notifyConnection(device.getAddress());
		BluetoothGattService s = new BluetoothGattService(UUID.fromString(service), BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString(characteristic),
				BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
		s.addCharacteristic(c);
		shadowOf(gatt).addDiscoverableService(s);
		gatt.discoverServices();
		c.setValue(value);
		shadowOf(gatt).readIncomingCharacteristic(c);
		idle();
	}

	static void answerPassword(BluetoothDevice device, String pwd) {
		answerRead(device, RBLGattAttributes.BLE_SERVICE_GETPWD, RBLGattAttributes.BLE_CHARACTERISTIC_GETPWD, pwd.getBytes());
	}

	/** Pairs the tag through the manual password dialog, the tag answering with its password. */
	void pairByTyping(SlideMainActivity main, BluetoothDevice device, String name, String typed, String tagPwd) {
		tagPicture(main.findViewById(R.id.main_content), name).performClick();
		idle();
		clickDialog(android.content.DialogInterface.BUTTON_NEUTRAL);
		((TextView) shadowOf(latestDialog()).getView()).setText(typed);
		clickDialog(android.content.DialogInterface.BUTTON_POSITIVE);
		answerPassword(device, tagPwd);
	}
}
