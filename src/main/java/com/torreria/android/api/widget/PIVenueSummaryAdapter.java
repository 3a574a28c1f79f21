package com.torreria.android.api.widget;

import android.content.Context;
import android.database.Cursor;
import android.widget.CursorAdapter;

import com.torreria.android.api.PIMapReference;
import com.torreria.android.api.dao.PIMapVenueSummaryDataCursor;

/**
 * Base adapter for lists of venues from {@link PIMapReference}; subclasses make and bind the rows.
 */
public abstract class PIVenueSummaryAdapter extends CursorAdapter {

    private PIMapVenueSummaryDataCursor mDataCursor;

    public PIVenueSummaryAdapter(Context context, PIMapReference reference, Cursor cursor) {
        super(context, cursor, 0);
    }

    /** The adapter's cursor moved to the row at position. */
    public PIMapVenueSummaryDataCursor getDataCursor(int position) {
        if (mDataCursor == null || mDataCursor.getCursor() != getCursor()) {
            mDataCursor = new PIMapVenueSummaryDataCursor(getCursor());
        }
        mDataCursor.moveToPosition(position);
        return mDataCursor;
    }
}
