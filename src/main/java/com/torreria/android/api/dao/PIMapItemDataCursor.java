package com.torreria.android.api.dao;

import android.database.Cursor;

import com.torreria.android.api.maps.PIMapLocation;
import com.torreria.android.api.maps.PIMapOverlayItem;

/**
 * Items of a venue's map with their zone and location: the wormholes (elevators, escalators) of
 * PIMapVenue.getMapWormholes(), or places when wrapped around a place cursor. Columns: _id, uuid,
 * name, zone_index, latitude, longitude, place_type_id, is_wormhole.
 */
public class PIMapItemDataCursor extends PIMapDataCursor {

    public PIMapItemDataCursor(Cursor cursor) {
        super(cursor);
    }

    /** The current row as a map item. */
    public PIMapItem getMapItem() {
        return new PIMapItem(new PIMapLocation(getDouble("latitude"), getDouble("longitude")), getString("name"),
            null, getInt("zone_index"), getId(), getString("uuid"), getInt("place_type_id"),
            getInt("is_wormhole") != 0);
    }

    /**
     * An item on the map; for a wormhole the place type is the wormhole type (100 elevator, 101
     * escalator).
     */
    public static class PIMapItem extends PIMapOverlayItem {

        public PIMapItem(PIMapLocation location, String title, String subTitle, int zoneIndex, long id,
                String uuid, int placeTypeId, boolean wormhole) {
            super(location, title, subTitle, zoneIndex, id);
            mUUID = uuid;
            mPlaceTypeId = placeTypeId;
            mWormhole = wormhole;
        }

        /** Nothing of the map shows a subtitle, so there is nothing to keep. */
        public void setSubTitle(String subTitle) {
        }
    }
}
