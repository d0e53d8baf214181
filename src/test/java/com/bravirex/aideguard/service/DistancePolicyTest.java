/*
 * Feeds DistancePolicy synthetic beacon readings and checks its answers: near (1) at once, far (3)
 * on the fifth far reading in a row, lost (4) on the third missing one, and -1 while such a count
 * runs.
 */
package com.bravirex.aideguard.service;

import static org.junit.Assert.assertEquals;

import com.radiusnetworks.ibeacon.IBeacon;

import org.junit.Before;
import org.junit.Test;

/** The distance bands and the alert trigger that ranging rests on. */
public class DistancePolicyTest {
	private static final String UUID = "c319029d-ede2-4298-b24a-ad8f107c1151";

	@Before
	public void fresh() {
		// Counts sit in static state, so they are reset here or the tests would share them.
		DistancePolicy.g_bd.clear();
		DistancePolicy.setAnnounceLevel(2);
	}

	/** A reading at about this many metres (rssi 0: none). */
	private static int read(int minor, double metres) {
		// Inverts the stub's path loss at power -59: 2 m gives rssi -65, read back as about 2 m;
		// 20 m gives -85; negative metres give rssi 0, which reads as no reading.
		int rssi = metres < 0 ? 0 : (int) Math.round(-59 - 20 * Math.log10(metres));
		return DistancePolicy.getDistance(new IBeacon(UUID, 0x3030, minor, -59, rssi));
	}

	@Test
	public void nearAtOnceFarAfterFiveLostAfterThree() {
		assertEquals(1, read(1, 2));
		for (int i = 0; i < 4; i++)
			assertEquals(-1, read(1, 20));
		assertEquals(3, read(1, 20));
		assertEquals(-1, read(1, -1));
		assertEquals(-1, read(1, -1));
		assertEquals(4, read(1, -1));
	}

	@Test
	public void nearReadingRestartsTheCountAndTagsCountApart() {
		for (int i = 0; i < 4; i++)
			assertEquals(-1, read(1, 20));
		// Tag 2's far reading must not add to tag 1's count of four.
		assertEquals(-1, read(2, 20));
		assertEquals(1, read(1, 2));
		for (int i = 0; i < 4; i++)
			assertEquals(-1, read(1, 20));
		assertEquals(3, read(1, 20));
	}

	@Test
	public void triggerOnlyAboveTheAnnounceLevel() {
		DistancePolicy.setAnnounceLevel(1);
		assertEquals(-1, DistancePolicy.getAccounceTriggerLevel(1));
		assertEquals(-1, DistancePolicy.getAccounceTriggerLevel(2));
		assertEquals(2, DistancePolicy.getAccounceTriggerLevel(3));
		assertEquals(2, DistancePolicy.getAccounceTriggerLevel(4));
		assertEquals(-1, DistancePolicy.getAccounceTriggerLevel(5));
		DistancePolicy.setAnnounceLevel(2);
		assertEquals(-1, DistancePolicy.getAccounceTriggerLevel(3));
	}
}
