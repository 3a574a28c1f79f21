package com.dornezo.theclub.touchstream;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;

/**
 * Records what the user does, one touchstream row per action of a session, in PIProvider; the
 * device's last location fix is stored with each row. AnalyticsService reads and uploads a session.
 */
public class PI {

	/** What a row records. Rows store the ordinal as data_type, so the order is a stored format. */
	public enum TouchstreamType {
		SESSION_START, VISIT_VENUE_ID, SHOW_PLACE_DETAIL, SHOW_PROMO_DETAIL, SHOW_EVENT_DETAIL,
		SHOW_FEATURED_DETAIL, SHOW_PLACES, SHOW_EVENTS, SHOW_PROMOS, SHOW_SERVICES, SHOW_DINING,
		SEARCH_FOR_VENUE, SEARCH_FOR_PLACE, PLAY_GAME, ADD_FAVORITE_STORE, DELETE_FAVORITE_STORE
	}

	public static void addTouchStreamData(Context context, long sessionId, String data, long venueId, long time,
			TouchstreamType type) {
		ContentValues values = new ContentValues();
		values.put("session_id", sessionId);
		values.put("_data", data);
		values.put("venue_id", venueId);
		values.put("data_type", type.ordinal());
		values.put("visit_time", time);
		Location location = null;
		try {
			// the last fix any location provider got; without one the row keeps 0 for the location
			location = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
					.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
		} catch (SecurityException noLocationPermission) {
		}
		if (location != null) {
			values.put("loc_time", location.getTime());
			values.put("latitude", location.getLatitude());
			values.put("longitude", location.getLongitude());
			values.put("altitude", location.getAltitude());
		}
		context.getContentResolver().insert(PIProvider.CONTENT_URI, values);
	}

	/** The session's rows in the order they were recorded. */
	public static Cursor getTouchStreamData(Context context, long sessionId) {
		return context.getContentResolver().query(PIProvider.CONTENT_URI, null, "session_id=?",
				new String[] { String.valueOf(sessionId) }, "_id ASC");
	}

	public static void deleteTouchStreamData(Context context, long sessionId) {
		context.getContentResolver().delete(PIProvider.CONTENT_URI, "session_id=?",
				new String[] { String.valueOf(sessionId) });
	}
}
