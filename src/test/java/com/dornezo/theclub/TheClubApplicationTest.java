/*
 * Checks that the Play-a-Day result and the current venue survive a process restart. restarted()
 * attaches a new TheClubApplication to the running app's base context and calls onCreate, so it
 * reads the files the first instance wrote. The test then compares the data it reads back and
 * clears the result to check that null is also kept.
 */
package com.dornezo.theclub;

import static org.junit.Assert.*;

import android.content.Context;

import com.dornezo.theclub.util.PlayADayData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class TheClubApplicationTest {
	/** A new Application object over the same app files, as after the process restarts. */
	private static TheClubApplication restarted() {
		// Creating the object and attaching the existing base context through reflection, since
		// the method is protected, gives a second instance over the same storage.
		TheClubApplication app = new TheClubApplication();
		ReflectionHelpers.callInstanceMethod(app, "attachBaseContext",
				ClassParameter.from(Context.class, RuntimeEnvironment.getApplication().getBaseContext()));
		app.onCreate();
		return app;
	}

	@Test
	public void playADayResultAndCurrentVenueAreKeptAcrossARestart() {
		PlayADayData data = new PlayADayData();
		data.setDate(new Date(1317200000000L));
		data.setValid(true);
		data.setWon(true);
		data.setImageUrl("https://services.example/images/ticket.png");
		TheClubApplication.getInstance().setPlayADayData(data);
		TheClubApplication.loadVenue("venue-2");

		PlayADayData kept = restarted().getPlayADayData();
		// After onCreate, getInstance is expected to return the new object, not the Robolectric
		// application.
		assertNotSame(RuntimeEnvironment.getApplication(), TheClubApplication.getInstance());
		assertEquals("venue-2", TheClubApplication.getCurrentVenue().getVenueUUID());
		assertEquals(new Date(1317200000000L), kept.getDate());
		assertTrue(kept.isValid() && kept.isWon());
		assertEquals("https://services.example/images/ticket.png", kept.getImageUrl());

		// Setting null is also kept, so the restarted instance reads back no data.
		TheClubApplication.getInstance().setPlayADayData(null);
		assertNull(restarted().getPlayADayData());
	}
}
