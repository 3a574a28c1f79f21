/*
 * Checks M on the two-floor sample venue through its public calls. Each test gets a fresh M from
 * SampleVenue.start, which downloads the venue, starts M on level index 0 and returns only once
 * the map is ready and framed. Broadcasts such as floor, amenity and layer changes are caught by a
 * SampleVenue.listen receiver, registered before the call that sends them. They are then read with
 * SampleVenue.await, which runs the main looper until one arrives.
 */
package com.zentario.jibestreamandroidlibrary.main;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.zentario.jibestreamandroidlibrary.elements.Amenity;
import com.zentario.jibestreamandroidlibrary.elements.DestinationLabel;
import com.zentario.jibestreamandroidlibrary.elements.Element;
import com.zentario.jibestreamandroidlibrary.elements.MapLabel;
import com.zentario.jibestreamandroidlibrary.elements.Unit;
import com.zentario.jibestreamandroidlibrary.intentFilters.IntentFilterActiveness;
import com.zentario.jibestreamandroidlibrary.intentFilters.IntentFilterAmenities;
import com.zentario.jibestreamandroidlibrary.intentFilters.IntentFilterMap;
import com.zentario.jibestreamandroidlibrary.intents.IntentAmenities;
import com.zentario.jibestreamandroidlibrary.intents.IntentMap;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.astar.PathPerFloor;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects.Destination;
import com.zentario.jibestreamandroidlibrary.math.Transform;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** M on the stand-in CMS's sample venue: two floors joined by stairs and an elevator. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MTest {
	/**
	 * JUnit builds a new instance per test, so each test gets its own EngineView and M.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private final EngineView view = new EngineView(app);
	private M m;

	@Before
	public void startVenue() throws Exception {
		// Blocks until M is ready and framed, or fails once SampleVenue.await times out.
		m = SampleVenue.start(app, view);
	}

	/**
	 * Gives each element's level index, in the order getElementsByType returns them; for MapLabel
	 * the result [0] means one label, on level index 0.
	 */
	private List<Integer> levels(Class<?> type) {
		List<Integer> levels = new ArrayList<>();
		for (Element e : m.getElementsByType(type)) {
			levels.add(e.getLevel());
		}
		return levels;
	}

	/**
	 * Names each Unit on the current level by its first destination, so a Unit with no destination
	 * would throw here rather than be skipped.
	 */
	private List<String> unitsOnThisFloor() {
		List<String> names = new ArrayList<>();
		for (Element e : m.getElementsOfCurrentLevel()) {
			if (e instanceof Unit) {
				names.add(((Unit) e).getDestinations()[0].name);
			}
		}
		return names;
	}

	@Test
	public void showsTheVenueOnTheKioskFloor() {
		// start(file, 0) opened level index 0, whose map is named Level 1.
		assertEquals("Level 1", m.getCurrentMap().map.name);
		assertEquals(Arrays.asList("Cafe Aroma", "Book Nook", "Shoe Box"), unitsOnThisFloor());
		// floorViewboxes is indexed by level index; Level 2's box reaches 50 units beyond Level
		// 1's on every side.
		assertEquals(new RectF(0, 0, 1000, 600), m.floorViewboxes[0]);
		assertEquals(new RectF(-50, -50, 1050, 650), m.floorViewboxes[1]);
		// Level 1 has a map label, both floors a destination label
		assertEquals(Arrays.asList(0), levels(MapLabel.class));
		assertEquals(Arrays.asList(0, 1), levels(DestinationLabel.class));
		// each floor's destination links: the kiosk's and the restroom's links are left out
		assertEquals(Arrays.asList("Cafe Aroma", "Book Nook", "Shoe Box"), destinationsOnFloor(1));
		assertEquals(Arrays.asList("Toy Town", "Sushi Bar"), destinationsOnFloor(2));
	}

	/**
	 * Takes a floor sequence, which starts at 1, not a level index; null entries stay null so a
	 * gap would show in the assertion instead of throwing.
	 */
	private List<String> destinationsOnFloor(int floorSequence) {
		List<String> names = new ArrayList<>();
		for (Destination d : Building.getDestinationsByFloorSequence(m, floorSequence)) {
			names.add(d == null ? null : d.name);
		}
		return names;
	}

	@Test
	public void changesFloor() throws Exception {
		// Registered before nextLevel so the floor-change broadcast cannot go out before anyone
		// listens.
		BlockingQueue<Intent> changes = SampleVenue.listen(app, IntentFilterMap.ACTION);

		m.nextLevel();

		// Local broadcasts are not parcelled, so the receiver gets the IntentMap object itself and
		// the cast holds.
		IntentMap change = (IntentMap) SampleVenue.await(changes);
		// These are level indexes: moving from 0 to 1 brings up Level 2.
		assertEquals(1, change.indexCurrent);
		assertEquals(0, change.indexPrevious);
		assertEquals("Level 2", m.getCurrentMap().map.name);
		assertEquals(Arrays.asList("Toy Town", "Sushi Bar"), unitsOnThisFloor());
	}

	@Test
	public void findsDestinationsByNameBeforeKeywords() {
		List<String> names = new ArrayList<>();
		for (Destination d : m.getDestinationsByQuery("bo", 0)) {
			names.add(d.name);
		}

		assertEquals(Arrays.asList("Book Nook", "Shoe Box"), names);
		// The capitals JAPANESE appear nowhere in the name Sushi Bar, so this hit comes from
		// matching beyond the name.
		assertEquals("Sushi Bar", m.getDestinationsByQuery("JAPANESE", 5).get(0).name);
	}

	@Test
	public void findsTheElementsOfADestination() {
		// Destination id 1 is Cafe Aroma, drawn by exactly one Unit.
		Element[] cafe = m.getElementsOfDestination(1);

		assertEquals(1, cafe.length);
		assertEquals("Cafe Aroma", ((Unit) cafe[0]).getDestinations()[0].name);
	}

	@Test
	public void aTransformFollowsItsParentAndReportsItsGlobalRotationAndScale() {
		Transform parent = new Transform();
		Transform child = new Transform();
		parent.addChild(child);
		// The parent moves after the child is attached, and the child's global X still follows it
		// to 10.
		parent.setTranslationX(10);
		assertEquals(10, child.getGlobalTransX(), 0.001f);

		Transform t = new Transform();
		t.setScaleX(2);
		t.setRotation(30);
		// With no parent, the global rotation and scale equal the local 30 degrees and factor 2.
		assertEquals(30, t.getGlobalRotDgrs(), 0.001f);
		assertEquals(2, t.getGlobalScaleX(), 0.001f);
	}

	@Test
	public void aRouteOnThePreferredFloorCostsHalfItsLength() {
		// Waypoints 201 and 202 both lie on Level 2, so the route stays on one floor; this
		// overload returns the legs directly.
		PathPerFloor[] route = m.wayfind(m.getWaypointWithID(201), m.getWaypointWithID(202));

		// 230 / 2 = 115 for the last leg.
		assertEquals(230 / 2f, route[route.length - 1].cost, 0.01f);
	}

	@Test
	public void hidesAndShowsAnAmenity() throws Exception {
		BlockingQueue<Intent> changes = SampleVenue.listen(app, IntentFilterAmenities.ACTION);
		BlockingQueue<Intent> floorChanges = SampleVenue.listen(app, IntentFilterMap.ACTION);
		Element[] restrooms = m.getElementsByType(Amenity.class);
		assertEquals(2, restrooms.length);

		// The int overload hides both restrooms, and showing only restrooms[1] below turns both
		// back on, so the two elements switch together, not just the one passed.
		m.setAmenityVisibility(0, false);
		assertFalse(((IntentAmenities) SampleVenue.await(changes)).newValue);
		assertFalse(restrooms[0].isVisible() || restrooms[1].isVisible());

		m.setAmenityVisibility((Amenity) restrooms[1], true);
		assertTrue(((IntentAmenities) SampleVenue.await(changes)).newValue);
		assertTrue(restrooms[0].isVisible() && restrooms[1].isVisible());
		// Neither toggle sent a floor-change broadcast.
		assertTrue(floorChanges.isEmpty());
	}

	@Test
	public void switchesTheUnitsLayerOff() throws Exception {
		BlockingQueue<Intent> changes = SampleVenue.listen(app, IntentFilterActiveness.UNITS_CHANGE);

		m.setActiveUnits(false);

		SampleVenue.await(changes);
		assertFalse(m.isActiveUnits());
		// getElementsByType covers both floors, so the units of Level 2, which is not shown, must
		// be inactive too.
		for (Element unit : m.getElementsByType(Unit.class)) {
			assertFalse(unit.isActive());
		}
	}

	@Test
	public void aTapOnAUnitReachesTheClickListener() throws Exception {
		BlockingQueue<Element> clicks = new LinkedBlockingQueue<>();
		// Each clicked element goes on the queue that SampleVenue.await reads.
		m.setOnElementClickListener(clicks::add);
		// onResume registers this receiver too, but also starts frames, which need a surface Robolectric has not
		LocalBroadcastManager.getInstance(app).registerReceiver(m.broadcastRecieverEngineView, new IntentFilter(EngineView.ON_SINGLE_TAP_CONFIRMED));
		// A map point inside Cafe Aroma, turned into camera pixels by the camera matrix.
		float[] cafe = {175, 155};
		m.camera.getMatrix().mapPoints(cafe);
		// Divided by the view's scale factor to turn camera pixels into the touch coordinates the
		// view receives.
		float x = cafe[0] / view.getScaleFactor();
		float y = cafe[1] / view.getScaleFactor();

		long t = SystemClock.uptimeMillis();
		// Down and up 50 ms apart at one point make a single tap; both events share down time t.
		view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// A single tap is confirmed only after the double-tap timeout passes with no second tap,
		// so the looper is advanced by that timeout.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout()));

		Unit unit = (Unit) SampleVenue.await(clicks);
		assertEquals("Cafe Aroma", unit.getDestinations()[0].name);
	}

	@Test
	public void zoomsAllTheWayInAndOut() {
		m.camera.zoomInMax();
		assertEquals(m.camera.getZoomInMax(), m.camera.getZoom(), 0.001f);

		m.camera.zoomOutMax();
		// fitted: the 1000 px diagonal of the 800 x 600 view spans the floor's 600 high side
		assertEquals(1000f / 600f, m.camera.getZoom(), 0.001f);
	}
}
