/*
 * Tests PIMapVenue.checkForUpdates through the callbacks it makes. update records each callback in
 * order and waits for a final ready or failure. A venue stored by one run is reported only as
 * ready on the next run. An id the host does not know fails once with a 404 and leaves no venue
 * name.
 */
package com.torreria.android.api;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.os.Looper;

@RunWith(RobolectricTestRunner.class)
public class PIMapVenueTest {

	private static final String HARBOR_POINT = "5d0c9f1046d011df83e6f8477a8f5f2c";

	@Before
	public void startHost() throws Exception {
		standin.StandInServer.start();
	}

	/** Runs checkForUpdates to its end and gives the callbacks in order. */
	private static List<String> update(PIMapVenue venue) throws InterruptedException {
		final List<String> calls = new ArrayList<>();
		venue.checkForUpdates(new PIMapVenue.PIVenueDownloadObserver() {
			@Override public void fileNeedsUpdate() { calls.add("needsUpdate"); }
			@Override public void bytesToReceive(int bytes) { calls.add("bytes " + bytes); }
			@Override public void dataReceived(int bytes) { calls.add("received " + bytes); }
			@Override public void fileDidUpdate() { calls.add("didUpdate"); }
			@Override public void fileReady() { calls.add("ready"); }
			@Override public void failedWithError(Exception e) { calls.add("failed " + e.getMessage()); }
		});
		long end = System.currentTimeMillis() + 20000;
		// Loops until the last recorded call is ready or a failure, the two ways a run ends; the
		// assert stops the loop after 20 s and shows the calls so far.
		while (calls.isEmpty() || !(calls.get(calls.size() - 1).equals("ready") || calls.get(calls.size() - 1).startsWith("failed"))) {
			assertTrue("no end of download: " + calls, System.currentTimeMillis() < end);
			Thread.sleep(20);
			// Idling the main looper lets the callbacks posted to it run.
			shadowOf(Looper.getMainLooper()).idle();
		}
		return calls;
	}

	@Test
	public void aStoredVenueThatIsCurrentIsNotDownloadedAgain() throws Exception {
		PIMapVenue venue = new PIMapVenue(RuntimeEnvironment.getApplication(), HARBOR_POINT);
		// The first run downloads and stores the venue; its calls are not checked.
		update(venue);
		// the stored version is current: nothing is downloaded again
		assertEquals(List.of("ready"), update(venue));
	}

	@Test
	public void failureWhenTheHostHasNoSuchVenue() throws Exception {
		PIMapVenue venue = new PIMapVenue(RuntimeEnvironment.getApplication(), "0123456789abcdef0123456789abcdef");
		List<String> calls = update(venue);
		// A single call means the failure comes before any size or progress callback.
		assertEquals(1, calls.size());
		assertTrue(calls.get(0), calls.get(0).startsWith("failed") && calls.get(0).contains("404"));
		assertNull(venue.getVenueName());
	}
}
