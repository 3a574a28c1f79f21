/*
 * Wraps a Cursor of weekly opening hours. Fourteen getters, an open and a close getter for each of
 * the seven days, each read one named integer column. No getter moves the cursor, so the row must
 * be chosen first, as the moveToFirst/moveToNext loops elsewhere do. Under the
 * minutes-since-midnight unit, a day that opens at 9:00 and closes at 21:00 reads 540 and 1260.
 */
package com.torreria.android.api.dao;

import android.database.Cursor;

/**
 * Weekly opening hours: for each day the open and close time in minutes since midnight.
 */
public class PIMapOperationMinutesDataCursor extends PIMapDataCursor {

    /**
     * Takes the query's cursor as is; the column names in the getters must match its columns.
     */
    public PIMapOperationMinutesDataCursor(Cursor cursor) {
        super(cursor);
    }

    public int getMondayOpenMinute() {
        return getInt("monday_open_minute");
    }

    public int getMondayCloseMinute() {
        return getInt("monday_close_minute");
    }

    public int getTuesdayOpenMinute() {
        return getInt("tuesday_open_minute");
    }

    public int getTuesdayCloseMinute() {
        return getInt("tuesday_close_minute");
    }

    public int getWednesdayOpenMinute() {
        return getInt("wednesday_open_minute");
    }

    public int getWednesdayCloseMinute() {
        return getInt("wednesday_close_minute");
    }

    public int getThursdayOpenMinute() {
        return getInt("thursday_open_minute");
    }

    public int getThursdayCloseMinute() {
        return getInt("thursday_close_minute");
    }

    public int getFridayOpenMinute() {
        return getInt("friday_open_minute");
    }

    public int getFridayCloseMinute() {
        return getInt("friday_close_minute");
    }

    public int getSaturdayOpenMinute() {
        return getInt("saturday_open_minute");
    }

    public int getSaturdayCloseMinute() {
        return getInt("saturday_close_minute");
    }

    public int getSundayOpenMinute() {
        return getInt("sunday_open_minute");
    }

    public int getSundayCloseMinute() {
        return getInt("sunday_close_minute");
    }
}
