package com.zentario.jibestreamandroidlibrary.elements;

import com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects.Waypoint;

/**
 * Icon of one amenity at one of its waypoints. It stays upright and can be selected.
 */
public class Amenity extends ElementIcon {
    public com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects.Amenity amenityComponent;
    public Waypoint waypoint;

    public Amenity() {
        super();

        setSelectable(true);
        setHeadsUp(true);
    }
}
