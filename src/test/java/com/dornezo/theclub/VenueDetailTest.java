/*
 * Tests the place detail screen, VenueDetailActivity, opened as the venue map opens it. fromMap()
 * uses VenueMapTest to open the map, optionally go up a level, tap a place, and build the detail
 * screen from the intent that the tap produces. click() waits for each started intent, and the
 * tests follow those intents into promos, the map and parking. They check the dial intent, the
 * favourite toggle through the options menu, and the touchstream record it writes, read by
 * lastRecord(), which SettingsTest also uses. The theatre tests compare the movie list with the
 * JSON passed in the intent, including a reply with no screenings.
 */
package com.dornezo.theclub;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.dornezo.theclub.touchstream.PI;
import com.dornezo.theclub.touchstream.PIProvider;
import com.dornezo.theclub.util.FavoriteHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VenueDetailTest {
	/**
	 * Shares VenueMapTest's place id prefix, so the ids asserted here match the places that the
	 * map tests use.
	 */
	private static final String P = VenueMapTest.P;

	/**
	 * The map and detail screens need Harbor Point downloaded and current, so each test enters it
	 * first.
	 */
	@Before
	public void enter() throws Exception {
		HarborPoint.enter();
	}

	/** The detail screen as the map opens it for the named place (upstairs: on Level 2). */
	private static ActivityController<VenueDetailActivity> fromMap(String name, boolean upstairs) {
		ActivityController<VenueMapActivity> map = VenueMapTest.open(new Intent());
		if (upstairs) {
			map.get().findViewById(R.id.zone_change_up).performClick();
		}
		VenueMapTest.tapPlace(map.get(), name);
		return Robolectric.buildActivity(VenueDetailActivity.class, VenueMapTest.details(map)).setup();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Clicks the view and gives the activity the screen then starts, once it has. */
	private static Intent click(Activity activity, View view) {
		view.performClick();
		HarborPoint.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The session's last touchstream record: place, venue id and type. */
	static String lastRecord(Context context) {
		try (Cursor record = PI.getTouchStreamData(context, PIProvider.getSessionId())) {
			record.moveToLast();
			return record.getString(2) + " " + record.getString(3) + " " + record.getInt(4);
		}
	}

	@Test
	public void callSaleToPromoParkingToMapAndFavourite() {
		ActivityController<VenueDetailActivity> c = fromMap("Stride Shoes", false);
		VenueDetailActivity detail = c.get();
		assertEquals("Stride Shoes", text(detail, R.id.title));
		assertEquals("Shoes", text(detail, R.id.subtitle));
		// The phone box starts a dial intent rather than calling directly.
		Intent dial = click(detail, detail.findViewById(R.id.phonebox));
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:(503) 555-0111", dial.getData().toString());

		LinearLayout sales = detail.findViewById(R.id.new_salesbox);
		assertEquals(View.GONE, detail.findViewById(R.id.new_eventsbox).getVisibility());
		assertEquals(1, sales.getChildCount());
		// The single sale shows its month on the left and its day range as "10-31"; the promo
		// screen shows the same dates as "Dec 10 - Dec 31".
		assertEquals("Dec", ((TextView) sales.getChildAt(0).findViewById(R.id.left_month)).getText().toString());
		assertEquals("10-31", ((TextView) sales.getChildAt(0).findViewById(R.id.date_range)).getText().toString());
		Intent promoIntent = click(detail, sales.getChildAt(0));
		// The sale row passes its image to the promo screen in a bundle extra.
		assertNotNull(promoIntent.getBundleExtra("image_byte_array_bundle"));
		PromoDetailActivity promo = Robolectric.buildActivity(PromoDetailActivity.class, promoIntent).setup().get();
		assertEquals("Winter boots 30% off", text(promo, R.id.title));
		assertEquals("Dec 10 - Dec 31", text(promo, R.id.dates));
		assertEquals("Stride Shoes", text(promo, R.id.map));
		// The promo's map box sends the place id to the map and finishes the promo.
		Intent map = click(promo, promo.findViewById(R.id.mapbox));
		assertEquals(P + "101", map.getStringExtra("place_uuid"));
		assertTrue(promo.isFinishing());

		// closest parking, shown on the map
		Intent parking = click(detail, detail.findViewById(R.id.parkingbox));
		// The parking box passes the closest parking id, and the map opened with it shows that
		// deck in its popup.
		assertEquals(P + "160", parking.getStringExtra("closest_parking"));
		assertEquals("North Parking Deck", VenueMapTest.popup(VenueMapTest.open(parking).get()));

		// A PopupMenu provides a real Menu to fill. The favourite item toggles its own title and
		// writes an ADD_FAVORITE_STORE record.
		Menu menu = new PopupMenu(detail, null).getMenu();
		detail.onCreateOptionsMenu(menu);
		assertEquals("Add Favorite", menu.findItem(R.id.favoritessMenuItem).getTitle());
		menu.performIdentifierAction(R.id.favoritessMenuItem, 0);
		assertEquals("Stride Shoes added to Favorites", ShadowToast.getTextOfLatestToast());
		assertEquals("Remove Favorite", menu.findItem(R.id.favoritessMenuItem).getTitle());
		assertEquals(P + "101 " + TheClubApplication.getCurrentVenue().getVenueId() + " " + PI.TouchstreamType.ADD_FAVORITE_STORE.ordinal(), lastRecord(detail));
		// The favourite is checked in storage only after pause().
		c.pause();
		assertTrue(FavoriteHelper.isFavorite(FavoriteHelper.readFavorites(detail, HarborPoint.UUID), P + "101"));
	}

	@Test
	public void eventsOfAPlaceToPromoDetail() {
		// A place with events hides sales and lists two events; the second one opens a promo with
		// the same title and place.
		VenueDetailActivity detail = fromMap("Fountain Stage", false).get();
		LinearLayout events = detail.findViewById(R.id.new_eventsbox);
		assertEquals(2, events.getChildCount());
		PromoDetailActivity promo = Robolectric.buildActivity(PromoDetailActivity.class, click(detail, events.getChildAt(1))).setup().get();
		assertEquals(((TextView) events.getChildAt(1).findViewById(R.id.title)).getText().toString(), text(promo, R.id.title));
		assertEquals("Fountain Stage", text(promo, R.id.map));
	}

	@Test
	public void theatreMovieTimesByDay() throws Exception {
		// The cinema is on Level 2, hence upstairs.
		VenueDetailActivity detail = fromMap("Harbor Cinema 8", true).get();
		// The day keys from the intent's theatre reply are sorted, and the screen is expected to
		// show the days in that sorted order.
		JSONObject days = new JSONObject(detail.getIntent().getStringExtra("theatre_response"))
				.getJSONObject("theater").getJSONObject("screenings");
		List<String> keys = new ArrayList<>();
		days.keys().forEachRemaining(keys::add);
		Collections.sort(keys);
		LinearLayout movies = detail.findViewById(R.id.movies_box);
		// Child 0 is the date bar, so more than one child means the movies have been added.
		HarborPoint.waitFor(() -> movies.getChildCount() > 1);
		// Checks days 0 and 1, pressing next after each. The back press after the loop returns
		// from day 2 to day 1.
		for (int day = 0; day < 2; day++) {
			// child 0 is the date bar
			assertEquals(days.getJSONArray(keys.get(day)).length(), movies.getChildCount() - 1);
			assertEquals(days.getJSONArray(keys.get(day)).getJSONObject(0).getString("title"),
					((TextView) movies.getChildAt(1).findViewById(R.id.title)).getText().toString());
			detail.findViewById(R.id.movies_nextbutton).performClick();
		}
		detail.findViewById(R.id.movies_backbutton).performClick();
		assertEquals(days.getJSONArray(keys.get(1)).length(), movies.getChildCount() - 1);
		LinearLayout times = movies.getChildAt(1).findViewById(R.id.movietimes1);
		assertEquals("11:00am", ((TextView) times.getChildAt(0).findViewById(R.id.title)).getText().toString());
		// The first showtime keeps its am suffix and the second has none, as the screen formats
		// them.
		assertEquals("12:30", ((TextView) times.getChildAt(1).findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void aTheatreWithNoScreenings() throws Exception {
		// Reuses the intent from a real map tap, with its screenings replaced by an empty object,
		// and builds a new detail screen from it.
		Intent intent = fromMap("Harbor Cinema 8", true).get().getIntent();
		JSONObject reply = new JSONObject(intent.getStringExtra("theatre_response"));
		reply.getJSONObject("theater").put("screenings", new JSONObject());
		intent.putExtra("theatre_response", reply.toString());
		VenueDetailActivity detail = Robolectric.buildActivity(VenueDetailActivity.class, intent).setup().get();
		assertEquals("Harbor Cinema 8", text(detail, R.id.title));
		// With nothing to list, the private progress dialog, read through reflection, must not be
		// left showing.
		assertFalse(((ProgressDialog) ReflectionHelpers.getField(detail, "mProgressDialog")).isShowing());
	}
}
