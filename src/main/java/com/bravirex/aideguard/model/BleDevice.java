/*
 * Holds the Bluetooth device, its GATT handle, a connection flag and a command string for one BLE
 * peripheral.
 */
package com.bravirex.aideguard.model;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

public class BleDevice {
    public boolean isConnected;//是否连接标志位
    public String bleCmd;//发送的蓝牙指令
    public BluetoothDevice dev;//当前需要操作的蓝牙设备
    public BluetoothGatt gatt;//Gatt对象，蓝牙API与APP 交互的句柄
    public String name;
    /**
     * Reads the name from dev rather than from the name field, so it returns null whenever dev is
     * unset.
     */
    public String getName() {
        String name =null;
        if(dev!=null)
            name = dev.getName();
        return name;
    }
    @Override
    public String toString() {
        return "BleDevice [isConnected=" + isConnected + ", bleCmd=" + bleCmd
                + ", dev=" + dev + ", gatt=" + gatt + ", name=" + name + "]";
    }
    
    
}
