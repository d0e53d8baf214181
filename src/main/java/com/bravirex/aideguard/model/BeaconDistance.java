/*
 * Pairs an iBeacon with a map from string keys to lists of strings that records its distances.
 */
package com.bravirex.aideguard.model;

import com.radiusnetworks.ibeacon.IBeacon;

import java.util.HashMap;
import java.util.List;

public class BeaconDistance {
    public IBeacon beacon;//iBeacon 设备对象
    public HashMap<String, List<String> > distanceConter;//记录距离的HashMap
}
