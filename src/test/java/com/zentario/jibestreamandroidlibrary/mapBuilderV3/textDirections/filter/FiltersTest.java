/*
 * Unit tests of the ComboDirections and ConsecutiveForwards filters on hand-built steps, with no
 * Android runtime. step appends an instruction whose waypoint differs only in x and whose landmark
 * is always on the Left. Each filter rewrites textDirectionsFloorArray in place, and directions
 * reads back what is left.
 */
package com.zentario.jibestreamandroidlibrary.mapBuilderV3.textDirections.filter;

import com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects.Destination;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects.Waypoint;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.textDirections.TDInstruction;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Filters of the text directions on one floor's steps; 1 px is 5 cm (xScale 50). */
public class FiltersTest {
	/**
	 * One input per test; every test assigns a new step list before calling step, which appends to
	 * it.
	 */
	private final TDFilterInput input = new TDFilterInput();

	private void step(String direction, double x, Destination landmark) {
		TDInstruction step = new TDInstruction();
		step.direction = direction;
		step.wp = new Waypoint(0, 101, x, 300, 1, null);
		step.landmarkDestination = landmark;
		step.directionToLandmark = "Left";
		input.textDirectionsFloorArray.add(step);
	}

	private List<String> directions() {
		List<String> directions = new ArrayList<>();
		for (TDInstruction step : input.textDirectionsFloorArray) {
			directions.add(step.direction);
		}
		return directions;
	}

	private static Destination landmark(int id, String name) {
		Destination d = new Destination();
		d.id = id;
		d.name = name;
		return d;
	}

	@Test
	public void turnsPastOneLandmarkMakeOneComboStep() {
		Destination cafe = landmark(1, "Cafe Aroma");
		input.textDirectionsFloorArray = new ArrayList<>();
		step("Forward", 0, null);
		// The two Lefts and the Forward after them share Cafe Aroma, so they fold into the combo
		// at index 1; the Right at Book Nook starts over.
		step("Left", 100, cafe);
		step("Left", 200, cafe);
		step("Forward", 300, cafe);
		step("Right", 400, landmark(2, "Book Nook"));
		step("Arrive", 500, null);

		new ComboDirections().comboDirections(input);

		assertEquals(Arrays.asList("Forward", "Left", "Right", "Arrive"), directions());
		assertEquals("With Cafe Aroma on your Left, go Left 2 times, then Forward", input.textDirectionsFloorArray.get(1).output);
	}

	@Test
	public void aComboStartingForwardKeepsItsNextMove() {
		Destination cafe = landmark(1, "Cafe Aroma");
		input.textDirectionsFloorArray = new ArrayList<>();
		step("Forward", 0, null);
		// A combo that starts with Forward keeps Forward as its direction and records the Left
		// after it as a secondary step.
		step("Forward", 100, cafe);
		step("Left", 200, cafe);
		step("Right", 300, landmark(2, "Book Nook"));
		step("Arrive", 400, null);

		new ComboDirections().comboDirections(input);

		assertEquals(Arrays.asList("Forward", "Forward", "Right", "Arrive"), directions());
		TDInstruction combo = input.textDirectionsFloorArray.get(1);
		assertEquals(1, combo.secondaryDirections.size());
		assertEquals("Left", combo.secondaryDirections.get(0).nextDirection);
	}

	@Test
	public void shortForwardsAroundATurnFoldIntoIt() {
		input.textDirectionsFloorArray = new ArrayList<>();
		input.enableDistanceFilters = true;
		input.addTDifEmptyMeters = 2;
		input.xScale = 50;
		// At this file's 5 cm per px, the Forwards at 100 and 120 lie 10 px, 0.5 m, from the Left
		// at 110, under the 2 m set above, so both fold into it; the Forward at 0 is 5 m away and
		// stays.
		step("Forward", 0, null);
		step("Forward", 100, null);
		step("Left", 110, null);
		step("Forward", 120, null);
		step("Right", 300, null);
		step("Arrive", 400, null);

		new ConsecutiveForwards().consecutiveForwards(input);

		assertEquals(Arrays.asList("Forward", "Left", "Right", "Arrive"), directions());
	}
}
