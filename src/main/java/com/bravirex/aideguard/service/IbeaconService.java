/*
 * Ranges iBeacons carrying one fixed proximity UUID through the ibeacon library and turns each
 * ranging batch into per-beacon callbacks and enter or exit events for the regions added with
 * startMonitor. start binds the manager and installs the notifiers; startScan and startMonitor act
 * only after onIBeaconServiceConnect sets isConnect, and earlier calls are ignored. Enter and exit
 * are decided from ranging results, as the monitor callbacks are left empty. The class also serves
 * as the library's context by passing binding calls to the context given to start.
 */
package com.bravirex.aideguard.service;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.RemoteException;
import android.widget.ListView;

import com.bravirex.aideguard.model.RegionStatus;
import com.radiusnetworks.ibeacon.IBeacon;
import com.radiusnetworks.ibeacon.IBeaconConsumer;
import com.radiusnetworks.ibeacon.IBeaconManager;
import com.radiusnetworks.ibeacon.MonitorNotifier;
import com.radiusnetworks.ibeacon.RangeNotifier;
import com.radiusnetworks.ibeacon.Region;
import com.radiusnetworks.ibeaconreference.BeaconServiceUtility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class IbeaconService implements IBeaconConsumer {
	private boolean isConnect = false;
	private  IBeaconManager iBeaconManager;
	private  ListView list = null;
	private  Context context;
	private  ArrayList<IBeacon> arrayL = new ArrayList<IBeacon>();
	/**
	 * Regions to watch, each with its last reported state, which suppresses repeat notices; stop
	 * keeps this list.
	 */
	private  List<RegionStatus> monitorRegions = new ArrayList<RegionStatus>();
	private AlarmManager alarm;
	private BeaconServiceUtility beaconUtill = null;
	private String LOG_TAG = "IbeaconService";
	private static IbeaconService mService;
	private static String AIDE_UUID = "c319029d-ede2-4298-b24a-ad8f107c1151";
	
	private IbeaconServiceListener mListener;
	public void setmListener(IbeaconServiceListener mListener) {
		this.mListener = mListener;
	}
	
	public static IbeaconService getInstance(){
		if (mService == null) {
			mService = new IbeaconService();
		}
		return mService;
	}

	public IbeaconService() {
    	super();
	}
    /**
     * Stops using Regions built the same way as the one in startScan, then drops the manager and
     * the connection so start can bind again. monitorRegions is kept.
     */
    public void stop(){
    	if (iBeaconManager!=null) {
    		try {
				iBeaconManager.stopRangingBeaconsInRegion(new Region(AIDE_UUID, AIDE_UUID, null, null));
				iBeaconManager.stopMonitoringBeaconsInRegion(new Region(AIDE_UUID, AIDE_UUID, null, null));
			} catch (RemoteException e) {
				e.printStackTrace();
			}
    		iBeaconManager.unBind(this);
    		iBeaconManager = null;
    		isConnect = false;
		}
    	
    }
	public void start(Context context) {
		this.context = context;
		if (iBeaconManager==null) {
			iBeaconManager = IBeaconManager.getInstanceForApplication(context);
	    	iBeaconManager.bind(this);
	    	iBeaconManager.setRangeNotifier(new RangeNotifier() {
				@Override
				public void didRangeBeaconsInRegion(
						Collection<IBeacon> iBeacons, Region region) {
						Iterator<IBeacon> it =iBeacons.iterator();
						List<IBeacon> beacons = new ArrayList<IBeacon>();
						while(it.hasNext()) {
							IBeacon beacon = it.next();
							// Every ranged beacon reaches the listener before region states are
							// updated for the batch.
							mListener.didGetDistance(beacon);
							beacons.add(beacon);
						}
						RegionStatus regionStatus = null;
						for(int i = 0;i<monitorRegions.size();i++){
							regionStatus = monitorRegions.get(i);
							boolean flag = false;
							int j;
							for(j=0;j<beacons.size();j++){
								if (regionStatus.contain(beacons.get(j))) {
									   // A region counts as entered if any beacon in the batch is
									   // contained in it, and didNotifyRegionEnter fires only on
									   // the change from another state.
									   if (!regionStatus.getStatus().equals("Enter")) {
										   mListener.didNotifyRegionEnter(regionStatus.getRegion());
										   regionStatus.setStatus("Enter");
									   }
								  flag = true;
								}
							}
							// With no matching beacon the region exits, so an empty batch exits
							// every entered region; since new regions start as "Exit", no exit is
							// announced before a first enter.
							if (  (!flag) &&(j==beacons.size())) {
									if (!regionStatus.getStatus().equals("Exit")) {
										mListener.didNotifyRegionExit(regionStatus.getRegion());
										regionStatus.setStatus("Exit");
									}
							}
						}
				}
	    	});
	    	iBeaconManager.setMonitorNotifier(new MonitorNotifier() {
				@Override
				public void didEnterRegion(Region region) {
				}
				@Override
				public void didExitRegion(Region region) {
				}
				@Override
				public void didDetermineStateForRegion(int state, Region region) {
					
				}
			});
		}
	}
	public void startScan(){
		if (isConnect) {
			try {
				iBeaconManager.startRangingBeaconsInRegion(new Region(AIDE_UUID, AIDE_UUID, null, null));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	public void startMonitor(int major,int minor,String name){
		if (isConnect) {
			try {
				RegionStatus regionStatus = new RegionStatus();
				// The region is matched by major and minor with no proximity UUID, and name
				// becomes its unique id.
				Region newRegion = new Region(name,null,major,minor);
				regionStatus.setRegion(newRegion);
				regionStatus.setStatus("Exit");
				// Duplicates, as judged by RegionStatus.equals, are not added again.
				if (!isExistMonitorRecord(regionStatus)) {
					monitorRegions.add(regionStatus);					
				} 
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	private boolean isExistMonitorRecord(RegionStatus regionStatus){
			boolean isExist = false;
			for(int i = 0;i<monitorRegions.size();i++){
				if (regionStatus.equals(monitorRegions.get(i))) {
					isExist = true;
					break;
				}
			}
		return isExist;
	}
	@Override
	public Context getApplicationContext() {
		return context;
	}

	@Override
	public void onIBeaconServiceConnect() {
		isConnect = true;
	}
	@Override
	public void unbindService(ServiceConnection connection) {
		  context.unbindService(connection);
		
	}

	@Override
	public boolean bindService(Intent intent, ServiceConnection connection, int mode) {
		return  context.bindService(intent, connection, mode);
	}
	
}
