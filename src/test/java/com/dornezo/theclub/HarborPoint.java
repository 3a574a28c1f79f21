package com.dornezo.theclub;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.torreria.android.api.PIMapVenue;
import com.torreria.android.piwebservices.service.DealsService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** For the venue screens' tests: helper 6's sample mall Harbor Point, downloaded and made the current venue. */
public final class HarborPoint {
	public static final String UUID = "5d0c9f1046d011df83e6f8477a8f5f2c";

	private HarborPoint() {
	}

	/** Downloads Harbor Point from the stand-in content host (as the finder does) and makes it current. */
	public static PIMapVenue enter() throws Exception {
		standin.StandInServer.start();
		PIMapVenue venue = TheClubApplication.loadVenue(UUID);
		final boolean[] ready = new boolean[1];
		venue.checkForUpdates(new PIMapVenue.PIVenueDownloadObserver() {
			@Override public void fileReady() { ready[0] = true; }
		});
		waitFor(() -> ready[0]);
		venue.unRegisterPIVenueDownloadObserver();
		return venue;
	}

	/** Idles the main looper (running any DealsService that was started) until done holds, for at most 20 s. */
	public static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
				if (DealsService.class.getName().equals(i.getComponent().getClassName())) {
					Robolectric.buildIntentService(DealsService.class, i).handleIntent();
				}
			}
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
