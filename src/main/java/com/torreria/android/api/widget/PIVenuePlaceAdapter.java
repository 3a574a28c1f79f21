package com.torreria.android.api.widget;

import android.content.Context;
import android.database.Cursor;
import android.widget.CursorAdapter;

import com.torreria.android.api.PIMapVenue;
import com.torreria.android.api.dao.PIMapPlaceDataCursor;

/**
 * Base adapter for lists of a venue's places; subclasses make and bind the rows.
 */
public abstract class PIVenuePlaceAdapter extends CursorAdapter {

    private PIMapPlaceDataCursor mDataCursor;

    public PIVenuePlaceAdapter(Context context, PIMapVenue venue, Cursor cursor) {
        super(context, cursor, 0);
    }

    /** The adapter's cursor moved to the row at position. */
    public PIMapPlaceDataCursor getDataCursor(int position) {
        if (mDataCursor == null || mDataCursor.getCursor() != getCursor()) {
            mDataCursor = new PIMapPlaceDataCursor(getCursor());
        }
        mDataCursor.moveToPosition(position);
        return mDataCursor;
    }
}
