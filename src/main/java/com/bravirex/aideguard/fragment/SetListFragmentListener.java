/*
 * Callbacks for a new theme name and for a tap on the distance switch.
 */
package com.bravirex.aideguard.fragment;

public interface SetListFragmentListener {

	public void didThemeChange(String theme);
	public void distanceSet(int distance);
}
