/*
 * Bundles what is kept for one device: its ServiceDevice record, UI info, communication info, an
 * int powerTicker and an AideDeviceService reference.
 */
package com.bravirex.aideguard.model;

import com.bravirex.aideguard.service.AideDeviceService;

import java.io.Serializable;

public class AideDevice implements Serializable{
    private static final long serialVersionUID = -8803373314751994233L;
    public ServiceDevice mDevice;
    public UIInfo mUI;
    public CommInfo mComm;
    public int powerTicker;
    public AideDeviceService mService;
}
