package com.torreria.android.api.dao;

import android.database.Cursor;

/**
 * One zone (floor) of a venue per row, in zone index order. The bounds give the floor's extent
 * in degrees; place and wormhole locations lie inside them.
 */
public class PIMapZoneDataCursor extends PIMapDataCursor {

    public PIMapZoneDataCursor(Cursor cursor) {
        super(cursor);
    }

    public int getZoneIndex() {
        return getInt("zone_index");
    }

    public String getName() {
        return getString("name");
    }

    public String getAreaName() {
        return getString("area_name");
    }

    public double getMinLatitude() {
        return getDouble("min_latitude");
    }

    public double getMinLongitude() {
        return getDouble("min_longitude");
    }

    public double getMaxLatitude() {
        return getDouble("max_latitude");
    }

    public double getMaxLongitude() {
        return getDouble("max_longitude");
    }
}
