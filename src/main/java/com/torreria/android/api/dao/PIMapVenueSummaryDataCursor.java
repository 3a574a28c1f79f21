/*
 * Wraps a cursor over the venue reference list; each getter reads one named column of the current
 * row, as a String, int or double.
 */
package com.torreria.android.api.dao;

import android.database.Cursor;

/**
 * One venue (mall) of the venue reference list per row.
 */
public class PIMapVenueSummaryDataCursor extends PIMapDataCursor {

    public PIMapVenueSummaryDataCursor(Cursor cursor) {
        super(cursor);
    }

    public String getVenueUUID() {
        return getString("uuid");
    }

    public String getVenueName() {
        return getString("name");
    }

    public int getVenueTypeId() {
        return getInt("venue_type_id");
    }

    /** "City, ST" */
    public String getFormattedCityState() {
        // Plain string concatenation: a null city or state appears as the text null, so a city X
        // with no state gives "X, null".
        return getString("city") + ", " + getString("state");
    }

    public double getLatitude() {
        return getDouble("latitude");
    }

    public double getLongitude() {
        return getDouble("longitude");
    }

    public String getPhoneNumber() {
        return getString("phone");
    }
}
