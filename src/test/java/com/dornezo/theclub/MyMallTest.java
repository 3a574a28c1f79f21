/*
 * Tests the mall info screen, MyMallActivity, reached the same way a user reaches it. info()
 * builds the venue home through VenueOverviewTest.home, clicks its Info button, and builds the
 * screen from the intent that the click starts. It then waits for the social feed box to appear,
 * since the feed loads after setup. texts() flattens hour, news or header rows into strings. The
 * tests compare these against the sample content and check the intents that the phone, map, feed
 * and gift card boxes start. The last test feeds JSON straight into the private setFacebookData to
 * cover posts with no author and empty feeds.
 */
package com.dornezo.theclub;

import static com.dornezo.theclub.HarborPoint.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

/**
 * Fixes the screen at 480 by 800 dp, so the layout positions compared in the hours column are
 * stable.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class MyMallTest {

	@Before
	public void server() throws Exception {
		// The info screen loads its hours, news and feed from the server, so it must be running
		// before each test.
		standin.StandInServer.start();
	}

	/** The mall info screen as the home's Info button opens it, once its social feed is in. */
	private static MyMallActivity info(int row) {
		VenueOverviewActivity home = VenueOverviewTest.home(row).get();
		// Discards whatever the home started on launch, so the next intent taken is the one from
		// the Info click.
		shadowOf(home).getNextStartedActivity();
		home.findViewById(R.id.info_button).performClick();
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(home).getNextStartedActivity()) != null);
		MyMallActivity info = Robolectric.buildActivity(MyMallActivity.class, started[0]).setup().get();
		// The feed arrives asynchronously, so tests that read feed fields need the box visible
		// first.
		waitFor(() -> info.findViewById(R.id.facebook_contents).getVisibility() == View.VISIBLE);
		return info;
	}

	/**
	 * Each child of the box becomes one string. A plain TextView gives its text, such as the news
	 * header. A row with a days field gives days and hours joined by a space. Any other row gives
	 * its news content.
	 */
	private static List<String> texts(MyMallActivity info, int box) {
		List<String> texts = new ArrayList<>();
		ViewGroup group = info.findViewById(box);
		for (int i = 0; i < group.getChildCount(); i++) {
			View row = group.getChildAt(i);
			texts.add(row instanceof TextView ? ((TextView) row).getText().toString() : ((TextView) row.findViewById(R.id.days) != null
					? ((TextView) row.findViewById(R.id.days)).getText() + " " + ((TextView) row.findViewById(R.id.hours)).getText()
					: ((TextView) row.findViewById(R.id.mall_news_content)).getText().toString()));
		}
		return texts;
	}

	private static String text(MyMallActivity info, int id) {
		return ((TextView) info.findViewById(id)).getText().toString();
	}

	private static Intent clicked(MyMallActivity info, int id) {
		info.findViewById(id).performClick();
		return shadowOf(info).getNextStartedActivity();
	}

	@Test
	public void hoursPhoneNewsMapPhotosFeedAndGiftCard() {
		MyMallActivity info = info(0);
		assertEquals("Harbor Point Mall", text(info, R.id.titlebar_title));
		assertEquals(List.of("MON - SAT 10:00 AM - 9:00 PM", "SUN 11:00 AM - 6:00 PM"), texts(info, R.id.mall_time_box));
		// the hours of each row start in one column, apart from the days
		ViewGroup rows = info.findViewById(R.id.mall_time_box);
		// Both hours fields share one left edge even though "MON - SAT" and "SUN" differ in width.
		assertEquals(rows.getChildAt(0).findViewById(R.id.hours).getLeft(), rows.getChildAt(1).findViewById(R.id.hours).getLeft());
		assertEquals("tel:(503) 555-0100", clicked(info, R.id.phone).getData().toString());
		assertEquals(List.of("Harbor Point Mall News", "Late-night shopping until 10pm every Thursday.",
				"The North Parking Deck level P3 is closed for repairs."), texts(info, R.id.mallnews_box));

		WebView map = info.findViewById(R.id.webMap);
		assertTrue(shadowOf(map).getLastLoadedUrl().startsWith("http://maps.googleapis.com/maps/api/staticmap?center=45.5"));
		// Down, a one-pixel move and up count as one tap. The test expects exactly one maps
		// intent, and the assertNull below confirms no second one.
		map.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 6, 6, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 6, 6, 0));
		assertTrue(shadowOf(info).getNextStartedActivity().getDataString().startsWith("http://maps.google.com/maps?q=45.5"));
		assertNull(shadowOf(info).getNextStartedActivity());

		// The photo gallery holds two pictures for Harbor Point.
		assertEquals(2, ((Gallery) info.findViewById(R.id.gallery)).getAdapter().getCount());

		// the newest post of the mall's page
		assertEquals("Harbor Point Mall added a new photo.", text(info, R.id.facebook_title));
		assertEquals("Winter windows", text(info, R.id.facebook_linktitle));
		assertEquals("By: Harbor Point Mall", text(info, R.id.facebook_postby));
		assertEquals("7 Comments", text(info, R.id.facebook_comment));
		assertEquals(View.VISIBLE, info.findViewById(R.id.facebook_image).getVisibility());
		assertEquals("http://www.facebook.com/HarborPointMall", clicked(info, R.id.facebook_box).getDataString());

		assertEquals("https://www279.americanexpress.com/gpmobile/initial.do", clicked(info, R.id.giftcard_box).getDataString());
		// The options menu, opened through VenueOverviewTest.menu, leads to PreferencePaneActivity
		// from this screen as well.
		assertEquals(".PreferencePaneActivity", VenueOverviewTest.menu(info, R.id.preferencesMenuItem).getComponent().getShortClassName());
	}

	@Test
	public void aMallWithoutNewsAndWithNoonAndMinuteHours() {
		// info(1) opens the second sample mall. Its hours include a minute value (9:05 AM) and
		// noon shown as 12:00 PM, and it has no news, so the news box is hidden.
		MyMallActivity info = info(1);
		assertEquals(List.of("MON - FRI 10:00 AM - 9:00 PM", "SAT 9:05 AM - 9:00 PM", "SUN 12:00 PM - 5:00 PM"), texts(info, R.id.mall_time_box));
		assertEquals(View.GONE, info.findViewById(R.id.mallnews_box).getVisibility());
		assertEquals("The lakeside food court reopens on Monday.", text(info, R.id.facebook_title));
	}

	@Test
	public void aFeedPostWithoutAuthorAndAnEmptyFeed() {
		MyMallActivity info = info(0);
		// Reflection reaches the private parser. A post with only a message fills the title and
		// hides the "By:" line.
		ReflectionHelpers.callInstanceMethod(info, "setFacebookData", ClassParameter.from(String.class, "{\"data\":[{\"message\":\"Open late tonight.\"}]}"));
		assertEquals("Open late tonight.", text(info, R.id.facebook_title));
		assertEquals(View.GONE, info.findViewById(R.id.facebook_postby).getVisibility());

		// An empty data array is reported with the same toast as a failed load.
		ReflectionHelpers.callInstanceMethod(info, "setFacebookData", ClassParameter.from(String.class, "{\"data\":[]}"));
		assertEquals("There was a problem loading Facebook data please check your internet connection.", ShadowToast.getTextOfLatestToast());
	}
}
