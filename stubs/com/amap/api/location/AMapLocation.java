package com.amap.api.location;

import android.location.Location;

/**
 * Stand-in for the AMap map SDK (a renderer, not served by a registry): a position fix, handed on from Android's location service.
 */
public class AMapLocation extends Location {
	public AMapLocation(Location location) {
		super(location);
	}
}
