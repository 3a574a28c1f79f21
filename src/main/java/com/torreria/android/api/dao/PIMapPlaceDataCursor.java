package com.torreria.android.api.dao;

import java.io.File;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.torreria.android.api.PIMapVenue;
import com.torreria.android.api.PIMapsAPI;

/**
 * One place of a venue per row (columns of the venue's place queries).
 */
public class PIMapPlaceDataCursor extends PIMapDataCursor {

    public PIMapPlaceDataCursor(Cursor cursor) {
        super(cursor);
    }

    public String getUUID() {
        return getString("uuid");
    }

    public String getName() {
        return getString("name");
    }

    /** Database id of the place's zone (floor). */
    public long getZoneId() {
        return getLong("zone_id");
    }

    public String getPhoneNumber() {
        return getString("phone");
    }

    public String getDescription() {
        return getString("description");
    }

    /** The place's logo from the venue's image cache, or null when it has none. */
    public Bitmap getLogo(PIMapVenue venue) {
        String logo = getString("logo");
        if (logo == null) {
            return null;
        }
        File file = venue.getCacheFile(PIMapsAPI.DIR_PLACE_IMAGE, logo);
        return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }
}
