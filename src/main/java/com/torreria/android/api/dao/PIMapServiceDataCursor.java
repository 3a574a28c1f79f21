package com.torreria.android.api.dao;

import android.database.Cursor;

/**
 * One place offering a service (restaurant, ATM, restroom) per row; the columns are those of
 * {@link PIMapPlaceDataCursor}.
 */
public class PIMapServiceDataCursor extends PIMapPlaceDataCursor {

    public PIMapServiceDataCursor(Cursor cursor) {
        super(cursor);
    }
}
