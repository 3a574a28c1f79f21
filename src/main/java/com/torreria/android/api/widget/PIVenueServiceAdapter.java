package com.torreria.android.api.widget;

import android.content.Context;
import android.database.Cursor;
import android.widget.CursorAdapter;

import com.torreria.android.api.PIMapVenue;
import com.torreria.android.api.dao.PIMapServiceDataCursor;

/**
 * Base adapter for lists of a venue's service places; subclasses make and bind the rows.
 */
public abstract class PIVenueServiceAdapter extends CursorAdapter {

    private PIMapServiceDataCursor mDataCursor;

    public PIVenueServiceAdapter(Context context, PIMapVenue venue, Cursor cursor) {
        super(context, cursor, 0);
    }

    /** The adapter's cursor moved to the row at position. */
    public PIMapServiceDataCursor getDataCursor(int position) {
        if (mDataCursor == null || mDataCursor.getCursor() != getCursor()) {
            mDataCursor = new PIMapServiceDataCursor(getCursor());
        }
        mDataCursor.moveToPosition(position);
        return mDataCursor;
    }
}
