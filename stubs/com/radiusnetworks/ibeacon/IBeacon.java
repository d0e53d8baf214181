package com.radiusnetworks.ibeacon;

/**
 * Stand-in for the iBeacon library (not served by a registry): one iBeacon frame as read from a
 * BLE advertisement.
 */
public class IBeacon {
	private static final char[] HEX = "0123456789abcdef".toCharArray();

	private final String proximityUuid;
	private final int major;
	private final int minor;
	private final int txPower;
	private final int rssi;

	public IBeacon(String proximityUuid, int major, int minor, int txPower, int rssi) {
		this.proximityUuid = proximityUuid;
		this.major = major;
		this.minor = minor;
		this.txPower = txPower;
		this.rssi = rssi;
	}

	/**
	 * Reads the manufacturer data 4C 00 02 15 (Apple, iBeacon, 21 bytes): UUID, major, minor and
	 * the measured power at one metre. Null when the record holds no such frame.
	 */
	public static IBeacon fromScanData(byte[] scanData, int rssi) {
		for (int i = 0; scanData != null && i + 25 <= scanData.length; i++) {
			if ((scanData[i] & 0xff) == 0x4c && scanData[i + 1] == 0 && scanData[i + 2] == 2
					&& scanData[i + 3] == 0x15) {
				StringBuilder uuid = new StringBuilder();
				for (int j = 0; j < 16; j++) {
					if (j == 4 || j == 6 || j == 8 || j == 10)
						uuid.append('-');
					uuid.append(HEX[(scanData[i + 4 + j] >> 4) & 0xf]).append(HEX[scanData[i + 4 + j] & 0xf]);
				}
				int major = ((scanData[i + 20] & 0xff) << 8) | (scanData[i + 21] & 0xff);
				int minor = ((scanData[i + 22] & 0xff) << 8) | (scanData[i + 23] & 0xff);
				return new IBeacon(uuid.toString(), major, minor, scanData[i + 24], rssi);
			}
		}
		return null;
	}

	public String getProximityUuid() {
		return proximityUuid;
	}

	public int getMajor() {
		return major;
	}

	public int getMinor() {
		return minor;
	}

	/**
	 * Metres by the free-space path loss from the power at one metre; -1 when no rssi was read.
	 */
	public double getAccuracy() {
		if (rssi == 0)
			return -1;
		return Math.pow(10, (txPower - rssi) / 20.0);
	}

	@Override
	public String toString() {
		return "IBeacon [uuid=" + proximityUuid + ", major=" + major + ", minor=" + minor
				+ ", rssi=" + rssi + "]";
	}
}
