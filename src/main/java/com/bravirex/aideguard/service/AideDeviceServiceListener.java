/*
 * Callbacks through which AideDeviceService reports added and reloaded devices, distance levels,
 * BLE connection changes and password results to one client, and asks it whether to raise each
 * local alert.
 */
package com.bravirex.aideguard.service;

import com.bravirex.aideguard.model.ServiceDevice;

public interface AideDeviceServiceListener {
	
	public void didAddDevice(ServiceDevice sdevice);
	
	public void didReloadDevice(ServiceDevice dev);
	
	public void didGetDistance(ServiceDevice sDevice);
	
	public boolean didDoAnnounce(ServiceDevice sDevice, int alertType); //return true to let the service raise its local alert
	
	public void didBleConnect(ServiceDevice sdevice);
	
	public void didBleDisConnect(ServiceDevice sdevice);
	
	public void didGetBlePwdFinished(ServiceDevice sdevice,String newPwd);
}
