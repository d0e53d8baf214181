package com.radiusnetworks.ibeacon;

/**
 * Stand-in for the iBeacon library (not served by a registry): a set of beacons named by
 * uniqueId. A null proximity UUID, major or minor matches any value.
 */
public class Region {
	private final String uniqueId;
	private final String proximityUuid;
	private final Integer major;
	private final Integer minor;

	public Region(String uniqueId, String proximityUuid, Integer major, Integer minor) {
		this.uniqueId = uniqueId;
		this.proximityUuid = proximityUuid;
		this.major = major;
		this.minor = minor;
	}

	public String getUniqueId() {
		return uniqueId;
	}

	public boolean matchesIBeacon(IBeacon beacon) {
		return (proximityUuid == null || proximityUuid.equalsIgnoreCase(beacon.getProximityUuid()))
				&& (major == null || major == beacon.getMajor())
				&& (minor == null || minor == beacon.getMinor());
	}

	@Override
	public String toString() {
		return "Region [uniqueId=" + uniqueId + ", proximityUuid=" + proximityUuid
				+ ", major=" + major + ", minor=" + minor + "]";
	}
}
