package com.torreria.android.api.widget;

import android.content.Context;
import android.database.Cursor;

import com.torreria.android.api.PIMapVenue;
import com.torreria.android.api.dao.PIMapServiceDataCursor;

/**
 * Base adapter for lists of a venue's service places; subclasses make and bind the rows.
 */
public abstract class PIVenueServiceAdapter extends PIDataCursorAdapter<PIMapServiceDataCursor> {

    public PIVenueServiceAdapter(Context context, PIMapVenue venue, Cursor cursor) {
        super(context, cursor);
    }

    @Override
    PIMapServiceDataCursor wrap(Cursor cursor) {
        return new PIMapServiceDataCursor(cursor);
    }
}
