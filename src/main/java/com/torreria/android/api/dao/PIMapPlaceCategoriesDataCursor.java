package com.torreria.android.api.dao;

import android.database.Cursor;

/**
 * The categories of one place, one per row.
 */
public class PIMapPlaceCategoriesDataCursor extends PIMapDataCursor {

    public PIMapPlaceCategoriesDataCursor(Cursor cursor) {
        super(cursor);
    }

    public String getName() {
        return getString("name");
    }
}
