/*
 * Drives VenueMapActivity under Robolectric, after HarborPoint.enter has run before each test.
 * Each test opens the map with an intent, waits until the activity has filled its list of place
 * UUIDs having deals, and then acts on the map through clicks, taps and private fields read by
 * reflection. tapPlace finds a place on the shown level and sends a touch at its pixel position.
 * popup and details read the popup that follows and the details intent it starts. settle runs
 * after zone changes and panel closings, so marker refreshes finish before optionMarkers counts
 * the overlays.
 */
package com.dornezo.theclub;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dornezo.theclub.util.FavoriteHelper;
import com.torreria.android.api.maps.PIMapLocation;
import com.torreria.android.api.maps.PIMapOverlay;
import com.torreria.android.api.maps.PIMapOverlayItem;
import com.torreria.android.api.maps.PIMapView;
import com.torreria.android.api.maps.PointInsideMapOverlay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VenueMapTest {
	/**
	 * Prefix of the place UUIDs used below: a place's UUID is this prefix followed by three
	 * digits, such as P + "101" for Stride Shoes.
	 */
	static final String P = "b1000000000000000000000000000";

	@Before
	public void enter() throws Exception {
		HarborPoint.enter();
	}

	static ActivityController<VenueMapActivity> open(Intent intent) {
		ActivityController<VenueMapActivity> c = Robolectric.buildActivity(VenueMapActivity.class, intent).setup();
		// Waits until the deals field is filled, because sales markers depend on it: the second
		// test sees 4 markers before the deals and 8 after.
		HarborPoint.waitFor(() -> ReflectionHelpers.getField(c.get(), "mAllPlaceUUIDsHavingDeals") != null);
		return c;
	}

	static PIMapView map(VenueMapActivity activity) {
		return activity.findViewById(R.id.pimap_view);
	}

	/** Taps the map on the named place of the shown level. */
	static void tapPlace(VenueMapActivity activity, String name) {
		tapPlace(activity, name, 0);
	}

	/** Taps dy pixels below the named place (a marker stands above its place). */
	static void tapPlace(VenueMapActivity activity, String name, int dy) {
		PIMapView map = map(activity);
		PIMapLocation at = null;
		for (PIMapOverlayItem item : map.getAllPlacesForZone()) {
			// Keeps the location of the last item whose title matches; when no title matches, at
			// stays null.
			at = name.equals(item.getTitle()) ? item.getLocation() : at;
		}
		// Converts the place's map location to screen pixels through the map's toPixels method,
		// called by reflection.
		Point pt = ReflectionHelpers.callInstanceMethod(map, "toPixels",
				ClassParameter.from(PIMapLocation.class, at), ClassParameter.from(Point.class, null));
		long t = SystemClock.uptimeMillis();
		// A down and an up 50 ms apart at the same point make a tap; dy moves both points, so dy =
		// -3 taps three pixels above the place.
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, pt.x, pt.y + dy, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, pt.x, pt.y + dy, 0));
	}

	/** The popup's title, or null when no popup is shown. */
	static String popup(VenueMapActivity activity) {
		// The title view is looked up inside the map view only, so a title elsewhere on the screen
		// is not taken for a popup.
		TextView title = map(activity).findViewById(android.R.id.title);
		return title == null ? null : title.getText().toString();
	}

	/** Opens the shown popup's place details and gives the intent the map starts. */
	static Intent details(ActivityController<VenueMapActivity> c) {
		map(c.get()).findViewById(R.id.btn_show_detail).performClick();
		// peek waits without consuming; getNextStartedActivity then removes the intent, so later
		// checks see only later starts.
		HarborPoint.waitFor(() -> shadowOf(c.get()).peekNextStartedActivity() != null);
		Intent detail = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(VenueDetailActivity.class.getName(), detail.getComponent().getClassName());
		// Pausing and resuming puts the map through the pause and resume it gets around the
		// details screen, so later taps act on a resumed map.
		c.pause().resume();
		return detail;
	}

	/** Lets the marker refresh started by a zone change or the options panel finish. */
	static void settle() {
		int[] polls = new int[1];
		// The condition turns true only on its eleventh call, so waitFor must poll it at least
		// eleven times, which gives posted marker work that long to run.
		HarborPoint.waitFor(() -> ++polls[0] > 10);
	}

	@Test
	public void floorsAndOptionMarkersKeptAsSettings() {
		ActivityController<VenueMapActivity> c = open(new Intent());
		VenueMapActivity map = c.get();
		TextView level = map.findViewById(R.id.level_indicator);
		assertEquals("Level 1", level.getText().toString());
		// The map starts on Level 1 with down disabled; one step up reaches Level 2, where up is
		// disabled, so the venue has just these two levels.
		assertFalse(map.findViewById(R.id.zone_change_down).isEnabled());
		map.findViewById(R.id.zone_change_up).performClick();
		assertEquals("Level 2", level.getText().toString());
		assertFalse(map.findViewById(R.id.zone_change_up).isEnabled());
		map.findViewById(R.id.zone_change_down).performClick();
		assertEquals("Level 1", level.getText().toString());
		settle();

		// The right title-bar button opens the options panel and closes it again.
		View peel = map.findViewById(R.id.titlebar_right_button);
		peel.performClick();
		assertEquals(View.VISIBLE, map.findViewById(R.id.options).getVisibility());
		// Clicks each of the five option boxes once, turning every option on from its unset state.
		for (int id : new int[] { R.id.restaurants_on, R.id.atms_on, R.id.restrooms_on, R.id.elevators_on, R.id.sales_on }) {
			map.findViewById(id).performClick();
		}
		// each closing of the panel refreshes the markers
		for (int i = 0; i < 2; i++) {
			// The first pass closes the panel left open above; the second opens it again before
			// closing it, so the markers are refreshed twice.
			if (i > 0) {
				peel.performClick();
			}
			peel.performClick();
			List<PIMapOverlay> overlays = map(map).getOverlays();
			settle();
			// A set drops repeated overlays, so equal sizes mean no refresh added an overlay a
			// second time.
			assertEquals(new HashSet<>(overlays).size(), overlays.size());
		}
		// Level 1: a restaurant, an ATM, restrooms, an elevator and four places with deals
		assertEquals(8, optionMarkers(map));
		// Taps three pixels above the ATM place, where its marker stands.
		tapPlace(map, "ATM", -3);
		assertEquals("ATM", popup(map));
		// Options are saved as stored booleans named Map<Option>On, and a freshly built map reads
		// them back, so its elevators box is checked.
		assertTrue(TheClubApplication.getStoredBooleanValue("MapSalesOn", false));
		VenueMapActivity again = Robolectric.buildActivity(VenueMapActivity.class).setup().get();
		assertTrue(((android.widget.CheckBox) again.findViewById(R.id.elevators_on)).isChecked());
	}

	/** The markers of the option overlays on the map, each overlay shown at most once. */
	static int optionMarkers(VenueMapActivity activity) {
		List<PIMapOverlay> overlays = map(activity).getOverlays();
		int markers = 0;
		for (String option : new String[] { "Restaurants", "ATMs", "Restrooms", "Elevators", "Sales" }) {
			// Reads each option's private overlay field by name, such as mServiceOverlayATMs.
			PointInsideMapOverlay overlay = ReflectionHelpers.getField(activity, "mServiceOverlay" + option);
			// indexOf equals lastIndexOf only when the overlay is absent (both give -1) or is
			// present exactly once; the option name is the failure message.
			assertEquals(option, overlays.indexOf(overlay), overlays.lastIndexOf(overlay));
			// Only overlays that are on the map add their marker count.
			markers += overlays.contains(overlay) ? overlay.size() : 0;
		}
		return markers;
	}

	@Test
	public void savedOptionMarkersShownOnceWhenTheMapOpens() throws Exception {
		for (String option : new String[] { "Restaurants", "ATMs", "Restrooms", "Elevators", "Sales" }) {
			// Stores every option as on before any map exists, so the map must show these markers
			// as it opens.
			TheClubApplication.setStoredValue("Map" + option + "On", true);
		}
		// before the deals arrive (the deals service is not run yet)
		VenueMapActivity home = Robolectric.buildActivity(VenueMapActivity.class).setup().get();
		// Ten rounds of running the main looper with 50 ms pauses let the opening work finish
		// without waiting for the deals field.
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// Four markers before the deals arrive: the restaurant, the ATM, the restrooms and the
		// elevator, with no sales markers yet.
		assertEquals(4, optionMarkers(home));
		HarborPoint.waitFor(() -> ReflectionHelpers.getField(home, "mAllPlaceUUIDsHavingDeals") != null);
		settle();
		// Level 1: a restaurant, an ATM, restrooms, an elevator and four places with deals
		assertEquals(8, optionMarkers(home));
		// a Level 2 place and its parking on Level 1: two zone changes while resuming
		ActivityController<VenueMapActivity> parking = open(new Intent().putExtra("place_uuid", P + "105").putExtra("closest_parking", P + "160"));
		settle();
		// The popup ends on the parking place and the count stays 8, so neither zone change added
		// an overlay twice.
		assertEquals("North Parking Deck", popup(parking.get()));
		assertEquals(8, optionMarkers(parking.get()));
	}

	@Test
	public void popupFavouriteAndPlaceDetailsWithItsDeals() {
		ActivityController<VenueMapActivity> c = open(new Intent());
		tapPlace(c.get(), "Stride Shoes");
		assertEquals("Stride Shoes", popup(c.get()));
		// Adding the shown place to favourites is reported with a toast that names the place.
		map(c.get()).findViewById(R.id.btn_addfavorite).performClick();
		assertEquals("Stride Shoes added to Favorites", ShadowToast.getTextOfLatestToast());
		c.pause();
		// Stride Shoes is stored under UUID P + "101" among the favourites of the HarborPoint.UUID
		// venue, read here while the map is paused.
		assertTrue(FavoriteHelper.isFavorite(FavoriteHelper.readFavorites(c.get(), HarborPoint.UUID), P + "101"));
		c.resume();

		Intent detail = details(c);
		assertEquals(P + "101", detail.getStringExtra("place_uuid"));
		// For this shop the sales bundle holds one string list under sale_info0; index 1 holds the
		// deal text and index 4 the place name.
		Bundle sales = detail.getBundleExtra("sale_bundle");
		assertEquals(1, sales.size());
		assertEquals("Winter boots 30% off", sales.getStringArrayList("sale_info0").get(1));
		assertEquals("Stride Shoes", sales.getStringArrayList("sale_info0").get(4));
		// A shop gets an empty events bundle and no theatre flag.
		assertEquals(0, detail.getBundleExtra("event_bundle").size());
		assertFalse(detail.hasExtra("place_is_theater"));
	}

	@Test
	public void theatreDetailsCarryMovieTimesOrOpenWithoutThem() {
		ActivityController<VenueMapActivity> c = open(new Intent());
		// Harbor Cinema 8 is on Level 2, so the map moves up before the tap.
		c.get().findViewById(R.id.zone_change_up).performClick();
		tapPlace(c.get(), "Harbor Cinema 8");
		Intent detail = details(c);
		assertTrue(detail.getBooleanExtra("place_is_theater", false));
		// For a theatre the map fetches movie data before starting the details, and the intent
		// carries that response text.
		assertTrue(detail.getStringExtra("theatre_response").contains("Harbor Cinema 8"));

		// the services host cannot be reached: the details open without movie times
		ProxySelector direct = ProxySelector.getDefault();
		// The default selector is shared by the whole JVM, so it is swapped only around the tap
		// and restored in finally, even when details fails.
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				// Only requests to the services host go through an HTTP proxy whose address comes
				// from a system property; every other request goes direct.
				return List.of("services.example".equals(uri.getHost())
						? new Proxy(Proxy.Type.HTTP, new InetSocketAddress(System.getProperty("standin.address"), 9)) : Proxy.NO_PROXY);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
			}
		});
		try {
			tapPlace(c.get(), "Harbor Cinema 8");
			detail = details(c);
		} finally {
			ProxySelector.setDefault(direct);
		}
		// The details still open, and a toast reports that the movie times failed to load.
		assertEquals("Movie times could not be loaded.  Please check your internet connection.", ShadowToast.getTextOfLatestToast());
		VenueDetailActivity screen = Robolectric.buildActivity(VenueDetailActivity.class, detail).setup().get();
		// A details screen built from that intent hides its movies box.
		assertEquals(View.GONE, screen.findViewById(R.id.movies_box).getVisibility());
	}

	@Test
	public void aPlaceOpenedFromAnotherScreen() {
		// Opening the map with a Level 2 place switches it to that level and shows that place's
		// popup.
		Intent intent = new Intent().putExtra("place_uuid", P + "105").putExtra("place_id", 105L);
		ActivityController<VenueMapActivity> c = open(intent);
		assertEquals("Level 2", ((TextView) c.get().findViewById(R.id.level_indicator)).getText().toString());
		assertEquals("Copper Kettle Grill", popup(c.get()));
		// a place on the level the map opens on, as the directory opens it
		ActivityController<VenueMapActivity> first = open(new Intent().putExtra("place_uuid", P + "104").putExtra("place_id", 104L));
		// settle lets the popup for a place on the opening level appear before it is read.
		settle();
		assertEquals("Harbor Roasters", popup(first.get()));

		// An unknown UUID still opens the map, and the failure is reported by a toast.
		open(new Intent().putExtra("place_uuid", P + "999"));
		assertEquals("Place not found", ShadowToast.getTextOfLatestToast());
	}
}
