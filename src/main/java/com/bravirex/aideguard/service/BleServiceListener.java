/*
 * Callbacks BleService makes into its owner: a scan filter whose answer decides whether a device
 * is remembered, connection and discovery events, and the battery and password values read.
 */
package com.bravirex.aideguard.service;

import android.bluetooth.BluetoothGatt;

import com.bravirex.aideguard.model.BleDevice;

public interface BleServiceListener {

	boolean didDeviceScanInfo(BleDevice dev);//return whether the plugging scan device is interested
	
	void didDeviceConnected(BluetoothGatt gatt);
	
	void didDeviceDisconnected(BluetoothGatt gatt);
	
	void didUpdateServices(BluetoothGatt gatt);
	
	void didDeviceGetPowerValue(BluetoothGatt gatt,int powervalue);
	
	void didDeviceGetPwd(BluetoothGatt gatt,byte[] pwd);
}
