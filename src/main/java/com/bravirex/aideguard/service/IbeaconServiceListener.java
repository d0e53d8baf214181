/*
 * Callbacks IbeaconService makes for each ranged beacon and when a monitored region is entered or
 * left.
 */
package com.bravirex.aideguard.service;

import com.radiusnetworks.ibeacon.IBeacon;
import com.radiusnetworks.ibeacon.Region;

public interface IbeaconServiceListener {
	
	void  didNotifyRegionEnter(Region region);
	
	void  didNotifyRegionExit(Region region);
	
	void  didGetDistance(IBeacon beacon );
}
