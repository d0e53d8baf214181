/*
 * Relays Android network-provider fixes to AMap listeners as AMapLocation; the provider argument
 * is ignored and the network provider always used, unlike AMap, which locates with the provider it
 * is given.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the AMap map SDK (a renderer, not served by a registry). Hands on to Android: it listens on LocationManager's network provider and passes each fix
 * on as an AMapLocation.
 */
public class LocationManagerProxy {
	private final LocationManager manager;
	private final Map<AMapLocationListener, LocationListener> listeners = new HashMap<AMapLocationListener, LocationListener>();

	private LocationManagerProxy(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public void requestLocationUpdates(String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		LocationListener relay = new LocationListener() {
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(new AMapLocation(location));
			}

			public void onStatusChanged(String p, int status, Bundle extras) {
			}

			public void onProviderEnabled(String p) {
				listener.onProviderEnabled(p);
			}

			public void onProviderDisabled(String p) {
				listener.onProviderDisabled(p);
			}
		};
		listeners.put(listener, relay);
		manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, minDistance, relay,
				Looper.getMainLooper());
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener relay = listeners.remove(listener);
		if (relay != null)
			manager.removeUpdates(relay);
	}

	public void destory() {
		for (LocationListener relay : listeners.values())
			manager.removeUpdates(relay);
		listeners.clear();
	}
}
