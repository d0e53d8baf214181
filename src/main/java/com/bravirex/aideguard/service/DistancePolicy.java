/*
 * Turns a beacon's accuracy estimate into a coarse distance value, then that value into an
 * announce trigger level, using static state shared by every caller. getDistance finds or creates
 * the BeaconDistance kept for the beacon's major and minor, so its counters last across ranging
 * batches and far readings must repeat before a distance is reported. getAccounceTriggerLevel then
 * filters that value against announceLevel.
 */
package com.bravirex.aideguard.service;

import com.bravirex.aideguard.model.BeaconDistance;
import com.radiusnetworks.ibeacon.IBeacon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public  class DistancePolicy {
	/**
	 * Number of -1 accuracy readings counted before distance 4 is reported; with 2, the first two
	 * such readings return -1 and the third returns 4.
	 */
	public  static int announceLevel1Value = 2;
	public static int announceLevel = 2;
	public static List<BeaconDistance> g_bd = new ArrayList<BeaconDistance> ();
	/**
	 * Maps a distance value to its trigger level.
	 * @param policy distance value as returned by getDistance
	 * @return trigger level 1 or 2, or -1 when the level does not exceed announceLevel
	 */	
	public  static  int getAccounceTriggerLevel(int policy){
		int triggerLevel = -1;
		switch (policy) {
		case 1:
		case 2:
			triggerLevel = 1;
			break;
		case 3:
		case 4:
			triggerLevel = 2;
			break;
		default:
			break;
		}
		// With announceLevel 1, distance 3 gives level 2 and is returned, while distance 1 gives
		// level 1 and becomes -1; with the default 2 both levels are filtered out.
		if (triggerLevel<=announceLevel) {
			triggerLevel = -1;
		} 
		return triggerLevel;
	}
	public static int  getDistance(IBeacon beacon){
		BeaconDistance bd = _getTargetBeaconDistance(beacon);
		return _getDistance(bd);
	}
	private static BeaconDistance _getTargetBeaconDistance(IBeacon beacon){
		BeaconDistance bd = null;
		boolean isExist = false;
		for(int i = 0;i<g_bd.size();i++){
			IBeacon cmp = g_bd.get(i).beacon;
			// Only major and minor identify an entry, and the fresh beacon replaces the stored one
			// so getAccuracy reflects the latest reading.
			if (cmp.getMajor()==beacon.getMajor()&&cmp.getMinor()==beacon.getMinor()) {
				isExist = true;
				bd = g_bd.get(i);
				bd.beacon = beacon;
				break;
			}
		}
		if (!isExist) {
			bd = new BeaconDistance();
			bd.beacon = beacon;
			bd.distanceConter = new HashMap<String,List<String>>();
			bd.distanceConter.put("DISTANCE_FAR1", new ArrayList<String>());
			bd.distanceConter.put("DISTANCE_FAR2", new ArrayList<String>());
			bd.distanceConter.put("DISTANCE_FAR3", new ArrayList<String>());
			g_bd.add(bd);
		}
		return bd;
	}
	private static int _getDistance(BeaconDistance bd){
		int distance = 0;
		double accurancy = bd.beacon.getAccuracy();
		//add to the distance counter;
		HashMap<String, List<String>> counter = bd.distanceConter;
		// A near reading clears every counter, so far readings must then build up again from zero.
		if (accurancy>=0&&accurancy<8.0) {
			distance = 1;
			counter.get("DISTANCE_FAR1").clear();
			counter.get("DISTANCE_FAR2").clear();
			counter.get("DISTANCE_FAR3").clear();
		} else if (accurancy>=8.0&&accurancy<8.0) {
			List<String> stack = counter.get("DISTANCE_FAR1");
			if(stack.size()<4){
				stack.add("far1");
				distance = -1;
			}else{
				distance = 2;
				counter.get("DISTANCE_FAR1").clear();
				counter.get("DISTANCE_FAR2").clear();
				counter.get("DISTANCE_FAR3").clear();
			}
		}else if (accurancy>=8.0&&accurancy<56.0) {
			// Four consecutive readings of 10.0 each return -1 and the fifth returns 3, clearing
			// all counters. A reading in another band leaves this counter as it is unless that
			// band reports a distance.
			List<String> stack = counter.get("DISTANCE_FAR2");
			if(stack.size()<4){
				stack.add("far2");
				distance = -1;
			}else{
				distance = 3;
				counter.get("DISTANCE_FAR1").clear();
				counter.get("DISTANCE_FAR2").clear();
				counter.get("DISTANCE_FAR3").clear();
			}
		}else if (accurancy==-1) {
			List<String> stack = counter.get("DISTANCE_FAR3");
			if(stack.size()<announceLevel1Value){
				stack.add("far3");
				distance = -1;
			}else{
				distance = 4;
				counter.get("DISTANCE_FAR1").clear();
				counter.get("DISTANCE_FAR2").clear();
				counter.get("DISTANCE_FAR3").clear();
			}
		}
		// Readings of 56.0 or more, or negative values other than -1, return 0 and touch no
		// counter.
		return distance;
	}
	public static void setAnnounceLevel(int level){
		 announceLevel = level;
	}

}
