/*
 * Tests that closing an analytics session sends its records away and then deletes them. A
 * simulated GPS fix gives the record its location, and one touchstream record is added under the
 * current session. Resetting the session starts AnalyticsService for the closed session. The
 * service runs synchronously, and then the uploaded text and the remaining rows are checked.
 */
package com.dornezo.theclub.touchstream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;

import standin.StandInServer;
import standin.TouchstreamHandler;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsServiceTest {

	@Test
	public void aClosedSessionIsUploadedThenDeleted() throws Exception {
		StandInServer.start();
		Application app = RuntimeEnvironment.getApplication();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(40.5);
		fix.setLongitude(-74.25);
		fix.setTime(System.currentTimeMillis());
		// The fix is fed to the shadow location manager, so the record takes its latitude and
		// longitude.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

		PIProvider.resetSessionId();
		long session = PIProvider.getSessionId();
		// the session id as venue id marks this run's records at the stand-in
		PI.addTouchStreamData(app, session, "", session, System.currentTimeMillis(), PI.TouchstreamType.SHOW_EVENTS);
		// Resetting closes the session, which starts the upload service for the old id.
		PIProvider.resetSessionId();
		long next = PIProvider.getSessionId();

		Intent upload = shadowOf(app).getNextStartedService();
		assertEquals(session, upload.getLongExtra("session_id", 0));
		// handleIntent runs the service's work on this thread, so the upload has finished when it
		// returns.
		Robolectric.buildIntentService(AnalyticsService.class, upload).handleIntent();

		String stored = Files.readString(TouchstreamHandler.store());
		assertTrue(stored, stored.contains("show_for_venue_id=" + session + ",show=Events,loc_lat=40.5,loc_lon=-74.25,"));
		try (Cursor rows = PI.getTouchStreamData(app, session)) {
			assertEquals(0, rows.getCount());
		}
		// The new session's single row is still there, so the deletion touched only the closed
		// session.
		try (Cursor rows = PI.getTouchStreamData(app, next)) {
			assertEquals(1, rows.getCount());
		}
	}
}
