/*
 * Checks the order of region and ranging events that IbeaconService reports to its listener while
 * scans run over successive 1100 ms looper cycles.
 */
package com.bravirex.aideguard;

import static org.junit.Assert.assertEquals;

import android.bluetooth.BluetoothDevice;

import com.bravirex.aideguard.service.IbeaconService;
import com.bravirex.aideguard.service.IbeaconServiceListener;
import com.radiusnetworks.ibeacon.IBeacon;
import com.radiusnetworks.ibeacon.Region;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Region enter and exit as IbeaconService derives them from ranging. */
@RunWith(RobolectricTestRunner.class)
public class RegionTest extends TagRun {
	/**
	 * Events are recorded in the order they arrive and compared as one string at the end.
	 */
	private final List<String> events = new ArrayList<String>();

	@Test
	public void enterAndExitFireOnceEachChange() {
		IbeaconService ranging = IbeaconService.getInstance();
		ranging.start(RuntimeEnvironment.getApplication());
		ranging.setmListener(new IbeaconServiceListener() {
			public void didNotifyRegionEnter(Region region) {
				events.add("enter " + region.getUniqueId());
			}

			public void didNotifyRegionExit(Region region) {
				events.add("exit " + region.getUniqueId());
			}

			public void didGetDistance(IBeacon beacon) {
				events.add("range " + beacon.getMinor());
			}
		});
		ranging.startMonitor(MAJOR, SLAVE_MINOR, "Aide000S");
		// The same region is registered twice, yet the expected list shows one enter per change.
		ranging.startMonitor(MAJOR, SLAVE_MINOR, "Aide000S");
		ranging.startScan();
		BluetoothDevice slave = tag("Aide000S", SLAVE_MINOR);
		BluetoothDevice other = tag("Aide001S", 0x3153);
		byte[] foreign = frame(MAJOR, SLAVE_MINOR);
		// Byte 9 is the first byte of the UUID in frame, so this advertisement carries a different
		// UUID and produces no event.
		foreign[9] ^= 1;
		advertise(tag("Other", 0x3154), -59, foreign);

		// Only the foreign frame was seen, so nothing is recorded in this cycle.
		cycle();
		advertise(slave, SLAVE_MINOR, -59);
		cycle();
		advertise(slave, SLAVE_MINOR, -59);
		cycle();
		advertise(other, 0x3153, -59);
		// 0x3153 is 12627; the slave is missing from this cycle, so its exit follows the other
		// tag's range.
		cycle();
		// A further empty cycle adds nothing, because the exit was already reported.
		cycle();
		advertise(slave, SLAVE_MINOR, -59);
		cycle();
		assertEquals("[range " + SLAVE_MINOR + ", enter Aide000S, range " + SLAVE_MINOR + ", range 12627, exit Aide000S, range "
				+ SLAVE_MINOR + ", enter Aide000S]", events.toString());
	}
}
