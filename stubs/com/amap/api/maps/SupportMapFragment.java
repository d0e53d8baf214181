package com.amap.api.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the AMap map SDK (a renderer, not served by a registry): a plain map area. When the fragment goes, its map stops asking for locations.
 */
public class SupportMapFragment extends Fragment {
	private final AMap map = new AMap();

	public AMap getMap() {
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View area = new View(getActivity());
		area.setBackgroundColor(Color.rgb(0xE8, 0xF0, 0xD8));
		return area;
	}

	@Override
	public void onDestroy() {
		map.setMyLocationEnabled(false);
		super.onDestroy();
	}
}
