package com.torreria.android.api;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.torreria.android.api.dao.PIMapVenueSummaryDataCursor;

/**
 * The reference list of venues (malls) served by the content host, kept in a local SQLite
 * database.
 */
public class PIMapReference {

    private static final String COLUMNS = "SELECT _id, uuid, name, venue_type_id, city, state, latitude,"
        + " longitude, phone FROM venues";

    private final ReferenceDatabase mDatabase;

    public PIMapReference(Context context) {
        mDatabase = new ReferenceDatabase(context.getApplicationContext());
    }

    /**
     * Every venue by name, on its first row. The list is fetched from the content host first
     * (network: call off the main thread); when the host cannot be reached, the stored list is
     * answered.
     */
    public PIMapVenueSummaryDataCursor getVenues() {
        try {
            mDatabase.store(download());
        } catch (IOException e) {
            Log.w(PIMapsAPI.TAG, "venue list not updated: " + e);
        } catch (JSONException e) {
            Log.w(PIMapsAPI.TAG, "venue list not updated: " + e);
        }
        return PIMapVenue.list(query(COLUMNS + " ORDER BY name COLLATE NOCASE"));
    }

    /** The stored venues whose name contains the text, by name. */
    public PIMapVenueSummaryDataCursor getVenueSearchForName(String name) {
        return PIMapVenue.list(query(COLUMNS + " WHERE name LIKE ? ORDER BY name COLLATE NOCASE", "%" + name + "%"));
    }

    /** The stored venue with the UUID, or null. */
    public PIMapVenueSummaryDataCursor getVenueForUUID(String uuid) {
        return PIMapVenue.first(query(COLUMNS + " WHERE uuid = ?", uuid));
    }

    private PIMapVenueSummaryDataCursor query(String sql, String... args) {
        return new PIMapVenueSummaryDataCursor(mDatabase.getReadableDatabase().rawQuery(sql, args));
    }

    private static JSONArray download() throws IOException, JSONException {
        byte[] data = PIMapVenue.get(PIMapsAPI.ROOT_HOST.buildUpon().appendPath("venues").build());
        return new JSONObject(new String(data, StandardCharsets.UTF_8)).getJSONArray("venues");
    }

    private static class ReferenceDatabase extends SQLiteOpenHelper {

        ReferenceDatabase(Context context) {
            super(context, "pimap_reference.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE venues (_id INTEGER PRIMARY KEY, uuid TEXT UNIQUE, name TEXT,"
                + " venue_type_id INTEGER, city TEXT, state TEXT, latitude REAL, longitude REAL, phone TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        /** Replaces the stored list. */
        void store(JSONArray venues) throws JSONException {
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try {
                db.delete("venues", null, null);
                for (int i = 0; i < venues.length(); i++) {
                    JSONObject venue = venues.getJSONObject(i);
                    ContentValues values = PIMapVenue.located(venue);
                    values.put("venue_type_id", venue.getInt("venueTypeId"));
                    values.put("city", venue.getString("city"));
                    values.put("state", venue.getString("state"));
                    values.put("phone", venue.getString("phone"));
                    db.insertOrThrow("venues", null, values);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }
}
