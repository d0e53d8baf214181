package com.bravirex.aideguard.service.ble;

/**
 * GATT services and characteristics of a tag, as lowercase UUID text to compare with
 * UUID.toString().
 */
public class RBLGattAttributes {
	public static String BLE_SERVICE_BATTERY = "0000180f-0000-1000-8000-00805f9b34fb";
	public static String BLE_CHARACTERISTIC_BATTERY = "00002a19-0000-1000-8000-00805f9b34fb";
	public static String BLE_SERVICE_ALERT = "00001802-0000-1000-8000-00805f9b34fb";
	public static String BLE_CHARACTERISTIC_ALERT = "00002a06-0000-1000-8000-00805f9b34fb";
	public static String BLE_SERVICE_GETPWD = "c3190001-ede2-4298-b24a-ad8f107c1151";
	public static String BLE_CHARACTERISTIC_GETPWD = "c3190002-ede2-4298-b24a-ad8f107c1151";
}
