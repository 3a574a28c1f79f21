/*
 * Tests the venue home screen reached from the mall finder. home starts the finder through
 * MallFinderTest, waits until yesterday's winner is stored, clicks a mall row and builds
 * VenueOverviewActivity with the intent the finder gives. The test checks the venue and winner
 * shown, waits for the deals to enable the sales and events buttons, and follows each button and
 * menu item to the activity it starts. click and menu consume the next started activity, so each
 * check reads only the start that its own click caused.
 */
package com.dornezo.theclub;

import static com.dornezo.theclub.HarborPoint.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class VenueOverviewTest {

	@Before
	public void server() throws Exception {
		standin.StandInServer.start();
	}

	/** Starts the app, waits for yesterday's winner, taps the mall's row in the finder and opens the venue home it starts. */
	static ActivityController<VenueOverviewActivity> home(int row) {
		GoogleMapActivity finder = MallFinderTest.finder();
		SharedPreferences winner = RuntimeEnvironment.getApplication().getSharedPreferences("com.dornezo.theclub.pad_last_winner", 0);
		// Waits until the winner's name key appears in that preferences file, so the home screen
		// has a winner to show.
		waitFor(() -> winner.contains("com.dornezo.theclub.pad_last_winner_name"));
		ListView list = finder.findViewById(android.R.id.list);
		// Builds a fresh view for the row from the adapter and clicks it, which acts as a tap on
		// that row.
		list.getAdapter().getView(row, null, list).performClick();
		// MallFinderTest.entered gives the intent the finder started for that row, and the home is
		// built and set up with it.
		return Robolectric.buildActivity(VenueOverviewActivity.class, MallFinderTest.entered(finder)).setup();
	}

	/** Clicks the menu item the activity creates, and gives the activity it starts (null for none). */
	static Intent menu(Activity activity, int item) {
		RoboMenu menu = new RoboMenu(activity);
		// RoboMenu collects the items that onCreateOptionsMenu adds, so findItem can reach the
		// item to click without a real menu.
		activity.onCreateOptionsMenu(menu);
		((RoboMenuItem) menu.findItem(item)).click();
		return shadowOf(activity).getNextStartedActivity();
	}

	private static String click(Activity activity, int button) {
		activity.findViewById(button).performClick();
		// Consumes the started intent and returns its class name relative to the package, such as
		// .VenueSalesActivity.
		return shadowOf(activity).getNextStartedActivity().getComponent().getShortClassName();
	}

	@Test
	public void homeShowsVenueWinnerDealsAndOpensEachScreen() {
		ActivityController<VenueOverviewActivity> c = home(0);
		VenueOverviewActivity home = c.get();
		assertEquals("Harbor Point Mall", ((TextView) home.findViewById(R.id.venue_name)).getText().toString());
		assertEquals("CONGRATULATIONS TO YESTERDAY'S WINNER, Dana O", ((TextView) home.findViewById(R.id.yesterdays_winner)).getText().toString());
		// Setting up the home first starts SignupActivity; taking that start here leaves the later
		// starts to the clicks.
		assertEquals(".SignupActivity", shadowOf(home).getNextStartedActivity().getComponent().getShortClassName());

		// the deals of the mall: both buttons enabled, both new-deal indicators shown
		waitFor(() -> home.findViewById(R.id.sales_button).isEnabled() && home.findViewById(R.id.events_button).isEnabled());
		// Both indicators show because no earlier home has seen these deal counts.
		assertEquals(View.VISIBLE, home.findViewById(R.id.new_sale_indicator).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.new_event_indicator).getVisibility());
		assertEquals(".VenueSalesActivity", click(home, R.id.sales_button));
		// Opening the sales screen hides its indicator with INVISIBLE, which keeps the indicator's
		// space in the layout.
		assertEquals(View.INVISIBLE, home.findViewById(R.id.new_sale_indicator).getVisibility());
		assertEquals(".VenueEventsActivity", click(home, R.id.events_button));
		assertEquals(View.INVISIBLE, home.findViewById(R.id.new_event_indicator).getVisibility());
		assertEquals(".VenueFoodActivity", click(home, R.id.food_button));
		assertEquals(".VenueMapActivity", click(home, R.id.mall_map_button));
		assertEquals(".VenueDirectoryActivity", click(home, R.id.directory_button));

		// a later home knows these counts: the deals are no longer new
		VenueOverviewActivity later = Robolectric.buildActivity(VenueOverviewActivity.class).setup().get();
		// A new home built with no intent waits for its own deal load before its indicators are
		// read.
		waitFor(() -> later.findViewById(R.id.sales_button).isEnabled() && later.findViewById(R.id.events_button).isEnabled());
		assertEquals(View.INVISIBLE, later.findViewById(R.id.new_sale_indicator).getVisibility());
		assertEquals(View.INVISIBLE, later.findViewById(R.id.new_event_indicator).getVisibility());

		Intent share = menu(home, R.id.shareMenuItem);
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		// The share item starts a chooser that wraps the send intent, and the send text begins
		// with the Facebook line.
		assertTrue(share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT).startsWith("Check it out on Facebook!!"));
		assertEquals(".PreferencePaneActivity", menu(home, R.id.preferencesMenuItem).getComponent().getShortClassName());

		// The left title-bar button finishes the home.
		home.findViewById(R.id.titlebar_left_button).performClick();
		assertTrue(home.isFinishing());
	}
}
