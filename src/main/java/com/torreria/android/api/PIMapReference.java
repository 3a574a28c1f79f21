package com.torreria.android.api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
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
        } catch (IOException | JSONException e) {
            Log.w(PIMapsAPI.TAG, "venue list not updated: " + e);
        }
        return venues(COLUMNS + " ORDER BY name COLLATE NOCASE");
    }

    /** The stored venues whose name contains the text, by name. */
    public PIMapVenueSummaryDataCursor getVenueSearchForName(String name) {
        return venues(COLUMNS + " WHERE name LIKE ? ORDER BY name COLLATE NOCASE", "%" + name + "%");
    }

    /** The stored venue with the UUID, or null. */
    public PIMapVenueSummaryDataCursor getVenueForUUID(String uuid) {
        PIMapVenueSummaryDataCursor venue = venues(COLUMNS + " WHERE uuid = ?", uuid);
        if (venue.getCount() == 0) {
            venue.close();
            return null;
        }
        return venue;
    }

    private PIMapVenueSummaryDataCursor venues(String sql, String... args) {
        Cursor cursor = mDatabase.getReadableDatabase().rawQuery(sql, args);
        cursor.moveToFirst();
        return new PIMapVenueSummaryDataCursor(cursor);
    }

    private static JSONArray download() throws IOException, JSONException {
        URL url = new URL(PIMapsAPI.ROOT_HOST.buildUpon().appendPath("venues").build().toString());
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(url + ": HTTP " + connection.getResponseCode());
            }
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            try (InputStream in = connection.getInputStream()) {
                for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
                    data.write(buffer, 0, n);
                }
            }
            return new JSONObject(new String(data.toByteArray(), StandardCharsets.UTF_8)).getJSONArray("venues");
        } finally {
            connection.disconnect();
        }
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
                    ContentValues values = new ContentValues();
                    values.put("_id", venue.getLong("id"));
                    values.put("uuid", venue.getString("uuid"));
                    values.put("name", venue.getString("name"));
                    values.put("venue_type_id", venue.getInt("venueTypeId"));
                    values.put("city", venue.getString("city"));
                    values.put("state", venue.getString("state"));
                    values.put("latitude", venue.getDouble("latitude"));
                    values.put("longitude", venue.getDouble("longitude"));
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
