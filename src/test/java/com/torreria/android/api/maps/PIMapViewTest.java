package com.torreria.android.api.maps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.torreria.android.api.PIMapVenue;
import com.torreria.android.api.dao.PIMapLandmarkDataCursor;

@RunWith(RobolectricTestRunner.class)
public class PIMapViewTest {

	private PIMapView mView;

	/** Harbor Point (two levels) downloaded from the stand-in content host, shown in a 480x800 view. */
	@Before
	public void showVenue() throws Exception {
		standin.StandInServer.start();
		Context context = RuntimeEnvironment.getApplication();
		PIMapVenue venue = new PIMapVenue(context, "5d0c9f1046d011df83e6f8477a8f5f2c");
		final boolean[] ready = new boolean[1];
		venue.checkForUpdates(new PIMapVenue.PIVenueDownloadObserver() {
			@Override public void fileReady() { ready[0] = true; }
		});
		long end = System.currentTimeMillis() + 20000;
		while (!ready[0]) {
			assertTrue("venue not downloaded", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		mView = new PIMapView(context, null);
		mView.setVenue(venue);
		mView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		mView.layout(0, 0, 480, 800);
	}

	private void tap(Point at) {
		long t = SystemClock.uptimeMillis();
		mView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
		mView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at.x, at.y, 0));
	}

	private PIMapOverlayItem place(String name) {
		for (PIMapOverlayItem item : mView.getAllPlacesForZone()) {
			if (item.getTitle().equals(name)) {
				return item;
			}
		}
		throw new AssertionError(name);
	}

	@Test
	public void nextAndPreviousZoneTellTheListenerAndChangeTheItems() {
		final List<String> zones = new ArrayList<>();
		mView.setOnZoneChangeListener(view -> zones.add(view.getCurrentZoneName()));
		PIMapController controller = mView.getController();
		assertEquals("Level 1", mView.getCurrentZoneName());
		assertEquals(1, mView.getServicesForZone("Restaurant").size());
		assertFalse(controller.hasPreviousZone());

		controller.nextZone();
		assertEquals(List.of("Level 2"), zones);
		assertEquals(1, mView.getCurrentZoneIndex());
		assertEquals("Skyline Terrace", mView.getCurrentAreaName());
		assertFalse(controller.hasNextZone());
		assertEquals(2, mView.getServicesForZone("Restaurant").size());
		assertEquals(1, mView.getMapWormholeForTypes(100).size());
		controller.nextZone();
		assertEquals(1, zones.size());

		controller.previousZone();
		assertEquals(List.of("Level 2", "Level 1"), zones);
		assertEquals(1, mView.getPlace("b1000000000000000000000000000105").get(0).getZoneIndex());
	}

	@Test
	public void aTapReachesTheMarkerUnderItElseThePlace() {
		final List<String> clicked = new ArrayList<>();
		mView.setOnPlaceClickListener(p -> clicked.add(p.getTitle()));
		tap(mView.toPixels(place("Stride Shoes").getLocation(), null));
		assertEquals(List.of("Stride Shoes"), clicked);

		final List<Integer> tapped = new ArrayList<>();
		PointInsideMapOverlay overlay = new PointInsideMapOverlay(RuntimeEnvironment.getApplication().getResources()
				.getDrawable(com.dornezo.theclub.R.drawable.map_marker)) {
			@Override
			protected boolean onTap(int index) {
				tapped.add(index);
				return true;
			}
		};
		overlay.addOverlay(place("ATM"));
		overlay.addOverlay(place("Harbor Roasters"));
		overlay.populateOverlays();
		mView.getOverlays().add(overlay);
		Point roasters = mView.toPixels(place("Harbor Roasters").getLocation(), null);
		// the marker stands on the place: its body is just above the point
		tap(new Point(roasters.x, roasters.y - 3));
		assertEquals(List.of(1), tapped);
		assertEquals(1, clicked.size());
		assertTrue(overlay.dispatchTap(overlay.getItem(0)));
		assertEquals(List.of(1, 0), tapped);
	}
}
