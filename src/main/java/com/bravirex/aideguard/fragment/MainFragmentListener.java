/*
 * Declares one callback that hands an announcement distance, as an int, to its implementer.
 */
package com.bravirex.aideguard.fragment;

public interface MainFragmentListener {
	public void announceLineSet(int distance);
}
