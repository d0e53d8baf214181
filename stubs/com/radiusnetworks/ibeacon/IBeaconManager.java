package com.radiusnetworks.ibeacon;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the iBeacon library (not served by a registry). Ranging scans with
 * BluetoothAdapter.startLeScan and, every cycle of about a second, hands the beacons seen in that
 * cycle inside each ranged region to the RangeNotifier on the main thread.
 */
public class IBeaconManager {
	private static final long CYCLE_MS = 1100;
	private static IBeaconManager instance;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<Region> rangedRegions = new ArrayList<Region>();
	private final Map<String, IBeacon> seen = new LinkedHashMap<String, IBeacon>();
	private RangeNotifier rangeNotifier;
	private boolean scanning;

	public static synchronized IBeaconManager getInstanceForApplication(Context context) {
		if (instance == null)
			instance = new IBeaconManager();
		return instance;
	}

	public void bind(IBeaconConsumer consumer) {
		consumer.onIBeaconServiceConnect();
	}

	public void unBind(IBeaconConsumer consumer) {
		rangedRegions.clear();
		stopScan();
	}

	public void setRangeNotifier(RangeNotifier notifier) {
		rangeNotifier = notifier;
	}

	/** This stand-in ranges only and monitors no region, so the notifier is never called. */
	public void setMonitorNotifier(MonitorNotifier notifier) {
	}

	public void startRangingBeaconsInRegion(Region region) throws RemoteException {
		rangedRegions.add(region);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (!scanning && adapter != null) {
			scanning = true;
			adapter.startLeScan(scanCallback);
			handler.postDelayed(cycle, CYCLE_MS);
		}
	}

	public void stopRangingBeaconsInRegion(Region region) throws RemoteException {
		for (int i = rangedRegions.size() - 1; i >= 0; i--) {
			if (rangedRegions.get(i).getUniqueId().equals(region.getUniqueId()))
				rangedRegions.remove(i);
		}
		if (rangedRegions.isEmpty())
			stopScan();
	}

	/** This stand-in ranges only; no region is ever monitored, so there is nothing to stop. */
	public void stopMonitoringBeaconsInRegion(Region region) throws RemoteException {
	}

	private void stopScan() {
		if (scanning) {
			scanning = false;
			handler.removeCallbacks(cycle);
			BluetoothAdapter.getDefaultAdapter().stopLeScan(scanCallback);
		}
	}

	private final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			IBeacon beacon = IBeacon.fromScanData(scanRecord, rssi);
			if (beacon != null) {
				synchronized (seen) {
					seen.put(beacon.getProximityUuid() + beacon.getMajor() + ":" + beacon.getMinor(), beacon);
				}
			}
		}
	};

	private final Runnable cycle = new Runnable() {
		@Override
		public void run() {
			List<IBeacon> beacons;
			synchronized (seen) {
				beacons = new ArrayList<IBeacon>(seen.values());
				seen.clear();
			}
			for (Region region : new ArrayList<Region>(rangedRegions)) {
				List<IBeacon> inside = new ArrayList<IBeacon>();
				for (IBeacon beacon : beacons) {
					if (region.matchesIBeacon(beacon))
						inside.add(beacon);
				}
				if (rangeNotifier != null)
					rangeNotifier.didRangeBeaconsInRegion(inside, region);
			}
			if (scanning)
				handler.postDelayed(this, CYCLE_MS);
		}
	};
}
