package com.torreria.android.api;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.torreria.android.api.dao.PIMapVenueSummaryDataCursor;

@RunWith(RobolectricTestRunner.class)
public class PIMapReferenceTest {

	@Test
	public void listsAndFindsTheHostsVenues() throws Exception {
		standin.StandInServer.start();
		PIMapReference reference = new PIMapReference(RuntimeEnvironment.getApplication());
		PIMapVenueSummaryDataCursor venues = reference.getVenues();
		assertEquals(2, venues.getCount());
		assertEquals("Harbor Point Mall", venues.getVenueName());
		assertEquals("Portland, OR", venues.getFormattedCityState());
		PIMapVenueSummaryDataCursor found = reference.getVenueSearchForName("lake");
		assertEquals(1, found.getCount());
		assertEquals("7e41b2a046d011df83e6f8477a8f5f2c", found.getVenueUUID());
		assertEquals("(608) 555-0142", reference.getVenueForUUID(found.getVenueUUID()).getPhoneNumber());
		assertNull(reference.getVenueForUUID("0123456789abcdef0123456789abcdef"));
	}
}
