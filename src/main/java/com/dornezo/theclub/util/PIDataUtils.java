package com.dornezo.theclub.util;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.provider.Settings;

import com.torreria.android.api.PIMapVenue;
import com.torreria.android.api.dao.PIMapItemDataCursor;
import com.torreria.android.api.dao.PIMapPlaceDataCursor;
import com.torreria.android.api.dao.PIMapPromotionDataCursor;
import com.torreria.android.api.dao.PIMapServiceDataCursor;
import com.torreria.android.api.dao.PIMapZoneDataCursor;

/**
 * Lookups in the venue-map data for the screens, and the device facts a touchstream record names.
 */
public class PIDataUtils {
	/** The text in the named column of the cursor's current row; null if the cursor has no such column. */
	public static String getString(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		return index < 0 ? null : cursor.getString(index);
	}

	/** The name of the venue's place with the UUID, or null when there is none. */
	public static String getPlaceName(PIMapVenue venue, String placeUUID) {
		PIMapPlaceDataCursor place = venue.getMapPlaceForUUID(placeUUID);
		if (place == null) {
			return null;
		}
		try {
			return place.getName();
		} finally {
			place.close();
		}
	}

	/** The id of the venue's place with the UUID, or -1 when there is none. */
	public static long getPlaceId(PIMapVenue venue, String placeUUID) {
		PIMapPlaceDataCursor place = venue.getMapPlaceForUUID(placeUUID);
		if (place == null) {
			return -1;
		}
		try {
			return place.getId();
		} finally {
			place.close();
		}
	}

	/**
	 * A cursor on the place with the id: the given cursor (e.g. a list's own) moved to that row when
	 * it holds it (else left on its row), or a new cursor over all the venue's places moved to it;
	 * null when there is none.
	 */
	public static PIMapPlaceDataCursor getPIMapPlaceDataCursorForPlace(PIMapVenue venue, PIMapPlaceDataCursor cursor, long placeId) {
		if (cursor != null && !cursor.isClosed()) {
			int position = cursor.getPosition();
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				if (cursor.getId() == placeId) {
					return cursor;
				}
			}
			cursor.moveToPosition(position);
		}
		PIMapPlaceDataCursor places = venue.getMapLandmarks();
		if (places.moveToFirst()) {
			do {
				if (places.getId() == placeId) {
					return places;
				}
			} while (places.moveToNext());
		}
		places.close();
		return null;
	}

	/** As getPIMapPlaceDataCursorForPlace, for the place with the UUID, as a service cursor. */
	public static PIMapServiceDataCursor getPIMapServiceDataCursorForService(PIMapVenue venue, PIMapServiceDataCursor cursor, String uuid) {
		if (cursor != null && !cursor.isClosed()) {
			int position = cursor.getPosition();
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				if (uuid.equals(cursor.getUUID())) {
					return cursor;
				}
			}
			cursor.moveToPosition(position);
		}
		PIMapPlaceDataCursor place = venue.getMapPlaceForUUID(uuid);
		return place == null ? null : new PIMapServiceDataCursor(place.getCursor());
	}

	/** The name of the venue's zone (floor) with the id, or null. */
	public static String getZoneName(PIMapVenue venue, long zoneId) {
		PIMapZoneDataCursor zones = venue.getZones();
		try {
			if (zones.moveToFirst()) {
				do {
					if (zones.getId() == zoneId) {
						return zones.getName();
					}
				} while (zones.moveToNext());
			}
			return null;
		} finally {
			zones.close();
		}
	}

	/** The place of the promotion with the id as a map item, or null. */
	public static PIMapItemDataCursor.PIMapItem getMapItem(PIMapVenue venue, long promoId) {
		String placeUUID = getPromotionValue(venue, promoId, "place_uuid");
		PIMapPlaceDataCursor place = placeUUID == null ? null : venue.getMapPlaceForUUID(placeUUID);
		if (place == null) {
			return null;
		}
		try {
			return new PIMapItemDataCursor(place.getCursor()).getMapItem();
		} finally {
			place.close();
		}
	}

	/** The title of the promotion with the id, or null. */
	public static String getPromoName(PIMapVenue venue, long promoId) {
		return getPromotionValue(venue, promoId, "title");
	}

	/** A column of the promotion (event 1 or sale 2) with the id. */
	private static String getPromotionValue(PIMapVenue venue, long promoId, String column) {
		for (long type = 1; type <= 2; type++) {
			PIMapPromotionDataCursor promotions = venue.getPromotions(type);
			try {
				if (promotions.moveToFirst()) {
					do {
						if (promotions.getId() == promoId) {
							return getString(promotions, column);
						}
					} while (promotions.moveToNext());
				}
			} finally {
				promotions.close();
			}
		}
		return null;
	}

	/** This device's id. */
	public static String getUUID(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** The device model. */
	public static String getDevice() {
		return Build.MODEL;
	}

	/** The Android version. */
	public static String getVersion() {
		return Build.VERSION.RELEASE;
	}
}
