package com.dornezo.theclub.widget;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dornezo.theclub.R;
import com.google.android.maps.GeoPoint;

@RunWith(RobolectricTestRunner.class)
public class EventMapViewTest {

	private static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	/** A tap on a mall pin reaches the overlay's onTap(index), and every lift reports a scroll. */
	@Test
	public void aTapOnAPinReachesOnTapAndTheLiftTellsTheDelegate() {
		Context context = RuntimeEnvironment.getApplication();
		EventMapView map = new EventMapView(context, null);
		map.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		map.layout(0, 0, 480, 800);
		final List<String> calls = new ArrayList<>();
		map.setDelegate(new EventMapView.EventMapViewDelegate() {
			@Override public void onMapViewScroll(EventMapView mapView) { calls.add("scroll"); }
			@Override public void onMapViewZoom(EventMapView mapView) { calls.add("zoom " + mapView.getZoomLevel()); }
		});
		GoogleMapOverlay overlay = new GoogleMapOverlay(context.getResources().getDrawable(R.drawable.map_marker)) {
			@Override
			public boolean onTap(int index) {
				calls.add("tap " + ((GoogleOverlayItem) getItem(index)).getVenueUUID());
				return true;
			}
		};
		GeoPoint harbor = new GeoPoint(45523100, -122676500);
		GoogleOverlayItem item = new GoogleOverlayItem(harbor, "Harbor Point Mall", "Portland, OR", "harbor");
		item.setMarker(context.getResources().getDrawable(R.drawable.map_marker));
		overlay.addOverlay(new GoogleOverlayItem(new GeoPoint(43073100, -89401200), "Lakeview Commons", "Madison, WI", "lakeview"));
		overlay.addOverlay(item);
		overlay.populateOverlays();
		map.getOverlays().add(overlay);
		map.getController().setZoom(11);
		map.getController().animateTo(harbor);

		// the pin stands on its point (the view's centre): its body is just above it
		touch(map, MotionEvent.ACTION_DOWN, 240, 397);
		touch(map, MotionEvent.ACTION_UP, 240, 397);
		// a tap beside every pin reaches no onTap
		touch(map, MotionEvent.ACTION_DOWN, 100, 100);
		touch(map, MotionEvent.ACTION_UP, 100, 100);
		assertEquals(List.of("scroll", "tap harbor", "scroll"), calls);
		assertTrue(overlay.containsVenueUUID("lakeview"));
	}
}
