/*
 * Holds the shared state that each text-direction filter reads and edits in place for one floor.
 * textDirectionsFloorArray is the list that gets shrunk or grown.
 */
package com.zentario.jibestreamandroidlibrary.mapBuilderV3.textDirections.filter;

import com.zentario.jibestreamandroidlibrary.elements.UnitLabel;
import com.zentario.jibestreamandroidlibrary.main.M;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.astar.PathPerFloor;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects.Map;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.textDirections.TDInstruction;

import java.util.ArrayList;

public class TDFilterInput {
    public float xScale;
    public float yScale;
    public boolean filterOn;
    public boolean enableDistanceFilters;
    /**
     * Spacing in meters; filters return early when it is zero or below, and convert it to pixels
     * with xScale.
     */
    public int addTDifEmptyMeters;

    public double UTurnInMeters;
    public ArrayList<TDInstruction> textDirectionsFloorArray;
    /**
     * Compared by reference with wayfindArray's first or last entry to tell whether this is the
     * route's first or last floor.
     */
    public PathPerFloor useArrayOfFloorWaypoints;
    public PathPerFloor[] wayfindArray;
    public UnitLabel[] curCanvas;
    public Map currentFloor;
    public M model;
}
