/*
 * Selectable, highlightable map element that stores the destination and waypoint links of the
 * preprocessed-element interface, with its update interval set to zero.
 */
package com.zentario.jibestreamandroidlibrary.elements;

import com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects.Destination;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects.Waypoint;

public class Unit extends ElementMap implements IPreProcessedElem {
    /**
     * Numeric IDs and resolved objects are separate fields with no link between them; setting one
     * pair neither fills nor checks the other.
     */
    private int[] destinationIDs;
    private int[] waypointIDs;
    private Destination[] destinations;
    private Waypoint[] waypoints;

    public Unit() {
        super();
        setSelectable(true);
        setHighlightable(true);
        setUpdateInterval(0);
    }

    @Override
    public int[] getDestinationIDs() {
        return destinationIDs;
    }

    @Override
    public void setDestinationIDs(int[] destinationIDs) {
        this.destinationIDs = destinationIDs;
    }

    @Override
    public int[] getWaypointIDs() {
        return waypointIDs;
    }

    @Override
    public void setWaypointIDs(int[] waypointIDs) {
        this.waypointIDs = waypointIDs;
    }

    @Override
    public Destination[] getDestinations() {
        return destinations;
    }

    @Override
    public void setDestinations(Destination[] destinations) {
        this.destinations = destinations;
    }

    @Override
    public Waypoint[] getWaypoints() {
        return waypoints;
    }

    @Override
    public void setWaypoints(Waypoint[] waypoints) {
        this.waypoints = waypoints;
    }
}
