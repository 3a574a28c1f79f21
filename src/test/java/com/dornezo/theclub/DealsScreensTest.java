/*
 * Robolectric tests of the sales and events list screens and the promo detail screen they lead to.
 * rows() renders each adapter row and joins its text views, and tap() clicks a row and builds the
 * PromoDetailActivity from the intent that the click started. The sales test goes on from the
 * detail screen to the map intent, and the events test checks the dates and place the detail
 * screen shows.
 */
package com.dornezo.theclub;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ListActivity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DealsScreensTest {
	@Before
	public void enter() throws Exception {
		// Runs before each test, so every screen below starts from the same HarborPoint state.
		HarborPoint.enter();
	}

	/** The list once the deals are loaded, each row as "title @ place month-month day-day". */
	private static List<String> rows(ListActivity screen) {
		ListView list = screen.getListView();
		// Reading getCount() before the adapter is set would throw, so this waits until the list
		// has an adapter.
		HarborPoint.waitFor(() -> list.getAdapter() != null);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			StringBuilder text = new StringBuilder();
			// The five views are read in this fixed order and joined with single spaces, which
			// gives strings such as "Holiday blend half price @ Harbor Roasters Dec Dec 15-22".
			for (int id : new int[] { R.id.title, R.id.subtitle, R.id.left_month, R.id.right_month, R.id.date_range }) {
				// A space is added only once text already holds something, so the row has no
				// leading space.
				text.append(text.length() > 0 ? " " : "").append(((TextView) row.findViewById(id)).getText());
			}
			rows.add(text.toString());
		}
		return rows;
	}

	/** Taps the row and gives the promo detail screen it opens. */
	private static PromoDetailActivity tap(ListActivity screen, int position) {
		ListView list = screen.getListView();
		// Passes the adapter's own item id, as a real tap would, so a screen that looks the deal
		// up by id gets the right one.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
		HarborPoint.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent promo = shadowOf(screen).getNextStartedActivity();
		// The detail screen is built from this intent, so the image bundle has to be in it before
		// setup runs.
		assertNotNull(promo.getBundleExtra("image_byte_array_bundle"));
		return Robolectric.buildActivity(PromoDetailActivity.class, promo).setup().get();
	}

	@Test
	public void salesToPromoDetailAndOnToTheMap() {
		VenueSalesActivity sales = Robolectric.buildActivity(VenueSalesActivity.class).setup().get();
		assertEquals(List.of("Holiday blend half price @ Harbor Roasters Dec Dec 15-22",
				"Winter boots 30% off @ Stride Shoes Dec Dec 10-31",
				"Buy two books, get one free @ Chapter & Verse Books Dec Jan 1-15"), rows(sales));
		PromoDetailActivity promo = tap(sales, 0);
		assertEquals("Holiday blend half price", ((TextView) promo.findViewById(R.id.title)).getText().toString());
		assertEquals("Half price on every bag of the holiday blend.", ((TextView) promo.findViewById(R.id.info)).getText().toString());
		// The map box starts VenueMapActivity for the deal's place and finishes the detail screen,
		// so going back does not return to it.
		promo.findViewById(R.id.mapbox).performClick();
		Intent map = shadowOf(promo).getNextStartedActivity();
		assertEquals(VenueMapActivity.class.getName(), map.getComponent().getClassName());
		// The place UUID is VenueMapTest.P with the place number appended, and that number is also
		// sent as the long place_id.
		assertEquals(VenueMapTest.P + "104", map.getStringExtra("place_uuid"));
		assertEquals(104L, map.getLongExtra("place_id", 0));
		assertTrue(promo.isFinishing());
	}

	@Test
	public void eventsToPromoDetail() {
		VenueEventsActivity events = Robolectric.buildActivity(VenueEventsActivity.class).setup().get();
		List<String> rows = rows(events);
		// Only the count and one row's presence are checked, so the test does not depend on the
		// order of the events.
		assertEquals(2, rows.size());
		assertTrue(rows.toString(), rows.contains("Photos with Santa @ Fountain Stage Dec Dec 5-24"));
		// The row is looked up by its text rather than by a fixed position, because the order of
		// the two events is not asserted.
		PromoDetailActivity promo = tap(events, rows.indexOf("Photos with Santa @ Fountain Stage Dec Dec 5-24"));
		assertEquals("Dec 5 - Dec 24", ((TextView) promo.findViewById(R.id.dates)).getText().toString());
		assertEquals("Fountain Stage", ((TextView) promo.findViewById(R.id.map)).getText().toString());
	}
}
