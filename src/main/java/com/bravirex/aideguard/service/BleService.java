/*
 * Drives Bluetooth LE work through one shared instance. start binds the BleNativeService and takes
 * the adapter, startScan runs a one-second LE scan whose results pass through the listener, and
 * the command methods read the battery or password characteristic or write the alert one. A
 * command sent to a device that is not connected opens its GATT client and parks the device in
 * bleCmd; once services are discovered, mGattCallback replays one parked command through the
 * singleton. Results reach the owner only through the BleServiceListener given to setmListener,
 * which the callbacks call without a null check, so it must be set before scanning or connecting.
 */
package com.bravirex.aideguard.service;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.bravirex.aideguard.model.BleDevice;
import com.bravirex.aideguard.service.ble.RBLGattAttributes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BleService {
	private static BleService mService;
	private BleNativeService mbleService; 
	private boolean isBound = false;
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Devices the listener accepted during scans, shared statically; a device already here is not
	 * offered to the listener again until stop clears the list.
	 */
	public static List<BluetoothDevice> mDevice = new ArrayList<BluetoothDevice>();
	private Context context;
	private BleServiceListener mListener;
	private final String BLE_CMD_READPOWER = "getpower";
	private final String BLE_CMD_GETPWD = "getpwd";
	private final String BLE_CMD_ANNOUNCEON = "announceon";
	private final String BLE_CMD_ANNOUNCEOFF = "announceoff";
	
	/**
	 * Maps a command key to the device waiting for it, so only one device can wait per command and
	 * a second request for the same command replaces the first; it is written by the command
	 * methods and read from GATT callbacks, hence the synchronized map.
	 */
	private Map<String, BleDevice> bleCmd = Collections.synchronizedMap(new HashMap<String, BleDevice>());
	
	private String LOG_TAG = "BleService";
	public void setmListener(BleServiceListener mListener) {
		this.mListener = mListener;
	}
	public static BleService getInstance(){
		if (mService == null) {
			mService = new BleService();
		}
		return mService;
	}
	@SuppressWarnings("deprecation")
	public void start(Context context){
		this.context = context;
		final BluetoothManager mBluetoothManager = (BluetoothManager)context.getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = mBluetoothManager.getAdapter();
		if (mBluetoothAdapter == null) {
			Log.v(LOG_TAG, "Could not get mBluetoothAdapter.");
		}
		// Binding only while no native service is held keeps repeated start calls from binding
		// again; getPwd needs the bound service, the other commands do not.
		if (mbleService==null) {
			Intent bleServiceIntent = new Intent(context, BleNativeService.class);
			isBound = context.bindService(bleServiceIntent,serviceConnection, Context.BIND_AUTO_CREATE);
		}
	}
	/**
	 * Unbinds whenever start bound, connected or not. Clearing mDevice lets the next scan offer
	 * every device again.
	 */
	public void stop(){
		if (isBound) {
			isBound = false;
			context.unbindService(serviceConnection);
			mbleService = null;
			mDevice.clear();
		}
	}
	public void connectPeripheral(BleDevice dev){
		if (dev!=null) {
			Log.v(LOG_TAG, "dev:"+dev.getName()+"  connectPeripheral.");
			if (!dev.isConnected) {
				connectGatt(dev);
			}
		}
	}
	/**
	 * Opens one GATT client for the device and keeps it in dev.gatt, or reconnects the one it
	 * already holds, so repeated calls while disconnected open no further clients. With
	 * autoConnect set to true, the system connects when the device comes into range instead of
	 * giving up after a timeout.
	 */
	private void connectGatt(BleDevice dev){
		if (dev.gatt == null) {
			dev.gatt = dev.dev.connectGatt(context, true, mGattCallback);
		} else {
			dev.gatt.connect();
		}
	}
	@SuppressWarnings("deprecation")
	public void startScan(){
		if (mBluetoothAdapter!=null) {
			scanLeDevice();
		}
	}
	public void disConnectPeripheral(BleDevice dev){
		if (dev!=null) {
			Log.v(LOG_TAG, "dev:"+dev.getName()+"  disConnectPeripheral.");
			if (dev.isConnected&&dev.gatt!=null) {
				// The gatt is this app's own client, so it is released even while the native
				// service is unbound.
				dev.gatt.disconnect();
				dev.gatt.close();
				dev.gatt = null;
			}
		}
	}
	/**
	 * Writes the single byte 1 to the alert characteristic when connected; otherwise connects and
	 * queues the request, so the write happens only after services are discovered.
	 */
	public void BuzzerOn(BleDevice dev){
		if (dev!=null) {
			if (dev.isConnected&&dev.gatt!=null) {
				 BluetoothGattCharacteristic characteristicAlarm = getCharacteristicByBlecmd(dev.gatt, BLE_CMD_ANNOUNCEON);
				 if (characteristicAlarm!=null) {
					 byte[] values= new byte[1];
					 values[0]=1;
					 characteristicAlarm.setValue(values);        
					 dev.gatt.writeCharacteristic(characteristicAlarm);
				 }
			}else {
				connectGatt(dev);
				bleCmd.put(BLE_CMD_ANNOUNCEON, dev);
			}
		}
	}
	public void getPwd(BleDevice dev){
		if (dev!=null) {
			if (dev.isConnected&&dev.gatt!=null) {
				Log.v(LOG_TAG, "read drectly from device:"+dev.getName()+"  gatt");
				BluetoothGattCharacteristic characteristicAlarm = getCharacteristicByBlecmd(dev.gatt, BLE_CMD_GETPWD);
				 if (characteristicAlarm!=null) {
					 dev.gatt.readCharacteristic(characteristicAlarm);
				 }
			}else {
				Log.v(LOG_TAG, " connect the gatt for device: "+ dev.getName());
				// Unlike the other commands, a first connection here goes through the native
				// service by address, and when that service is not bound the request is neither
				// connected nor queued.
				if (mbleService!=null) {		
					if (dev.gatt == null) {
						dev.gatt = mbleService.connect(dev.dev.getAddress(),mGattCallback);
					} else {
						dev.gatt.connect();
					}
					bleCmd.put(BLE_CMD_GETPWD, dev);
				}
			}
		}
	}
	public void getPower(BleDevice dev){
		if (dev!=null) {
			if (dev.isConnected&&dev.gatt!=null) {
			 BluetoothGattCharacteristic characteristicAlarm = getCharacteristicByBlecmd(dev.gatt, BLE_CMD_READPOWER);
			 if (characteristicAlarm!=null) {
				 dev.gatt.readCharacteristic(characteristicAlarm);
			 }
			}else {
				connectGatt(dev);
				bleCmd.put(BLE_CMD_READPOWER, dev);
			}
		}
	}
	
	 /**
	  * Keeps the native service from the binder and initializes it; a failed initialize is only
	  * logged and the service is still kept.
	  */
	 private final  ServiceConnection serviceConnection = new ServiceConnection(){
		 
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			try {
				mbleService = ((BleNativeService.LocalBinder)service).getService();
				if (!mbleService.initialize()) {
					Log.v(LOG_TAG, "Unable to initialize Bluetooth");
				}	
			}catch(Exception e){
				e.printStackTrace();
			}
			
		}
	 
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mbleService = null;		
		}
	 
	 };
	
	 
	 @TargetApi(Build.VERSION_CODES.FROYO) @SuppressWarnings("deprecation")
	 private final BluetoothAdapter.LeScanCallback mLeScanCallback =
	            new BluetoothAdapter.LeScanCallback() {
	        @Override
	        public void onLeScan(final BluetoothDevice device, int rssi,byte[] scanRecord) {		
	        	if (device!=null) {
	        		   Log.v(LOG_TAG, "--> display scan device: "+device.getAddress()+" name:"+device.getName()+" and mdevice list:"+mDevice.toString());
		        	   // Matching uses BluetoothDevice.equals against accepted devices only, so a
		        	   // device the listener rejected is offered again on each later scan result.
		        	   if (mDevice.indexOf(device)==-1) {
						   BleDevice bleDev = new BleDevice();
						   bleDev.dev = device;
						   bleDev.name = device.getName();
						   if (mListener.didDeviceScanInfo(bleDev)) {
							   mDevice.add(device);
							   Log.v(LOG_TAG, "--> display adding device: "+device.getAddress()+" name:"+device.getName());
						   }
					   }
				}
	        }
	   };
	   
	   private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
			@Override
			public void onConnectionStateChange(BluetoothGatt gatt, int status,int newState) {
				// Service discovery starts before the listener hears of the connection; queued
				// commands run only from onServicesDiscovered, because characteristics cannot be
				// found until then.
				if (newState == BluetoothProfile.STATE_CONNECTED) {//连接成功回调
					 gatt.discoverServices();
					 mListener.didDeviceConnected(gatt);
				} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {//连接断开回调
					mListener.didDeviceDisconnected(gatt);
				}
			}
			@Override
			public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
				
			}
			@Override
			public void onServicesDiscovered(BluetoothGatt gatt, int status) {
				if (status == BluetoothGatt.GATT_SUCCESS) {
					mListener.didUpdateServices(gatt);
				   // At most one queued command is replayed per discovery, in the order power,
				   // password, alert, and each key is removed after its call. The replay reads
				   // dev.isConnected and dev.gatt again, and this class only reads isConnected,
				   // never sets it.
				   if (bleCmd.containsKey(BLE_CMD_READPOWER)) {
					   	BleDevice dev = bleCmd.get(BLE_CMD_READPOWER);
						mService.getPower(dev);
						bleCmd.remove(BLE_CMD_READPOWER);
				   }else if (bleCmd.containsKey(BLE_CMD_GETPWD)) {
					   	BleDevice dev = bleCmd.get(BLE_CMD_GETPWD);
						mService.getPwd(dev);
						bleCmd.remove(BLE_CMD_GETPWD);
				   }else if (bleCmd.containsKey(BLE_CMD_ANNOUNCEON)) {
					   	BleDevice dev = bleCmd.get(BLE_CMD_ANNOUNCEON);
						mService.BuzzerOn(dev);
						bleCmd.remove(BLE_CMD_ANNOUNCEON);
				   }
				} 
			}
			@Override
			public void onCharacteristicRead(BluetoothGatt gatt,BluetoothGattCharacteristic characteristic, int status) {
				if (status == BluetoothGatt.GATT_SUCCESS) {
					//call back for read a readable device
					if (characteristic.getUuid().toString().equals(RBLGattAttributes.BLE_CHARACTERISTIC_BATTERY)) {
						byte[] values = characteristic.getValue();
						// The first byte is widened from a signed Java byte, so a raw 200 arrives
						// as -56.
						mListener.didDeviceGetPowerValue(gatt, values[0]);
					}
					else if(characteristic.getUuid().toString().equals(RBLGattAttributes.BLE_CHARACTERISTIC_GETPWD)){
						byte[] values = characteristic.getValue();
						mListener.didDeviceGetPwd(gatt, values);
					}
				}
			}
			@Override
			public void onCharacteristicChanged(BluetoothGatt gatt,BluetoothGattCharacteristic characteristic) {
				
			}
		};
		
		/**
		 * Returns the characteristic for a command key, or null when the key is unknown (such as
		 * announceoff, which leaves both UUIDs empty), when services are not yet discovered, or
		 * when the device lacks the pair.
		 */
		private  BluetoothGattCharacteristic getCharacteristicByBlecmd(BluetoothGatt gatt, String cmd){
			List<BluetoothGattService> gatts = gatt.getServices();
			String cmpUUID = "";
			String cmpcUUID = "";
			BluetoothGattCharacteristic targetCharacteristic = null;
			// These literals repeat the values of the command constants above, so a changed
			// constant must be changed here too.
			if (cmd.equals("getpower")) {
				cmpUUID = RBLGattAttributes.BLE_SERVICE_BATTERY;
				cmpcUUID = RBLGattAttributes.BLE_CHARACTERISTIC_BATTERY;
			} else if (cmd.equals("getpwd")) {
				cmpUUID = RBLGattAttributes.BLE_SERVICE_GETPWD;
				cmpcUUID = RBLGattAttributes.BLE_CHARACTERISTIC_GETPWD;
			} else if (cmd.equals("announceon")) {
				cmpUUID = RBLGattAttributes.BLE_SERVICE_ALERT;
				cmpcUUID = RBLGattAttributes.BLE_CHARACTERISTIC_ALERT;
			}
			for (int i = 0; i < gatts.size(); i++) {
				BluetoothGattService service = gatts.get(i);
				// Matching is by exact string, and UUID.toString yields lowercase hex, so the
				// constants must be written in that form to match.
				if (cmpUUID.equals(service.getUuid().toString())) {
					List<BluetoothGattCharacteristic> charactertics = service.getCharacteristics();
					for (int j = 0; j < charactertics.size(); j++) {
						BluetoothGattCharacteristic characteristic = charactertics.get(j);
						if (cmpcUUID.equals(characteristic.getUuid().toString())) {
							targetCharacteristic = characteristic;
							return targetCharacteristic;
						}
					}
				}
			}
			return targetCharacteristic;
		}
		
		@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH) @SuppressWarnings("deprecation")
		private void scanLeDevice() {
			// The scan runs on its own thread so the one-second sleep does not block the caller;
			// overlapping calls start overlapping scans on the same callback.
			new Thread() {
	            @Override
	            public void run() {
	                try {
	                    mBluetoothAdapter.startLeScan(mLeScanCallback);
	                	Thread.sleep(1000);
	                } catch (InterruptedException e) {
	                    e.printStackTrace();
	                }
	                mBluetoothAdapter.stopLeScan(mLeScanCallback);
	            }
	        }.start();
		}
}
