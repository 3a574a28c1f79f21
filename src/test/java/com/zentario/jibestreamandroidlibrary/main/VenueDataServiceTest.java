/*
 * Checks VenueDataService through SampleVenue.download, which runs the service's intent on the
 * test thread and returns its DONE or ERROR broadcast. Tests read the cache back with
 * InternalStorage and VenueData.BuildFromJson, send it through a Parcel, and go offline by
 * clearing the active network. The error test expects no file under "7", so it relies on each test
 * starting with empty storage.
 */
package com.zentario.jibestreamandroidlibrary.main;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Parcel;

import com.zentario.jibestreamandroidlibrary.http.BasicAuthentication;
import com.zentario.jibestreamandroidlibrary.utils.InternalStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VenueDataServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void downloadsTheVenueAndCachesItWithItsTimestamp() throws Exception {
		Intent done = SampleVenue.download(app, SampleVenue.KIOSK);

		assertEquals(VenueDataService.DONE, done.getAction());
		// The cache file is named after location 7.
		assertEquals("7", done.getStringExtra(VenueDataService.KEY_FILENAME));
		VenueData cached = VenueData.BuildFromJson(InternalStorage.readFile(app, "7"));
		assertEquals("Level 1", cached.maps[0].map.name);
		assertEquals("Level 2", cached.maps[1].map.name);
		// 16 waypoints in all: 9 on Level 1 and 7 on Level 2, as the parcel test counts them.
		assertEquals(16, cached.waypoints.length);
		assertEquals(501, cached.deviceID);
		assertTrue(cached.maps[1].svg.contains("data-unit=\"4\""));
		// pathTypes[2] is Stairs, and the cache holds its icon markup itself; likewise filePathSVG
		// holds SVG markup.
		assertTrue(cached.pathTypes[2].svgDOM.contains("<svg"));
		assertTrue(cached.amenities[0].bean.filePathSVG.contains("<svg"));
		// the refresh after the full fetch is asked for location 7, so the next start can compare
		assertEquals("2024-06-01T09:00:00Z", cached.timestamp);
	}

	@Test
	public void theVenueDataCrossesAParcel() throws Exception {
		SampleVenue.download(app, SampleVenue.KIOSK);
		VenueData data = VenueData.BuildFromJson(InternalStorage.readFile(app, "7"));
		Parcel parcel = Parcel.obtain();
		data.writeToParcel(parcel, 0);
		// Rewinds to the start; without it createFromParcel would read from the end of the written
		// data.
		parcel.setDataPosition(0);

		VenueData copy = VenueData.CREATOR.createFromParcel(parcel);

		assertEquals(9, copy.maps[0].waypoints.length);
		assertEquals(7, copy.maps[1].waypoints.length);
		assertEquals("Stairs", copy.pathTypes[2].typeName);
		assertTrue(copy.pathTypes[2].svgDOM.contains("<svg"));
		assertEquals(2, copy.amenities[0].waypoints.length);
	}

	@Test
	public void anOfflineStartUsesTheCache() throws Exception {
		SampleVenue.download(app, SampleVenue.KIOSK);
		// A null active network makes the device look offline to the service.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

		// offline nothing reaches the CMS, so even credentials it would refuse do
		Intent done = SampleVenue.download(app, new BasicAuthentication("mall-kiosk", "wrong", "api-key-7", "en"));

		// The DONE with file 7 comes from the cache left by the first download.
		assertEquals(VenueDataService.DONE, done.getAction());
		assertEquals("7", done.getStringExtra(VenueDataService.KEY_FILENAME));
	}

	@Test
	public void wrongCredentialsEndInError() throws Exception {
		// No earlier download ran in this test, so there is no cache to fall back on, and nothing
		// gets written.
		Intent answer = SampleVenue.download(app, new BasicAuthentication("mall-kiosk", "wrong", "api-key-7", "en"));

		assertEquals(VenueDataService.ERROR, answer.getAction());
		assertFalse(InternalStorage.fileExists(app, "7"));
	}
}
