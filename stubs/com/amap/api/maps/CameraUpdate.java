package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

/**
 * Stand-in for the AMap map SDK (a renderer, not served by a registry): a change of the camera; a null target or zoom keeps the one before.
 */
public class CameraUpdate {
	final com.amap.api.maps.model.LatLng target;
	final Float zoom;

	CameraUpdate(com.amap.api.maps.model.LatLng target, Float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	CameraPosition applyTo(CameraPosition from) {
		return new CameraPosition(target != null ? target : from.target, zoom != null ? zoom : from.zoom);
	}
}
