/*
 * Drives the mall finder, GoogleMapActivity, under Robolectric against content from
 * standin.StandInServer, which every test starts first. finder() builds the activity and polls
 * through HarborPoint.waitFor, which also idles the looper and runs started DealsService intents,
 * until the list has an adapter and the map's GoogleMapOverlay holds two pins. The tests then read
 * rows, search, tap a pin, toggle location tracking, or check that a previously loaded venue is
 * reopened. search() and entered() poll the same way, so each returns only once the asynchronous
 * work it triggered is visible.
 */
package com.dornezo.theclub;

import static com.dornezo.theclub.HarborPoint.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dornezo.theclub.widget.GoogleMapOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Fixes the screen at 480 by 800 dp, so the layout and the map projection that the touch
 * coordinates come from are the same on every run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class MallFinderTest {
	/**
	 * The second sample mall's UUID. It keys Lakeview Commons' pin in the overlay, and the venue
	 * home intent must carry it as venue_uuid after the mall is entered.
	 */
	private static final String LAKEVIEW = "7e41b2a046d011df83e6f8477a8f5f2c";

	@Before
	public void server() throws Exception {
		// Each test needs the server running before the finder asks it for malls.
		standin.StandInServer.start();
	}

	/** The finder once its malls are loaded. */
	static GoogleMapActivity finder() {
		// setup() takes the activity through create, start and resume, so the one-second rescan
		// noted below is already scheduled when polling begins.
		GoogleMapActivity finder = Robolectric.buildActivity(GoogleMapActivity.class).setup().get();
		ListView list = finder.findViewById(android.R.id.list);
		// the clock moves too: the finder rescans the visible area one second after resuming
		waitFor(() -> idled(100) && list.getAdapter() != null && pins(finder) != null && pins(finder).size() == 2);
		return finder;
	}

	/**
	 * Moves the main looper's clock forward by millis and runs whatever became due, then returns
	 * true so it can be chained with && inside a waitFor condition. In finder() each poll advances
	 * 100 ms, so the one-second rescan fires after about ten polls.
	 */
	static boolean idled(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		return true;
	}

	/**
	 * Returns the first GoogleMapOverlay on the map, or null before the malls are drawn; finder()
	 * checks for null before calling size().
	 */
	private static GoogleMapOverlay pins(GoogleMapActivity finder) {
		for (Overlay o : ((MapView) finder.findViewById(R.id.mapview)).getOverlays()) {
			if (o instanceof GoogleMapOverlay) {
				return (GoogleMapOverlay) o;
			}
		}
		return null;
	}

	/**
	 * Inflates each adapter row fresh, with a null convertView, and joins its title and subtitle
	 * with a bar, e.g. "Lakeview Commons|Madison, WI".
	 */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.title)).getText() + "|" + ((TextView) row.findViewById(R.id.subtitle)).getText());
		}
		return rows;
	}

	/**
	 * Sets the search text, advances the clock one second so delayed work can run, then waits
	 * until the list shows exactly the given number of rows. A count that never matches fails with
	 * "timed out" after 20 s.
	 */
	private static void search(GoogleMapActivity finder, String text, int rows) {
		((EditText) finder.findViewById(R.id.titlebar_edit)).setText(text);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ListView list = finder.findViewById(android.R.id.list);
		waitFor(() -> list.getAdapter().getCount() == rows);
	}

	/** Waits until the finder starts the venue home, and gives its intent. */
	static Intent entered(GoogleMapActivity finder) {
		// A one-element array lets the lambda pass the intent out. getNextStartedActivity removes
		// each intent it returns, so the first non-null one is kept.
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(finder).getNextStartedActivity()) != null);
		assertEquals(VenueOverviewActivity.class.getName(), started[0].getComponent().getClassName());
		return started[0];
	}

	@Test
	public void mallsOnMapAndListSearchPopupAndEnteringAMall() {
		GoogleMapActivity finder = finder();
		ListView list = finder.findViewById(android.R.id.list);
		assertEquals(List.of("Harbor Point Mall|Portland, OR", "Lakeview Commons|Madison, WI"), rows(list));
		assertEquals("Lakeview Commons", pins(finder).getItem(LAKEVIEW).getTitle());

		// "lake" matches only Lakeview Commons, while "zzz" matches nothing, which raises a toast
		// and hides the list.
		search(finder, "lake", 1);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(List.of("Lakeview Commons|Madison, WI"), rows(list));
		search(finder, "zzz", 0);
		assertEquals("No venues found.", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, list.getVisibility());

		// a tap on Lakeview's pin opens its popup; its enter button downloads the mall with progress
		MapView map = finder.findViewById(R.id.mapview);
		// Converts the pin's geo point to screen pixels; the down and up events below, 50 ms apart
		// at the same spot 10 px above it, make up the tap.
		android.graphics.Point at = map.getProjection().toPixels(pins(finder).getItem(LAKEVIEW).getPoint(), null);
		long now = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x, at.y - 10, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at.x, at.y - 10, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// The pin's popup is expected to be the map's last child view.
		View popup = map.getChildAt(map.getChildCount() - 1);
		assertEquals("Lakeview Commons", ((TextView) popup.findViewById(android.R.id.title)).getText().toString());
		popup.findViewById(R.id.btn_enter_venue).performClick();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		Intent home = entered(finder);
		// Read only after entered() returns, that is, after the download that the progress dialog
		// tracks has run.
		assertTrue(progress.getMax() > 1024);
		assertEquals(LAKEVIEW, home.getStringExtra("venue_uuid"));
		assertTrue(home.getStringExtra(VenueOverviewActivity.EXTRA_PLAY_A_DAY_CONFIGURATION).contains("\"gameType\""));
		assertEquals("Lakeview Commons", TheClubApplication.getCurrentVenue().getVenueName());
	}

	@Test
	public void theLastMallIsReopenedOnTheNextStart() {
		// loadVenue makes Harbor Point the current venue, so a newly started finder is expected to
		// go straight to its venue home.
		TheClubApplication.loadVenue(HarborPoint.UUID);
		assertEquals(HarborPoint.UUID, entered(Robolectric.buildActivity(GoogleMapActivity.class).setup().get()).getStringExtra("venue_uuid"));
	}

	@Test
	public void myLocationButtonTogglesTrackingAndZoomsToTheFix() {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		GoogleMapActivity finder = finder();
		View button = finder.findViewById(R.id.titlebar_right_button);
		MapView map = finder.findViewById(R.id.mapview);
		// Tracking starts on, and each click flips it.
		assertTrue(button.isSelected());
		button.performClick();
		assertFalse(button.isSelected());
		button.performClick();
		assertTrue(button.isSelected());
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(45.5231);
		fix.setLongitude(-122.6765);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		// The fix should zoom to level 11 and centre the map on it. getLongitudeE6 is in
		// millionths of a degree, so dividing by 1E6 gives degrees, compared within 0.001.
		assertEquals(11, map.getZoomLevel());
		assertEquals(-122.6765, map.getMapCenter().getLongitudeE6() / 1E6, 0.001);
	}
}
