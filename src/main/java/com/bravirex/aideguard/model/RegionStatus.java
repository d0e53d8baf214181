package com.bravirex.aideguard.model;

import com.radiusnetworks.ibeacon.IBeacon;
import com.radiusnetworks.ibeacon.Region;

/**
 * A monitored region and whether its tag was last seen inside ("Enter") or not ("Exit").
 */
public class RegionStatus {
	private Region region;
	private String status;

	public Region getRegion() {
		return region;
	}

	public void setRegion(Region region) {
		this.region = region;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public boolean contain(IBeacon beacon) {
		return region.matchesIBeacon(beacon);
	}

	/**
	 * Equal when the regions have the same unique id.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof RegionStatus
				&& region.getUniqueId().equals(((RegionStatus) o).region.getUniqueId());
	}

	@Override
	public int hashCode() {
		return region.getUniqueId().hashCode();
	}
}
