/*
 * Wraps the cursor of one downloaded venue's row; its getter reads operation_minutes_id as a long.
 */
package com.torreria.android.api.dao;

import android.database.Cursor;

/**
 * The row of a downloaded venue.
 */
public class PIMapVenueDataCursor extends PIMapDataCursor {

    public PIMapVenueDataCursor(Cursor cursor) {
        super(cursor);
    }

    public long getOperationMinutesId() {
        return getLong("operation_minutes_id");
    }
}
