package com.amap.api.location;

import android.location.LocationListener;

/**
 * Stand-in for the AMap map SDK (a renderer, not served by a registry): gets the fixes LocationManagerProxy hands on.
 */
public interface AMapLocationListener extends LocationListener {
	void onLocationChanged(AMapLocation location);
}
