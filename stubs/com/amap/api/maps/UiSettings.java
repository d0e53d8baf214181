package com.amap.api.maps;

/**
 * Stand-in for the AMap map SDK (a renderer, not served by a registry): the map's controls, which this stand-in does not draw.
 */
public class UiSettings {
	public void setZoomControlsEnabled(boolean enabled) {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
	}
}
