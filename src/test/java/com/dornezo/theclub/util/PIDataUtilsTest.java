package com.dornezo.theclub.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dornezo.theclub.TheClubApplication;
import com.torreria.android.api.PIMapVenue;
import com.torreria.android.api.dao.PIMapPlaceDataCursor;
import com.torreria.android.api.dao.PIMapServiceDataCursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PIDataUtilsTest {
	private static final String BOOKS = "b1000000000000000000000000000103";
	private static final String ROASTERS = "b1000000000000000000000000000104";
	private boolean mReady;

	@Test
	public void looksUpPlacesZonesAndPromotionsOfTheCurrentVenue() throws Exception {
		standin.StandInServer.start();
		PIMapVenue venue = TheClubApplication.loadVenue("5d0c9f1046d011df83e6f8477a8f5f2c");
		venue.checkForUpdates(new PIMapVenue.PIVenueDownloadObserver() {
			@Override
			public void fileReady() {
				mReady = true;
			}
		});
		for (long end = System.currentTimeMillis() + 20000; !mReady && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}

		assertEquals("Chapter & Verse Books", PIDataUtils.getPlaceName(venue, BOOKS));
		assertEquals(103L, PIDataUtils.getPlaceId(venue, BOOKS));
		assertNull(PIDataUtils.getPlaceName(venue, "no-such-place"));
		assertEquals(-1L, PIDataUtils.getPlaceId(venue, "no-such-place"));

		// a list's own cursor is moved to the place; without one, a new cursor is opened on it
		PIMapPlaceDataCursor directory = venue.getAllMapPlaces();
		assertSame(directory, PIDataUtils.getPIMapPlaceDataCursorForPlace(venue, directory, 103L));
		assertEquals(BOOKS, directory.getUUID());
		PIMapPlaceDataCursor parking = PIDataUtils.getPIMapPlaceDataCursorForPlace(venue, directory, 160L);
		assertEquals("North Parking Deck", parking.getName());
		assertEquals(BOOKS, directory.getUUID());
		assertNull(PIDataUtils.getPIMapPlaceDataCursorForPlace(venue, null, 999L));
		assertEquals("Level 1", PIDataUtils.getZoneName(venue, directory.getZoneId()));

		PIMapServiceDataCursor food = PIDataUtils.getPIMapServiceDataCursorForService(venue, null, ROASTERS);
		assertEquals("Harbor Roasters", food.getName());
		assertEquals("Winter boots 30% off", PIDataUtils.getPromoName(venue, 1L));
		assertEquals("Stride Shoes", PIDataUtils.getMapItem(venue, 1L).getTitle());
	}
}
