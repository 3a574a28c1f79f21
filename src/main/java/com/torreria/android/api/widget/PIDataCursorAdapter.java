package com.torreria.android.api.widget;

import android.content.Context;
import android.database.Cursor;
import android.widget.CursorAdapter;

import com.torreria.android.api.dao.PIMapDataCursor;

/**
 * Base of the adapters whose rows are read through a PIMaps data cursor of type T.
 */
abstract class PIDataCursorAdapter<T extends PIMapDataCursor> extends CursorAdapter {

    private T mDataCursor;

    PIDataCursorAdapter(Context context, Cursor cursor) {
        super(context, cursor, 0);
    }

    /** The data cursor over the adapter's cursor. */
    abstract T wrap(Cursor cursor);

    /** The adapter's cursor moved to the row at position. */
    public T getDataCursor(int position) {
        if (mDataCursor == null || mDataCursor.getCursor() != getCursor()) {
            mDataCursor = wrap(getCursor());
        }
        mDataCursor.moveToPosition(position);
        return mDataCursor;
    }
}
