package com.torreria.android.api.dao;

import android.database.Cursor;

import com.torreria.android.api.maps.PIMapLocation;
import com.torreria.android.api.maps.PIMapOverlayItem;

/**
 * The places of a venue's map (stores, services, parking) with their zone and location; the
 * columns are those of {@link PIMapPlaceDataCursor}.
 */
public class PIMapLandmarkDataCursor extends PIMapPlaceDataCursor {

    public PIMapLandmarkDataCursor(Cursor cursor) {
        super(cursor);
    }

    /** The current row as a map item. */
    public PIMapPlace getPlace() {
        return new PIMapPlace(new PIMapLocation(getDouble("latitude"), getDouble("longitude")), getName(),
            getPhoneNumber(), getInt("zone_index"), getId(), getUUID(), getInt("place_type_id"),
            getString("service_type_uuid"), getString("service_type_name"));
    }

    /**
     * A place on the map; its service type (UUID and name, null for places without one) lets the
     * map pick restaurants, ATMs and restrooms.
     */
    public static class PIMapPlace extends PIMapOverlayItem {

        private final String mServiceTypeUUID;
        private final String mServiceTypeName;

        public PIMapPlace(PIMapLocation location, String title, String subTitle, int zoneIndex, long id,
                String uuid, int placeTypeId, String serviceTypeUUID, String serviceTypeName) {
            super(location, title, subTitle, zoneIndex, id);
            mUUID = uuid;
            mPlaceTypeId = placeTypeId;
            mServiceTypeUUID = serviceTypeUUID;
            mServiceTypeName = serviceTypeName;
        }

        public String getServiceTypeUUID() {
            return mServiceTypeUUID;
        }

        public String getServiceTypeName() {
            return mServiceTypeName;
        }
    }
}
