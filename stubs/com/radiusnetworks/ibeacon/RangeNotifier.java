package com.radiusnetworks.ibeacon;

import java.util.Collection;

/**
 * Stand-in for the iBeacon library (not served by a registry): gets the beacons of each ranging
 * cycle.
 */
public interface RangeNotifier {
	void didRangeBeaconsInRegion(Collection<IBeacon> iBeacons, Region region);
}
