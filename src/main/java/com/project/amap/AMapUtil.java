package com.project.amap;

import android.content.Context;
import android.widget.Toast;

import com.amap.api.maps.AMap;

public class AMapUtil {
	/**
	 * False, with a toast, when there is no map.
	 */
	public static boolean checkReady(Context context, AMap aMap) {
		if (aMap == null) {
			Toast.makeText(context, "地图未准备好", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
}
