package com.torreria.android.api.dao;

import android.database.Cursor;
import android.database.CursorWrapper;

/**
 * Base of the PIMaps data cursors: a cursor over rows of the venue or venue
 * reference database, read through typed getters by column name.
 */
public class PIMapDataCursor extends CursorWrapper {

    public PIMapDataCursor(Cursor cursor) {
        super(cursor);
    }

    /** The wrapped cursor, for adapters. It shares its position with this wrapper. */
    public Cursor getCursor() {
        return getWrappedCursor();
    }

    public boolean setPosition(int position) {
        return moveToPosition(position);
    }

    /** The row's database id (column _id). */
    public long getId() {
        return getLong("_id");
    }

    protected String getString(String column) {
        return getString(getColumnIndexOrThrow(column));
    }

    protected long getLong(String column) {
        return getLong(getColumnIndexOrThrow(column));
    }

    protected int getInt(String column) {
        return getInt(getColumnIndexOrThrow(column));
    }

    protected double getDouble(String column) {
        return getDouble(getColumnIndexOrThrow(column));
    }
}
