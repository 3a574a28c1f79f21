package com.torreria.android.api.dao;

import android.database.Cursor;

/**
 * One (category, place) pair per row, ordered by category name, then place name. The place
 * columns are those of {@link PIMapPlaceDataCursor}, so _id is the place's id.
 */
public class PIMapPlacesWithCategoryDataCursor extends PIMapDataCursor {

    public PIMapPlacesWithCategoryDataCursor(Cursor cursor) {
        super(cursor);
    }

    public String getCategoryName() {
        return getString("category_name");
    }

    public String getPlaceName() {
        return getString("name");
    }

    public String getPlaceUUID() {
        return getString("uuid");
    }

    public long getPlaceId() {
        return getId();
    }
}
