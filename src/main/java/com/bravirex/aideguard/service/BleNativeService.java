/*
 * Bound service that wraps the platform BluetoothManager and adapter for GATT connections. A
 * client binds through LocalBinder, calls initialize(), then connects by address with its own
 * callback. It later disconnects and closes the returned BluetoothGatt, which the service does not
 * keep.
 */
package com.bravirex.aideguard.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

public class BleNativeService extends Service {
	private static final String LOG_TAG = "BleNativeService";

	private BluetoothManager  bluetoothManager;
	private BluetoothAdapter  adapter;
	private final IBinder mBinder = new LocalBinder();

	public class LocalBinder extends Binder {
		public BleNativeService getService() {
			return BleNativeService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {

		return super.onUnbind(intent);
	}

	/**
	 * Reuses an existing manager but fetches the adapter on each call. Returns false if either is
	 * unavailable, and until it succeeds connect returns null.
	 */
	public boolean initialize() {
		if (bluetoothManager == null) {
			bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
			if (bluetoothManager == null) {
				Log.e(LOG_TAG, "Unable to initialize BluetoothManager.");
				return false;
			}
		}

		adapter = bluetoothManager.getAdapter();
		if (adapter == null) {
			Log.e(LOG_TAG, "Unable to obtain a BluetoothAdapter.");
			return false;
		}

		return true;
	}

	/**
	 * Returns null when the adapter is not initialized, the address is null, or no device is
	 * found. Otherwise it returns the handle from connectGatt, whose events go to gattcb.
	 */
	public BluetoothGatt connect(final String address, BluetoothGattCallback gattcb) {
		BluetoothGatt gatt = null;
		if (adapter == null || address == null) {
			Log.w(LOG_TAG, "BluetoothAdapter not initialized or unspecified address.");
		} else {
			final BluetoothDevice device = adapter.getRemoteDevice(address);
			if (device == null) {
				Log.w(LOG_TAG, "Device not found.  Unable to connect.");
			} else {
				// We want to directly connect to the device, so we are setting the autoConnect
				// parameter to false.
				gatt = device.connectGatt(this, false, gattcb);

			}
		}
		return gatt;
	}



	/**
	 * Does nothing before initialize or for a null handle; the handle stays open until close.
	 */
	public void disconnect(BluetoothGatt gatt) {
		if (adapter == null || gatt == null) {
			Log.w(LOG_TAG, "BluetoothAdapter not initialized");
			return;
		}
		gatt.disconnect();
	}


	/**
	 * Releases the handle's resources; use it after disconnect, since a closed handle cannot be
	 * reused.
	 */
	public void close(BluetoothGatt gatt) {
		if (gatt != null) {
			gatt.close();
		}
	}
}
