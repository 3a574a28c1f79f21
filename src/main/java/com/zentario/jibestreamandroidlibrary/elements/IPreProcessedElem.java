/*
 * Contract for elements tied to map destinations and waypoints. Each is held both as an object
 * array and as an int ID array, read and written through paired getters and setters.
 */
package com.zentario.jibestreamandroidlibrary.elements;

import com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects.Destination;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects.Waypoint;

/**
 * Elements linked to destinations and waypoints.
 */

public interface IPreProcessedElem {

    public Destination[] getDestinations();

    public Waypoint[] getWaypoints();

    public void setDestinations(Destination[] destinations);

    public void setWaypoints(Waypoint[] waypoints);

    public int[] getDestinationIDs();

    public int[] getWaypointIDs();

    public void setDestinationIDs(int[] ids);

    public void setWaypointIDs(int[] ids);
}
