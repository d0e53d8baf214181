package com.radiusnetworks.ibeaconreference;

/**
 * Stand-in for the iBeacon library's reference helper (not served by a registry). The project
 * only declares a field of this type, so it holds nothing.
 */
public class BeaconServiceUtility {
}
