package com.torreria.android.api.widget;

import android.content.Context;
import android.database.Cursor;
import android.widget.CursorAdapter;

import com.torreria.android.api.PIMapVenue;

/**
 * Base adapter for lists of a venue's events; subclasses make and bind the rows.
 */
public abstract class PIEventAdapter extends CursorAdapter {

    public PIEventAdapter(Context context, PIMapVenue venue, Cursor cursor) {
        super(context, cursor, 0);
    }
}
