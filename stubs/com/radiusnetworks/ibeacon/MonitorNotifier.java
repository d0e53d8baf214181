package com.radiusnetworks.ibeacon;

/**
 * Stand-in for the iBeacon library (not served by a registry): region monitoring callbacks.
 */
public interface MonitorNotifier {
	void didEnterRegion(Region region);

	void didExitRegion(Region region);

	void didDetermineStateForRegion(int state, Region region);
}
