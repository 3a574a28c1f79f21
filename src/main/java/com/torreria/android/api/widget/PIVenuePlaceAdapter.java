package com.torreria.android.api.widget;

import android.content.Context;
import android.database.Cursor;

import com.torreria.android.api.PIMapVenue;
import com.torreria.android.api.dao.PIMapPlaceDataCursor;

/**
 * Base adapter for lists of a venue's places; subclasses make and bind the rows.
 */
public abstract class PIVenuePlaceAdapter extends PIDataCursorAdapter<PIMapPlaceDataCursor> {

    public PIVenuePlaceAdapter(Context context, PIMapVenue venue, Cursor cursor) {
        super(context, cursor);
    }

    @Override
    PIMapPlaceDataCursor wrap(Cursor cursor) {
        return new PIMapPlaceDataCursor(cursor);
    }
}
