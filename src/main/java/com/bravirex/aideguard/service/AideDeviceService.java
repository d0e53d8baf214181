/*
 * Bound Android service that merges iBeacon ranging and BLE GATT events into one static list of
 * ServiceDevice records and reports them to a single AideDeviceServiceListener. start() gets the
 * IbeaconService and BleService singletons and registers the two inner listeners with them. A
 * beacon seen for the first time adds a record and starts a BLE scan. deviceMatch then attaches
 * the scanned peripheral whose name is derived from the beacon's major and minor, and starts
 * region monitoring under that name. Later ranging reports distance levels and local alerts, and a
 * region exit starts a delayed, repeating announce thread. Call setListener and setUiContext
 * before start(), because the callbacks use both directly.
 */
package com.bravirex.aideguard.service;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.bravirex.aideguard.R;
import com.bravirex.aideguard.model.BleDevice;
import com.bravirex.aideguard.model.ServiceDevice;
import com.bravirex.aideguard.util.Comm;
import com.radiusnetworks.ibeacon.IBeacon;
import com.radiusnetworks.ibeacon.Region;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;

public class AideDeviceService extends Service implements Serializable {

	private static final long serialVersionUID = 1461148925659390221L;

	/**
	 * Values kept in ServiceDevice.authStatus. UNDO means not authorized. REDO is set by
	 * startiBeaocnScan, so the next ranging update restarts the BLE scan and sets the record back
	 * to UNDO. OK is set only when the password read from the device matches.
	 */
	public static int AUTHORIZE_UNDO = 0;
	public static int AUTHORIZE_REDO = 1;
	public static int AUTHORIZE_OK = 2;
	/**
	 * Used by deviceGetPower as 16 × 1000 = 16000 ms, during which distance reports and alerts for
	 * that device are suppressed.
	 */
	public static int IGNORE_TIME_ZONE = 16; //seconds

	/**
	 * Message codes for myHandler, which shows the toasts for BLE callback results.
	 */
	private final int MSG_AUTH_OK = 1;
	private final int MSG_AUTH_FAILED = 2;
	private final int MSG_BLE_UPDATE = 3;
	
	private AideDeviceServiceListener mListener;
	private Context uiContext;

	private IbeaconService mIbeaconService;
	private BleService mbleService;

	/**
	 * Static, so it is shared by every instance and by the static getTargetDeviceByGatt. Records
	 * are added only in didGetDistance, are looked up by tag, name or GATT address, and are
	 * cleared in onUnbind.
	 */
	private static List<ServiceDevice> mDeviceList = new ArrayList<ServiceDevice>();
	/**
	 * offlineAnnounceState values: READY keeps a doDelayAnnounce loop running, CANCEL makes it
	 * exit at its next check, and FREE is set after the loop ends.
	 */
	private final String ANNOUNCE_STAT_CANCEL = "cancel";
	private final String ANNOUNCE_STAT_READY = "ready";
	private final String ANNOUNCE_STAT_FREE = "";
	public static boolean isDialogShow = false;

	private String LOG_TAG = "AideDeviceService";

	final IbeaconServiceListener mIbeaconListener = new IbeaconServiceListener() {

		@Override
		public void didGetDistance(IBeacon rangedDevice) {
			// tag: major in the upper 32 bits, minor in the lower bits
			long targetDevTag = rangedDevice.getMajor();
			targetDevTag <<= 32;
			targetDevTag |= rangedDevice.getMinor();
			// Stays "unknown" for a new record; deviceMatch later replaces it with the scanned
			// peripheral's name.
			String targetDevName = "unknown";
			boolean isExist = false;
			
			Log.v(LOG_TAG, "didGetDistance:" + targetDevTag);
			
			dumpBleDevice();
			
			ServiceDevice targetDev = null;
			for (int i = 0; i < mDeviceList.size(); i++) {
				ServiceDevice cmpDev = mDeviceList.get(i);
				// Records without a beacon cannot match a tag and are skipped.
				if (cmpDev.mIbeaconDevice == null) 
					continue;
				if (targetDevTag == cmpDev.tag) {
					isExist = true;
					targetDev = cmpDev;
					// Keeps the newest ranging sample, so deviceMatch derives the name from
					// current values.
					cmpDev.mIbeaconDevice = rangedDevice;
					int ibeaconMajor = rangedDevice.getMajor();
					int ibeaconMinor = rangedDevice.getMinor();
	 				Formatter fmt = new Formatter(); // name is "Aide" followed by the major/minor bytes as chars
					// Example: major 0x4142 and minor 0x4344 give "AideABCD".
					fmt.format("Aide%c%c%c%c", (ibeaconMajor>>8)&0xff, (ibeaconMajor>>0)&0xff, (ibeaconMinor>>8)&0xff, (ibeaconMinor>>0)&0xff);
					targetDevName = fmt.toString();
					fmt.close();
					
					break;
				}
			}

			// On first sighting no distance is reported; the BLE scan results reach deviceMatch
			// through didDeviceScanInfo, which attaches the peripheral.
			if (!isExist) {
				ServiceDevice newDevice = new ServiceDevice();
				newDevice.mIbeaconDevice = rangedDevice;
				newDevice.name = targetDevName;
				newDevice.tag = targetDevTag;
				mDeviceList.add(newDevice);
				mbleService.startScan();
			} else {
				int distance = DistancePolicy.getDistance(rangedDevice);

				// isIgnoreAnnounce is set for IGNORE_TIME_ZONE seconds by deviceGetPower, so
				// during a power read nothing is reported or announced.
				if (!targetDev.isIgnoreAnnounce) {
					targetDev.distanceLevel = distance;
					mListener.didGetDistance(targetDev);
					
					/*
					 * local announce
					 */
					int accounceTrigger = DistancePolicy
							.getAccounceTriggerLevel(distance);
					// A negative trigger means no alert. Otherwise the listener gets trigger − 1
					// as the alert type, so a trigger of 2 passes type 1. A local alert sounds
					// only if the listener returns true.
					if (accounceTrigger >= 0) {
						if (!Comm.isMasterDevice(targetDev.name)) {
							if (mListener.didDoAnnounce(targetDev,
									accounceTrigger - 1)) {
								doAnnounce(targetDev.name,
										getString(R.string.alertText11),
										accounceTrigger - 1);
								targetDev.isAnnounce = true;
							}
						}
					} else {
						if (!Comm.isMasterDevice(targetDev.name)) { // not the master device: clear the state for next announce
							targetDev.isAnnounce = false;
						}
					}
				}

				// Set by startiBeaocnScan, so one ranging update per device restarts the BLE scan
				// once.
				if (targetDev.authStatus == AUTHORIZE_REDO) { // redo authorize
					mbleService.startScan();
					targetDev.authStatus = AUTHORIZE_UNDO;
				}

			}
		}

		@Override
		public void didNotifyRegionEnter(Region region) {
			Log.v(LOG_TAG, "didNotifyRegionEnter:" + region.toString());

			// The region's unique id is the device name that deviceMatch passed to startMonitor,
			// so the lookup by name finds the record.
			ServiceDevice sdevice = getTargetDeviceByName(region.getUniqueId());

			if (sdevice != null) {
				// CANCEL ends any running doDelayAnnounce loop for this device at its next check.
				sdevice.offlineAnnounceState = ANNOUNCE_STAT_CANCEL;
				sdevice.distanceLevel = 6;
				mListener.didGetDistance(sdevice);
			}
		}

		@Override
		public void didNotifyRegionExit(Region region) {
			Log.v(LOG_TAG, "didNotifyRegionExit:" + region.toString());

			ServiceDevice sdevice = getTargetDeviceByName(region.getUniqueId());

			if (sdevice != null && !sdevice.isIgnoreAnnounce) {
				// Authorized devices get a repeating delayed announce: 5 s for the master device
				// and 1 s for others. Unauthorized ones report level 5 once.
				if (sdevice.authStatus == AUTHORIZE_OK) {
					if (Comm.isMasterDevice(sdevice.name)) {
						doDelayAnnounce(sdevice, 5);
					} else {
						doDelayAnnounce(sdevice, 1);
					}
				} else {
					sdevice.distanceLevel = 5;
					mListener.didGetDistance(sdevice);
				}
			}
		}
	};
	
	final BleServiceListener mBleListener = new BleServiceListener() {

		@Override
		public boolean didDeviceScanInfo(BleDevice peripheral) {
			Log.v(LOG_TAG, "didDeviceScanInfo:" + (peripheral != null ? peripheral.name : null));

			boolean result = false;
			if (peripheral != null) {
				// Returns true only when deviceMatch attached this peripheral to a record.
				result = deviceMatch(peripheral);
			}

			return result;
		}

		@Override
		public void didDeviceGetPowerValue(BluetoothGatt gatt, int value) {
			Log.v(LOG_TAG, "didDeviceGetPowerValue:" + gatt.getDevice().getName() + " with value:" + value);

			ServiceDevice dev = getTargetDeviceByGatt(gatt);

			if (dev != null) {
				dev.powerValue = value;

				// Non-master devices are disconnected once the power value arrives; the master
				// stays connected.
				if (!Comm.isMasterDevice(dev.name)) { 
					mbleService.disConnectPeripheral(dev.mBleDevice);
				}
			}
		}

		@Override
		public void didDeviceGetPwd(BluetoothGatt gatt, byte[] value) {
			Log.v(LOG_TAG, "didDeviceGetPwd:" + gatt.getDevice().getName() + " with value[0]:" + (value != null && value.length > 0 ? String.valueOf(value[0]) : "none"));

			ServiceDevice dev = getTargetDeviceByGatt(gatt);

			if (dev != null) {
				// The device is disconnected before the check, whatever the outcome.
				mbleService.disConnectPeripheral(dev.mBleDevice);

				// A missing reply, or one shorter than six bytes, counts as a failed
				// authorization.
				if (value == null || value.length < 6) {
					dev.authStatus = AUTHORIZE_UNDO;
					myHandler.sendEmptyMessage(MSG_AUTH_FAILED);
					return;
				}

 				Formatter fmt = new Formatter(); // six password bytes as chars
				// Example: the bytes '1','2','3','4','5','6' give "123456".
				fmt.format("%c%c%c%c%c%c", value[0], value[1], value[2], value[3], value[4], value[5]);
				String devicePwd = fmt.toString();
				fmt.close();

				// dev.pwd is the value stored by deviceChkPwdMatch; a null stored value never
				// matches.
				if (devicePwd.equals(dev.pwd)) {
					dev.authStatus = AUTHORIZE_OK;
					
					mListener.didReloadDevice(dev); 
					mListener.didGetBlePwdFinished(dev, devicePwd);
					
					myHandler.sendEmptyMessage(MSG_AUTH_OK);
				} else {
					dev.authStatus = AUTHORIZE_UNDO;
					myHandler.sendEmptyMessage(MSG_AUTH_FAILED);
				}

			}
		}

		@Override
		public void didDeviceConnected(BluetoothGatt gatt) {
			Log.v(LOG_TAG, "didDeviceConnected");
			ServiceDevice dev = getTargetDeviceByGatt(gatt);

			if (dev != null) {
				dev.mBleDevice.isConnected = true;
				mListener.didBleConnect(dev);
			}
		}

		@Override
		public void didDeviceDisconnected(BluetoothGatt gatt) {
			Log.v(LOG_TAG, "didDeviceDisconnected");
			ServiceDevice dev = getTargetDeviceByGatt(gatt);

			if (dev != null) {
				dev.mBleDevice.isConnected = false;
				mListener.didBleDisConnect(dev);
			}
		}

		@Override
		public void didUpdateServices(BluetoothGatt gatt) {
			ServiceDevice dev = getTargetDeviceByGatt(gatt);

			if (dev != null) {
				// Stores the GATT handle whose services were just discovered on the attached
				// peripheral.
				dev.mBleDevice.gatt = gatt;
			}
		}
	};

	/**
	 * Every callback calls mListener directly, so set it before start().
	 */
	public void setListener(AideDeviceServiceListener listener) {
		this.mListener = listener;
	}

	/**
	 * Matches records by Bluetooth address and returns the first match, or null. Records with an
	 * empty name are skipped. A record without mBleDevice or mBleDevice.dev throws inside the try;
	 * the exception is logged and the loop moves on.
	 */
	private static ServiceDevice getTargetDeviceByGatt(BluetoothGatt gatt) {
		ServiceDevice dev = null;
		for (int i = 0; i < mDeviceList.size(); i++) {
			if (mDeviceList.get(i).name.length() > 0) {
				try {
					BluetoothDevice bdev = mDeviceList.get(i).mBleDevice.dev;
					if (bdev.getAddress().equals(gatt.getDevice().getAddress())) {
						dev = mDeviceList.get(i);
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();

					if (mDeviceList.get(i).mBleDevice == null) {
						Log.v("test", "mBleDevice == null");
					} else if (mDeviceList.get(i).mBleDevice.dev == null){
						Log.v("test", "mBleDevice.dev == null");
					}
				}
			}
		}

		return dev;
	}

	/**
	 * count is only logged; the alert itself is raised by Comm.doLocalAlert with the UI context.
	 */
	private void doAnnounce(String name, String message, int count) {
		Log.v(LOG_TAG,
				String.format(
						"do announce---> name: %s string: %s  level: %d", name,
						message, count));
		Comm.doLocalAlert(getUiContext(), name, message);
	}

	/**
	 * Compares the scanned name with the name derived from each record's beacon. Only a record
	 * with no peripheral yet is attached, and only the first such record. A matching record that
	 * is already attached does not stop the loop. After attaching, the listener is told to add and
	 * reload the device, and region monitoring starts with the name as the region id.
	 */
	protected boolean deviceMatch(BleDevice peripheral) {
		boolean found = false;

		if (peripheral.getName() != null) {
			for (int i = 0; i < mDeviceList.size(); i++) {
				ServiceDevice targetDevice = mDeviceList.get(i);
				if (targetDevice.mIbeaconDevice != null) {
					int ibeaconMajor = targetDevice.mIbeaconDevice.getMajor();
					int ibeaconMinor = targetDevice.mIbeaconDevice.getMinor();
					String cname = peripheral.getName();
	 				Formatter fmt = new Formatter(); // name is "Aide" followed by the major/minor bytes as chars
					fmt.format("Aide%c%c%c%c", (ibeaconMajor>>8)&0xff, (ibeaconMajor>>0)&0xff, (ibeaconMinor>>8)&0xff, (ibeaconMinor>>0)&0xff);
					if (cname.equals(fmt.toString())) { 
						fmt.close();
						if (targetDevice.mBleDevice == null) {
							targetDevice.mBleDevice = peripheral;
							targetDevice.name = peripheral.getName();
							mListener.didAddDevice(targetDevice);
							mListener.didReloadDevice(targetDevice);
							mIbeaconService.startMonitor(ibeaconMajor,ibeaconMinor, cname);
							found = true;

							break;
						}
					}

				}
			}

		}
		return found;
	}

	private void doDelayAnnounce(final ServiceDevice dev, final int delaySeconds) {
		// Starts only when no loop is READY for this device, so one announce thread per device
		// runs at a time.
		if (dev.offlineAnnounceState != ANNOUNCE_STAT_READY) {
			dev.offlineAnnounceState = ANNOUNCE_STAT_READY;
			new Thread() {
				@Override
				public void run() {
					try {
						// Example: delaySeconds 1 gives a first check after 1000 ms.
						Thread.sleep(delaySeconds * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					// Repeats every 5 s, asking the listener with alert type 4, until
					// deviceCancelAnnounce or a region entry changes the state.
					while (dev.offlineAnnounceState
							.equals(ANNOUNCE_STAT_READY)) {
						if (mListener.didDoAnnounce(dev, 4)) {
							if (Comm.isMasterDevice(dev.name)) {
								doAnnounce(dev.name,
										getString(R.string.alertText33), 1);
							} else {
								doAnnounce(dev.name,
										getString(R.string.alertText14), 1);
							}
							dev.distanceLevel = 5;
							mListener.didGetDistance(dev);
						}
						try {
							Thread.sleep(5000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					// Going back to FREE lets a later region exit start a new loop.
					dev.offlineAnnounceState = ANNOUNCE_STAT_FREE;

					if (Comm.isMasterDevice(dev.name)) {
						dev.distanceLevel = 6;
						mListener.didGetDistance(dev);
					}
				}
			}.start();
		}
	}

	/**
	 * Stores the expected value, then requests the password read. The comparison happens in
	 * didDeviceGetPwd.
	 */
	public void deviceChkPwdMatch(ServiceDevice sDevice, String pwdChk) {
		sDevice.pwd = pwdChk;
		mbleService.getPwd(sDevice.mBleDevice);
	}

	/**
	 * Call once, after setListener and setUiContext. Both services are started with the
	 * application context.
	 */
	public void start() {
		mIbeaconService = IbeaconService.getInstance();
		mIbeaconService.start(this.getApplicationContext());
		mIbeaconService.setmListener(mIbeaconListener);


		mbleService = BleService.getInstance();
		mbleService.start(this.getApplicationContext());
		mbleService.setmListener(mBleListener);
	}

	public void startbleScan() {
		mbleService.startScan();
		// Also queues the update toast on myHandler.
		myHandler.sendEmptyMessage(MSG_BLE_UPDATE);
	}

	/**
	 * Marks every unauthorized record REDO, so that record's next ranging update restarts the BLE
	 * scan. Always returns true.
	 */
	public boolean startiBeaocnScan() {
		for (int i = 0; i < mDeviceList.size(); i++) {
			ServiceDevice dev = mDeviceList.get(i);
			if (dev.authStatus == AUTHORIZE_UNDO) {
				dev.authStatus = AUTHORIZE_REDO;
			}
		}
		mIbeaconService.startScan();

		return true;
	}

	/**
	 * isOn false does nothing. A disconnected device is only connected by this call, and its
	 * buzzer is not sounded.
	 */
	public void deviceDoAnnounce(ServiceDevice sDevice, boolean isOn) {
		if (isOn) {
			if (sDevice.mBleDevice.isConnected) {
				mbleService.BuzzerOn(sDevice.mBleDevice);
			} else {
				mbleService.connectPeripheral(sDevice.mBleDevice);
			}
		}
	}

	/**
	 * Runs on a background thread and sounds the buzzer once per second, up to ticker times. If
	 * the device is not connected, it connects and stops. For example, ticker 3 gives up to three
	 * buzzes over about 3 s, and ticker 0 does nothing.
	 */
	public void deviceDoAnnounce(final ServiceDevice sDevice, final int ticker) {
		new Thread() {
			public void run() {
				for (int i = ticker; i > 0; i--) {
					if (sDevice.mBleDevice.isConnected) {
						mbleService.BuzzerOn(sDevice.mBleDevice);
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} else {
						mbleService.connectPeripheral(sDevice.mBleDevice);
						break;
					}
				}
			}
		}.start();
	}

	/**
	 * Ignored while a previous read's window is still open or before a peripheral is attached. The
	 * value arrives in didDeviceGetPowerValue, and the flag clears after IGNORE_TIME_ZONE seconds.
	 */
	public void deviceGetPower(final ServiceDevice sDevice) {
		if(sDevice.isIgnoreAnnounce) {
			return;
		}

		if(sDevice.mBleDevice != null) {
			sDevice.isIgnoreAnnounce = true;
			mbleService.getPower(sDevice.mBleDevice);

			new Thread() {
				public void run() {
					try {
						Thread.sleep(IGNORE_TIME_ZONE * 1000);
					} catch (Exception e) {
						e.printStackTrace();
					}
					sDevice.isIgnoreAnnounce = false;
				}
			}.start();
		}
	}

	/**
	 * The doDelayAnnounce loop sees this within its 5 s sleep and exits.
	 */
	public void deviceCancelAnnounce(ServiceDevice sDevice) {
		sDevice.offlineAnnounceState = ANNOUNCE_STAT_CANCEL;
	}

	/**
	 * Used for every toast and local alert, so it must be set before events arrive.
	 */
	public Context getUiContext() {
		return uiContext;
	}

	public void setUiContext(Context uiContext) {
		this.uiContext = uiContext;
	}

	private ServiceDevice findCurrentDev(ServiceDevice dev) {
		ServiceDevice device = null;
		for (int i = 0; i < mDeviceList.size(); i++) {
			if (dev.tag == mDeviceList.get(i).tag) {
				device = mDeviceList.get(i);
				break;
			}
		}
		return device;
	}

	/**
	 * Returns the first exact name match, or null; records still named "unknown" all share that
	 * name.
	 */
	private ServiceDevice getTargetDeviceByName(String devName) {
		ServiceDevice device = null;
		for (int i = 0; i < mDeviceList.size(); i++) {
			if (devName.equals(mDeviceList.get(i).name)) {
				device = mDeviceList.get(i);
				break;
			}
		}
		return device;
	}

	public class ServiceBinder extends Binder {
		public AideDeviceService getService() {
			return AideDeviceService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * Stops monitoring, disconnects each record's peripheral, stops BLE and empties the shared
	 * list, so the next start() begins with no devices.
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		mIbeaconService.stop();

		for (int i = 0; i < mDeviceList.size(); i++) {
			mbleService.disConnectPeripheral(mDeviceList.get(i).mBleDevice);
		}
		mbleService.stop();
		mDeviceList.clear();

		return super.onUnbind(intent);
	}

	private ServiceBinder binder = new ServiceBinder();

	/**
	 * Created on the service's thread, so toasts posted from BLE callback threads are shown on
	 * that thread's looper. Unknown codes are ignored.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_AUTH_OK:
				Toast.makeText(getUiContext(), "配对成功!", Toast.LENGTH_SHORT).show();
				break;
			case MSG_AUTH_FAILED:
				Toast.makeText(getUiContext(), "密码错误，匹配失败", Toast.LENGTH_SHORT).show();
				break;
			case MSG_BLE_UPDATE:
				Toast.makeText(getUiContext(), "更新设备信息。", Toast.LENGTH_SHORT).show();
				break;
			}

			super.handleMessage(msg);
		}
	};

	private void dumpBleDevice() {
		for (int i = 0; i < mDeviceList.size(); i++) {
			if (mDeviceList.get(i).mBleDevice != null) {
				Log.v(LOG_TAG, " BleDevice = " +  mDeviceList.get(i).mBleDevice.toString() + "  At:" + i);
			} else {
				Log.v(LOG_TAG, " BleDevice == null At:" + i);
			}
		}
	}
}
