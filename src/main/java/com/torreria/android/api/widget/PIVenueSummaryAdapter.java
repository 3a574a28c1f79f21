package com.torreria.android.api.widget;

import android.content.Context;
import android.database.Cursor;

import com.torreria.android.api.PIMapReference;
import com.torreria.android.api.dao.PIMapVenueSummaryDataCursor;

/**
 * Base adapter for lists of venues from {@link PIMapReference}; subclasses make and bind the rows.
 */
public abstract class PIVenueSummaryAdapter extends PIDataCursorAdapter<PIMapVenueSummaryDataCursor> {

    public PIVenueSummaryAdapter(Context context, PIMapReference reference, Cursor cursor) {
        super(context, cursor);
    }

    @Override
    PIMapVenueSummaryDataCursor wrap(Cursor cursor) {
        return new PIMapVenueSummaryDataCursor(cursor);
    }
}
