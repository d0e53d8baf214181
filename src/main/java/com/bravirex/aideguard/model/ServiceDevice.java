/*
 * Describes one device: a numeric tag, pwd, power and distance values, offline and announce flags,
 * an auth status, and its BLE and iBeacon counterparts.
 */
package com.bravirex.aideguard.model;

import com.radiusnetworks.ibeacon.IBeacon;

import java.io.Serializable;

public class ServiceDevice implements Serializable{
    private static final long serialVersionUID = -3712781288260654518L;
    public long tag;
    public String pwd;
    public int powerValue;
    public boolean isOffline;
    public boolean isAnnounce;
    public String offlineAnnounceState;
    public String name;
    public boolean isIgnoreAnnounce;
    public int authStatus;
    public BleDevice mBleDevice;
    public IBeacon mIbeaconDevice;
    public String bleCmd;
    public int distanceLevel;
    /**
     * Equality uses tag alone, so two records with tag 5 but different names or power values
     * compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if(o instanceof ServiceDevice){
            if((((ServiceDevice)o).tag == tag)){
                return true;
            }
        }
        return false;
    }
}
