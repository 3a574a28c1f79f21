/*
 * Keeps one venue's data in a per-venue SQLite database and answers queries from it.
 * checkForUpdates starts a background thread that sends a conditional GET with the stored ETag to
 * the content host. On 200 it reads the JSON body, saves each place logo into the cache directory,
 * then replaces every table in one transaction through VenueDatabase.store. Progress callbacks are
 * posted to the main thread by deliver, which drops them once the observer is unregistered or
 * replaced. The query methods build SQL from shared column and join fragments and return cursor
 * wrappers on their first row, which the caller must close.
 */
package com.torreria.android.api;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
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
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.torreria.android.api.dao.PIMapItemDataCursor;
import com.torreria.android.api.dao.PIMapLandmarkDataCursor;
import com.torreria.android.api.dao.PIMapOperationMinutesDataCursor;
import com.torreria.android.api.dao.PIMapPlaceCategoriesDataCursor;
import com.torreria.android.api.dao.PIMapPlaceDataCursor;
import com.torreria.android.api.dao.PIMapPlacesWithCategoryDataCursor;
import com.torreria.android.api.dao.PIMapPromotionDataCursor;
import com.torreria.android.api.dao.PIMapServiceDataCursor;
import com.torreria.android.api.dao.PIMapVenueDataCursor;
import com.torreria.android.api.dao.PIMapZoneDataCursor;

/**
 * One venue (mall). {@link #checkForUpdates(PIVenueDownloadObserver)} downloads the venue's
 * data from the content host ({@link PIMapsAPI#ROOT_HOST}) into a local SQLite database and its
 * place logos into the cache; the query methods answer from that database.
 */
public class PIMapVenue {

    /** Place type of the stores, restaurants and theatres listed in the directory. */
    public static final int PLACE_TYPE_STORE = 1;
    /** Place type of service points (ATM, restroom) that are not listed in the directory. */
    public static final int PLACE_TYPE_SERVICE = 2;

    /**
     * Column list shared by every place query. The constant 0 AS is_wormhole gives place rows the
     * same columns as the wormhole query in getMapWormholes, so a PIMapItemDataCursor can read
     * either kind of row.
     */
    private static final String PLACE_COLUMNS = "SELECT p._id AS _id, p.uuid AS uuid, p.name AS name,"
        + " p.description AS description, p.phone AS phone, p.logo AS logo, p.zone_id AS zone_id,"
        + " z.zone_index AS zone_index, p.latitude AS latitude, p.longitude AS longitude,"
        + " p.place_type_id AS place_type_id, p.service_type_uuid AS service_type_uuid,"
        + " s.name AS service_type_name, 0 AS is_wormhole";

    /**
     * LEFT JOINs keep places that have no matching zone or service type; for those rows zone_index
     * and service_type_name come back null instead of the row being dropped.
     */
    private static final String PLACE_TABLES = " FROM places p LEFT JOIN zones z ON z._id = p.zone_id"
        + " LEFT JOIN service_types s ON s.uuid = p.service_type_uuid";

    /**
     * NOCASE makes the ordering ignore ASCII letter case, so "apple" and "Zara" sort as if both
     * were lower case.
     */
    private static final String BY_NAME = " ORDER BY p.name COLLATE NOCASE";

    /**
     * Day order used both to create the operation_minutes columns in onCreate and to read each
     * day's open/close pair in store, so the two must stay in step.
     */
    private static final String[] DAYS = { "monday", "tuesday", "wednesday", "thursday", "friday",
        "saturday", "sunday" };

    /**
     * Application context, taken in the constructor so that holding this object does not keep an
     * Activity alive.
     */
    private final Context mContext;
    private final String mVenueUUID;
    /**
     * Database named after the venue UUID, so each venue has its own file.
     */
    private final VenueDatabase mDatabase;
    /**
     * Bound to the main looper; deliver posts every observer callback through it, so callbacks run
     * on the main thread even though download runs on a worker thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile because the main thread reads it in deliver while checkForUpdates and
     * unRegisterPIVenueDownloadObserver write it, possibly from other threads.
     */
    private volatile PIVenueDownloadObserver mObserver;

    public PIMapVenue(Context context, String venueUUID) {
        mContext = context.getApplicationContext();
        mVenueUUID = venueUUID;
        mDatabase = new VenueDatabase(mContext, venueUUID);
    }

    public String getVenueUUID() {
        return mVenueUUID;
    }

    /** The venue's name, or null before its data has been downloaded. */
    public String getVenueName() {
        // getVenue returns an open cursor on the single venue row or null when the table is empty;
        // the finally below closes it after reading.
        PIMapVenueDataCursor venue = getVenue();
        if (venue == null) {
            return null;
        }
        try {
            return venue.getString(venue.getColumnIndexOrThrow("name"));
        } finally {
            venue.close();
        }
    }

    /** The venue's numeric id, or 0 before its data has been downloaded. */
    public long getVenueId() {
        PIMapVenueDataCursor venue = getVenue();
        if (venue == null) {
            return 0;
        }
        try {
            return venue.getId();
        } finally {
            venue.close();
        }
    }

    /** The venue's location, or null before its data has been downloaded. */
    public Location getLocation() {
        PIMapVenueDataCursor venue = getVenue();
        if (venue == null) {
            return null;
        }
        try {
            // The provider name is only a label on the Location; latitude and longitude come from
            // the stored venue row.
            Location location = new Location(PIMapsAPI.TAG);
            location.setLatitude(venue.getDouble(venue.getColumnIndexOrThrow("latitude")));
            location.setLongitude(venue.getDouble(venue.getColumnIndexOrThrow("longitude")));
            return location;
        } finally {
            venue.close();
        }
    }

    /** The venue's row, or null before its data has been downloaded. */
    public PIMapVenueDataCursor getVenue() {
        // The venue table holds at most one row, since store deletes it before inserting; first
        // returns null and closes the cursor when it is empty.
        return first(new PIMapVenueDataCursor(query("SELECT * FROM venue")));
    }

    /** The weekly hours with the given id (see {@link PIMapVenueDataCursor#getOperationMinutesId()}), or null. */
    public PIMapOperationMinutesDataCursor getOperationMinutes(long operationMinutesId) {
        // The id is bound as a string argument; SQLite compares it with the integer _id by
        // converting it, so "7" matches row 7.
        return first(new PIMapOperationMinutesDataCursor(query("SELECT * FROM operation_minutes WHERE _id = ?",
            String.valueOf(operationMinutesId))));
    }

    /** The zones (floors) in zone index order. */
    public PIMapZoneDataCursor getZones() {
        return list(new PIMapZoneDataCursor(query("SELECT * FROM zones ORDER BY zone_index")));
    }

    /** The directory's places (stores, restaurants, theatres), by name or else in id order. */
    public PIMapPlaceDataCursor getMapPlaces(boolean sortByName) {
        // Only rows with place_type_id equal to PLACE_TYPE_STORE are returned, so service points
        // and other types are left out of the directory.
        return list(new PIMapPlaceDataCursor(query(PLACE_COLUMNS + PLACE_TABLES + " WHERE p.place_type_id = ?"
            + (sortByName ? BY_NAME : " ORDER BY p._id"), String.valueOf(PLACE_TYPE_STORE))));
    }

    /** The directory's places by name. */
    public PIMapPlaceDataCursor getAllMapPlaces() {
        return getMapPlaces(true);
    }

    /** The directory's places whose name contains the text. */
    public PIMapPlaceDataCursor getMapPlaceSearchForName(String name) {
        // The text is wrapped in % so it matches anywhere in the name; for "cafe" the pattern is
        // %cafe%. An empty name gives %%, which matches every store.
        return list(new PIMapPlaceDataCursor(query(PLACE_COLUMNS + PLACE_TABLES
            + " WHERE p.place_type_id = ? AND p.name LIKE ?" + BY_NAME, String.valueOf(PLACE_TYPE_STORE),
            "%" + name + "%")));
    }

    /** The place (of any type) with the UUID, or null when there is none. */
    public PIMapPlaceDataCursor getMapPlaceForUUID(String uuid) {
        // No place type filter here, unlike the directory queries, so service points are found as
        // well.
        return first(new PIMapPlaceDataCursor(query(PLACE_COLUMNS + PLACE_TABLES + " WHERE p.uuid = ?", uuid)));
    }

    /** The directory's places once per category, by category name, then place name. */
    public PIMapPlacesWithCategoryDataCursor getPlacesByCategory() {
        // Inner joins drop places with no category, and a place in two categories yields two rows,
        // one under each category name.
        return list(new PIMapPlacesWithCategoryDataCursor(query(PLACE_COLUMNS + ", c.name AS category_name"
            + PLACE_TABLES + " JOIN place_categories pc ON pc.place_id = p._id"
            + " JOIN categories c ON c._id = pc.category_id WHERE p.place_type_id = ?"
            + " ORDER BY c.name COLLATE NOCASE, p.name COLLATE NOCASE", String.valueOf(PLACE_TYPE_STORE))));
    }

    /** The categories of a place, by name. */
    public PIMapPlaceCategoriesDataCursor getCategoriesForPlace(long placeId) {
        // Returns an empty cursor, not null, when the place has no categories; list still hands it
        // back.
        return list(new PIMapPlaceCategoriesDataCursor(query("SELECT c._id AS _id, c.name AS name"
            + " FROM categories c JOIN place_categories pc ON pc.category_id = c._id WHERE pc.place_id = ?"
            + " ORDER BY c.name COLLATE NOCASE", String.valueOf(placeId))));
    }

    /** The places offering the service type (e.g. restaurants), by name. */
    public PIMapServiceDataCursor getMapPlaceForServiceTypeUUID(String serviceTypeUUID) {
        return list(new PIMapServiceDataCursor(query(PLACE_COLUMNS + PLACE_TABLES
            + " WHERE p.service_type_uuid = ?" + BY_NAME, serviceTypeUUID)));
    }

    /** Every place of the map (stores, services, parking), by zone, then name. */
    public PIMapLandmarkDataCursor getMapLandmarks() {
        // No place type filter: every stored place is listed. Places without a zone have a null
        // zone_index, which SQLite sorts before all numbers.
        return list(new PIMapLandmarkDataCursor(query(PLACE_COLUMNS + PLACE_TABLES
            + " ORDER BY z.zone_index, p.name COLLATE NOCASE")));
    }

    /** The wormholes (elevators 100, escalators 101) of every zone, by zone, then name. */
    public PIMapItemDataCursor getMapWormholes() {
        // wormhole_type_id is aliased to place_type_id and is_wormhole is 1, so the rows match the
        // place columns that PIMapItemDataCursor reads.
        return list(new PIMapItemDataCursor(query("SELECT w._id AS _id, w.uuid AS uuid, w.name AS name,"
            + " w.zone_id AS zone_id, z.zone_index AS zone_index, w.latitude AS latitude,"
            + " w.longitude AS longitude, w.wormhole_type_id AS place_type_id, 1 AS is_wormhole"
            + " FROM wormholes w LEFT JOIN zones z ON z._id = w.zone_id"
            + " ORDER BY z.zone_index, w.name COLLATE NOCASE")));
    }

    /** The promotions of a type (1 event, 2 sale), by end date. */
    public PIMapPromotionDataCursor getPromotions(long promotionTypeId) {
        // end_date is stored as the text given by the JSON, so ordering is by string comparison.
        return list(new PIMapPromotionDataCursor(query("SELECT * FROM promotions WHERE promotion_type_id = ?"
            + " ORDER BY end_date", String.valueOf(promotionTypeId))));
    }

    /** The promotions of a type whose title contains the text, by end date. */
    public PIMapPromotionDataCursor getMapPromotionSearchForName(String name, long promotionTypeId) {
        return list(new PIMapPromotionDataCursor(query("SELECT * FROM promotions WHERE promotion_type_id = ?"
            + " AND title LIKE ? ORDER BY end_date", String.valueOf(promotionTypeId), "%" + name + "%")));
    }

    /** A file of this venue in the image cache directory dir (one of PIMapsAPI.DIR_*). */
    public File getCacheFile(String dir, String name) {
        // Layout is cacheDir/dir/venueUUID/name; downloadLogos writes logos to this path for
        // DIR_PLACE_IMAGE.
        return new File(new File(new File(mContext.getCacheDir(), dir), mVenueUUID), name);
    }

    /**
     * Downloads the venue's data when the content host has a newer version than the stored one,
     * on a background thread. The observer's callbacks run on the main thread until
     * {@link #unRegisterPIVenueDownloadObserver()} is called.
     */
    public void checkForUpdates(final PIVenueDownloadObserver observer) {
        // Set before the thread starts, so the first callback that deliver posts already finds
        // this observer registered.
        mObserver = observer;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on the new thread; each checkForUpdates call starts a separate thread.
                download(observer);
            }
        }, "PIMapVenue " + mVenueUUID).start();
    }

    /**
     * Clearing the field makes deliver skip every callback still queued or posted later, while the
     * download itself keeps running to its end.
     */
    public void unRegisterPIVenueDownloadObserver() {
        mObserver = null;
    }

    private void download(final PIVenueDownloadObserver observer) {
        try {
            // The venue document is fetched from ROOT_HOST/venues/<uuid>; logo URLs are built
            // below from this same URI.
            Uri venueUri = PIMapsAPI.ROOT_HOST.buildUpon().appendPath("venues").appendPath(mVenueUUID).build();
            HttpURLConnection connection = (HttpURLConnection) new URL(venueUri.toString()).openConnection();
            try {
                // With a stored ETag the request is conditional, and the host may answer 304 to
                // say the stored data is current.
                String etag = storedEtag();
                if (etag != null) {
                    connection.setRequestProperty("If-None-Match", etag);
                }
                // getResponseCode sends the request, so the header must be set before this call.
                int status = connection.getResponseCode();
                // Not modified: only fileReady is reported, and the finally still disconnects.
                if (status == HttpURLConnection.HTTP_NOT_MODIFIED) {
                    deliver(observer, new Runnable() {
                        @Override
                        public void run() {
                            observer.fileReady();
                        }
                    });
                    return;
                }
                // Any status other than 304 or 200 becomes an IOException, which the outer catch
                // reports through failedWithError.
                if (status != HttpURLConnection.HTTP_OK) {
                    throw new IOException("venue " + mVenueUUID + ": HTTP " + status);
                }
                deliver(observer, new Runnable() {
                    @Override
                    public void run() {
                        observer.fileNeedsUpdate();
                    }
                });
                // -1 when the response gives no Content-Length, and the observer receives that
                // value as is.
                final int length = connection.getContentLength();
                deliver(observer, new Runnable() {
                    @Override
                    public void run() {
                        observer.bytesToReceive(length);
                    }
                });
                // Adapts body's progress calls into posted dataReceived callbacks; the count
                // passed is the total read so far, not the size of the last chunk.
                byte[] data = body(connection, new PIVenueDownloadObserver() {
                    @Override
                    public void dataReceived(final int bytes) {
                        deliver(observer, new Runnable() {
                            @Override
                            public void run() {
                                observer.dataReceived(bytes);
                            }
                        });
                    }
                });
                // A body that is not a JSON object throws JSONException here, before any logo or
                // table is written.
                JSONObject venue = new JSONObject(new String(data, StandardCharsets.UTF_8));
                // Logos are fetched before the database is replaced; if one fails, store is never
                // reached, the old data and ETag stay, and the next check downloads everything
                // again.
                downloadLogos(venueUri, venue.getJSONArray("places"));
                // The response's ETag header is saved with the venue row so the next check can
                // send it as If-None-Match; it may be null if the host sends none.
                mDatabase.store(venue, connection.getHeaderField("ETag"));
            } finally {
                connection.disconnect();
            }
            // Posted only after store finished, so the observer sees fileDidUpdate then fileReady
            // once the new data can be queried.
            deliver(observer, new Runnable() {
                @Override
                public void run() {
                    observer.fileDidUpdate();
                }
            });
            deliver(observer, new Runnable() {
                @Override
                public void run() {
                    observer.fileReady();
                }
            });
        } catch (final Exception e) {
            // Catches every Exception, including runtime SQL errors from store, and hands it to
            // the observer on the main thread.
            deliver(observer, new Runnable() {
                @Override
                public void run() {
                    observer.failedWithError(e);
                }
            });
        }
    }

    /**
     * Writes each place's logo into this venue's place-image cache folder, overwriting any file of
     * the same name.
     */
    private void downloadLogos(Uri venueUri, JSONArray places) throws IOException, JSONException {
        for (int i = 0; i < places.length(); i++) {
            // optString with a null fallback yields null when the key is absent, so places without
            // a logo are skipped.
            String logo = places.getJSONObject(i).optString("logo", null);
            if (logo == null) {
                continue;
            }
            File file = getCacheFile(PIMapsAPI.DIR_PLACE_IMAGE, logo);
            // Same folder that getCacheFile builds for DIR_PLACE_IMAGE, without the file name.
            File folder = new File(new File(mContext.getCacheDir(), PIMapsAPI.DIR_PLACE_IMAGE), mVenueUUID);
            // Canonical paths resolve ".." and similar parts; a logo name whose file would not sit
            // directly in the venue folder, such as "../x.png" or "a/b.png", is skipped.
            if (!folder.getCanonicalFile().equals(file.getCanonicalFile().getParentFile())) {
                continue;
            }
            // Each logo is fetched from <venue URI>/logos/<name> and must answer 200, or get
            // throws and the whole download fails.
            byte[] data = get(venueUri.buildUpon().appendPath("logos").appendPath(logo).build());
            // Creates the cache folders on first use; mkdirs does nothing when they already exist.
            file.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(file);
            try {
                out.write(data);
            } finally {
                out.close();
            }
        }
    }

    /** The body of a GET of uri, which must answer 200. */
    static byte[] get(Uri uri) throws IOException {
        // Plain unconditional GET with no progress reporting.
        HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(uri + ": HTTP " + connection.getResponseCode());
            }
            // The base observer's dataReceived does nothing, so body reads without reporting.
            return body(connection, new PIVenueDownloadObserver());
        } finally {
            connection.disconnect();
        }
    }

    /** The connection's body; progress hears dataReceived with the bytes read so far after each read. */
    private static byte[] body(HttpURLConnection connection, PIVenueDownloadObserver progress) throws IOException {
        // Grows as chunks arrive, so the whole body is held in memory.
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        InputStream in = connection.getInputStream();
        try {
            // read returns -1 at end of stream, which ends the loop; a read of 0 bytes adds
            // nothing but still reports.
            for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
                data.write(buffer, 0, n);
                // Reports the running total: a 2500-byte body read as 1024, 1024 and 452 bytes
                // reports 1024, 2048, then 2500.
                progress.dataReceived(data.size());
            }
        } finally {
            in.close();
        }
        return data.toByteArray();
    }

    /** Runs a callback on the main thread while the observer is still registered. */
    private void deliver(final PIVenueDownloadObserver observer, final Runnable callback) {
        // The check is made when the posted task runs, not when it is posted, so a callback queued
        // before unregistering is dropped too.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Compares by identity: after a later checkForUpdates with another observer,
                // callbacks of the earlier download are dropped.
                if (mObserver == observer) {
                    callback.run();
                }
            }
        });
    }

    /**
     * The ETag saved by store with the venue row, or null when nothing has been stored yet.
     */
    private String storedEtag() {
        Cursor c = query("SELECT etag FROM venue");
        try {
            // A stored row whose etag column is null also gives null, so the next request is sent
            // without If-None-Match.
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /**
     * Every query goes through the readable database; args bind to the ? placeholders in order.
     */
    private Cursor query(String sql, String... args) {
        return mDatabase.getReadableDatabase().rawQuery(sql, args);
    }

    /** The cursor on its first row. */
    static <T extends Cursor> T list(T cursor) {
        // The cursor is returned even when it has no rows; callers tell this by its count or the
        // move result.
        cursor.moveToFirst();
        return cursor;
    }

    /** The cursor on its first row, or null (closed) when it has none. */
    static <T extends Cursor> T first(T cursor) {
        // An empty cursor is closed here, so a null result leaves nothing for the caller to close.
        if (cursor.moveToFirst()) {
            return cursor;
        }
        cursor.close();
        return null;
    }

    /**
     * Receives the progress of {@link PIMapVenue#checkForUpdates(PIVenueDownloadObserver)}:
     * fileNeedsUpdate, bytesToReceive, dataReceived (bytes so far), fileDidUpdate and fileReady
     * when a newer version is downloaded; only fileReady when the stored one is current;
     * failedWithError when the download or storing fails.
     */
    public static class PIVenueDownloadObserver {

        /**
         * The observer methods are empty, so a subclass overrides only the callbacks it needs.
         */
        public void bytesToReceive(int bytes) {
        }

        public void dataReceived(int bytes) {
        }

        public void failedWithError(Exception e) {
        }

        public void fileDidUpdate() {
        }

        public void fileReady() {
        }

        public void fileNeedsUpdate() {
        }
    }

    /**
     * The columns that the JSON objects of venues (of the venue and of the reference list), places and
     * wormholes give alike: _id, uuid, name, latitude and longitude.
     */
    static ContentValues located(JSONObject o) throws JSONException {
        // JSON "id" becomes the row's _id, so the ids given by the host are kept as primary keys.
        // getLong, getString and getDouble throw JSONException when a key is missing, which aborts
        // store.
        ContentValues values = new ContentValues();
        values.put("_id", o.getLong("id"));
        values.put("uuid", o.getString("uuid"));
        values.put("name", o.getString("name"));
        values.put("latitude", o.getDouble("latitude"));
        values.put("longitude", o.getDouble("longitude"));
        return values;
    }

    /** The venue's local database, one per venue. */
    private static class VenueDatabase extends SQLiteOpenHelper {

        VenueDatabase(Context context, String venueUUID) {
            // One file per venue UUID at schema version 1.
            super(context, "pimap_venue_" + venueUUID + ".db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The etag column lives in the venue row, so it is replaced together with the data it
            // describes.
            db.execSQL("CREATE TABLE venue (_id INTEGER PRIMARY KEY, uuid TEXT, name TEXT, latitude REAL,"
                + " longitude REAL, phone TEXT, operation_minutes_id INTEGER, etag TEXT)");
            // Builds two INTEGER columns per day in DAYS order: monday_open_minute,
            // monday_close_minute, and so on through sunday.
            StringBuilder minutes = new StringBuilder("CREATE TABLE operation_minutes (_id INTEGER PRIMARY KEY");
            for (String day : DAYS) {
                minutes.append(", ").append(day).append("_open_minute INTEGER, ").append(day).append("_close_minute INTEGER");
            }
            db.execSQL(minutes.append(')').toString());
            db.execSQL("CREATE TABLE zones (_id INTEGER PRIMARY KEY, zone_index INTEGER, name TEXT, area_name TEXT,"
                + " min_latitude REAL, min_longitude REAL, max_latitude REAL, max_longitude REAL)");
            db.execSQL("CREATE TABLE service_types (uuid TEXT PRIMARY KEY, name TEXT)");
            db.execSQL("CREATE TABLE places (_id INTEGER PRIMARY KEY, uuid TEXT, name TEXT, description TEXT,"
                + " phone TEXT, logo TEXT, zone_id INTEGER, latitude REAL, longitude REAL, place_type_id INTEGER,"
                + " service_type_uuid TEXT)");
            // UNIQUE names let store insert each category name once and reuse its generated id for
            // every place that names it.
            db.execSQL("CREATE TABLE categories (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE)");
            // Join table between places and categories; a place may have many categories and a
            // category many places.
            db.execSQL("CREATE TABLE place_categories (place_id INTEGER, category_id INTEGER)");
            db.execSQL("CREATE TABLE wormholes (_id INTEGER PRIMARY KEY, uuid TEXT, name TEXT,"
                + " wormhole_type_id INTEGER, zone_id INTEGER, latitude REAL, longitude REAL)");
            db.execSQL("CREATE TABLE promotions (_id INTEGER PRIMARY KEY, promotion_type_id INTEGER, type TEXT,"
                + " title TEXT, description TEXT, start_date TEXT, end_date TEXT, place_uuid TEXT, display_image TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        /** Replaces the stored venue data with the downloaded one. */
        void store(JSONObject data, String etag) throws JSONException {
            // Runs on the download thread.
            SQLiteDatabase db = getWritableDatabase();
            // All deletes and inserts share one transaction: if any step throws, endTransaction
            // rolls back and the previous data and ETag stay as they were.
            db.beginTransaction();
            try {
                // Every table is emptied first, so rows missing from the new document do not
                // survive the update.
                for (String table : new String[] { "venue", "operation_minutes", "zones", "service_types", "places",
                        "categories", "place_categories", "wormholes", "promotions" }) {
                    db.delete(table, null, null);
                }
                // Missing keys in the venue object throw JSONException, which ends the transaction
                // without success.
                JSONObject venue = data.getJSONObject("venue");
                ContentValues values = located(venue);
                values.put("phone", venue.getString("phone"));
                values.put("operation_minutes_id", venue.getLong("operationMinutesId"));
                values.put("etag", etag);
                db.insertOrThrow("venue", null, values);

                JSONArray array = data.getJSONArray("operationMinutes");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.getJSONObject(i);
                    values = new ContentValues();
                    values.put("_id", o.getLong("id"));
                    for (String day : DAYS) {
                        // Each day is a two-element array read as open then close; for monday
                        // [600, 1260] the row gets monday_open_minute 600 and monday_close_minute
                        // 1260. A missing day key throws.
                        JSONArray openClose = o.getJSONArray(day);
                        values.put(day + "_open_minute", openClose.getInt(0));
                        values.put(day + "_close_minute", openClose.getInt(1));
                    }
                    db.insertOrThrow("operation_minutes", null, values);
                }

                array = data.getJSONArray("zones");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.getJSONObject(i);
                    // Bounds are read as [minLatitude, minLongitude, maxLatitude, maxLongitude] by
                    // position.
                    JSONArray bounds = o.getJSONArray("bounds");
                    values = new ContentValues();
                    values.put("_id", o.getLong("id"));
                    values.put("zone_index", o.getInt("index"));
                    values.put("name", o.getString("name"));
                    values.put("area_name", o.optString("area", null));
                    values.put("min_latitude", bounds.getDouble(0));
                    values.put("min_longitude", bounds.getDouble(1));
                    values.put("max_latitude", bounds.getDouble(2));
                    values.put("max_longitude", bounds.getDouble(3));
                    db.insertOrThrow("zones", null, values);
                }

                array = data.getJSONArray("serviceTypes");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.getJSONObject(i);
                    values = new ContentValues();
                    values.put("uuid", o.getString("uuid"));
                    values.put("name", o.getString("name"));
                    db.insertOrThrow("service_types", null, values);
                }

                array = data.getJSONArray("places");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.getJSONObject(i);
                    values = located(o);
                    values.put("description", o.optString("description", null));
                    values.put("phone", o.optString("phone", null));
                    values.put("logo", o.optString("logo", null));
                    values.put("zone_id", o.getLong("zone"));
                    values.put("place_type_id", o.getInt("typeId"));
                    values.put("service_type_uuid", o.optString("serviceType", null));
                    db.insertOrThrow("places", null, values);
                    JSONArray categories = o.optJSONArray("categories");
                    // The null check lets places without a categories array store no links.
                    for (int j = 0; categories != null && j < categories.length(); j++) {
                        values = new ContentValues();
                        values.put("name", categories.getString(j));
                        // An existing name makes this insert do nothing, keeping its first id; for
                        // two places both listing the same name, the second insert is ignored and
                        // both links below get the same category id.
                        db.insertWithOnConflict("categories", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                        // Looks the category id up by name, so it works whether the row was just
                        // inserted or already existed.
                        db.execSQL("INSERT INTO place_categories (place_id, category_id)"
                            + " SELECT ?, _id FROM categories WHERE name = ?",
                            new Object[] { o.getLong("id"), categories.getString(j) });
                    }
                }

                array = data.getJSONArray("wormholes");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.getJSONObject(i);
                    values = located(o);
                    values.put("wormhole_type_id", o.getInt("typeId"));
                    values.put("zone_id", o.getLong("zone"));
                    db.insertOrThrow("wormholes", null, values);
                }

                array = data.getJSONArray("promotions");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.getJSONObject(i);
                    values = new ContentValues();
                    values.put("_id", o.getLong("id"));
                    values.put("promotion_type_id", o.getInt("promotionTypeId"));
                    values.put("type", o.getString("type"));
                    values.put("title", o.getString("title"));
                    values.put("description", o.optString("description", null));
                    values.put("start_date", o.getString("startDate"));
                    values.put("end_date", o.getString("endDate"));
                    values.put("place_uuid", o.optString("placeUUID", null));
                    values.put("display_image", o.optString("displayImage", null));
                    db.insertOrThrow("promotions", null, values);
                }
                // Marks the transaction to commit; without this call the endTransaction below
                // rolls everything back.
                db.setTransactionSuccessful();
            } finally {
                // In finally so the transaction is always ended, including when an insert or JSON
                // read throws.
                db.endTransaction();
            }
        }
    }
}
