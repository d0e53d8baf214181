package com.amap.api.maps;

import android.location.Location;

/**
 * Stand-in for the AMap map SDK (a renderer, not served by a registry): what feeds the map its own position.
 */
public interface LocationSource {
	interface OnLocationChangedListener {
		void onLocationChanged(Location location);
	}

	void activate(OnLocationChangedListener listener);

	void deactivate();
}
