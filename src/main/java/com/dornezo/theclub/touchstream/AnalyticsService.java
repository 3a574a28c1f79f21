/*
 * Turns the stored touch-stream events for one session into a text file of bracketed key=value
 * records and uploads that file with a POST client. An intent carrying a positive session id
 * reaches onHandleIntent, which calls submitTouchstream; that method can also be called directly.
 * submitTouchstream reads a cursor of event rows, writes one record per row, then appends a
 * closing session record with an end time. The file is sent only after the writer is closed. Only
 * when the upload succeeds are the stored rows deleted and, if this session is still current, the
 * session id reset; otherwise the data stays for a later attempt.
 */
package com.dornezo.theclub.touchstream;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.dornezo.theclub.TheClubApplication;
import com.dornezo.theclub.util.DateUtils;
import com.dornezo.theclub.util.PIDataUtils;
import com.torreria.android.app.net.PIPostClient;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * IntentService runs onHandleIntent on one worker thread and handles queued intents one after
 * another, so two submissions started through this service never build the file at the same time.
 */
public class AnalyticsService extends IntentService {

    /**
     * Each *_TAG ending in "=" is a key prefix; the value is appended right after it, and pairs
     * are joined with COMMA inside one bracketed record.
     */
    private static final String APP_ID_TAG = "app_id=";
    private static final String UUID_TAG = "uuid=";
    private static final String SOURCE_TAG = "source=";
    private static final String OS_TAG = "os_version=";
    private static final String ALTITUDE_TAG = "loc_alt=";
    private static final String LATITUDE_TAG = "loc_lat=";
    private static final String LONGITUDE_TAG = "loc_lon=";
    private static final String STORE_ID_TAG = "store_id=";
    private static final String PROMO_ID_TAG = "promotion_id=";
    private static final String VISIT_VENUE_TAG = "visit_venue_id=";
    private static final String FOUND_IN_VENUE_TAG = "found_in_venue_id=";
    private static final String FOUND_AT_STORE_TAG = "found_at_store_id=";
    private static final String SESSION_START_TAG = "session_start_time=";
    private static final String SESSION_END_TAG = "session_end_time=";
    private static final String TIME_OF_VISIT_TAG = "time_of_visit=";
    /**
     * A complete pair rather than a prefix: rid=1 marks the session records, meaning the opening
     * SESSION_START record and the closing record written after the loop.
     */
    private static final String SESSION_TAG = "rid=1";
    /**
     * Fixed name inside the app's private files directory, so each submission overwrites the file
     * of the previous one.
     */
    private static final String TOUCHSTREAM_FILE = "touchstream.txt";
    private static final String SHOW_FOR_VENUE_TAG = "show_for_venue_id=";
    private static final String COMMA = ",";
    /**
     * A complete pair as well: rid=2 marks every per-event record built in the switch.
     */
    private static final String TOUCHSTREAM_TAG = "rid=2";
    /**
     * Followed by one of the SHOW_* words, which name the screen the event came from, e.g.
     * show=Dining.
     */
    private static final String SHOW_TAG = "show=";
    private static final String SEARCH_TAG = "search_keyword=";
    private static final String LOC_TIME_TAG = "loc_time=";
    private static final String SHOW_STORES = "Stores";
    private static final String SHOW_PROMOS = "Promos";
    private static final String SHOW_EVENTS = "Events";
    private static final String SHOW_FEATURED = "Featured";
    private static final String SHOW_SERVICES = "Services";
    private static final String SHOW_DINING = "Dining";
    /**
     * These three are full pairs used as markers, appended without a following value.
     */
    private static final String PLAY_GAME_TAG = "type=PlayGame";
    private static final String ADD_FAVORITE_TAG = "type=AddFavoriteStore";
    private static final String DELETE_FAVORITE_TAG = "type=DeleteFavoriteStore";

    /**
     * IntentService uses this string as the name of its worker thread.
     */
    public AnalyticsService() {
        super("AnalyticsService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing extra yields 0, which the check below treats as "nothing to submit".
        long sessionId = intent.getLongExtra("session_id", 0);
        // Only positive ids are submitted; 0 and negative values end the intent without touching
        // storage or the network.
        if (sessionId > 0) {
            submitTouchstream(getApplicationContext(), sessionId);
        }
    }

    /**
     * Reads the installed app's versionName through the application-wide context rather than the
     * context passed to submitTouchstream. If the package lookup throws NameNotFoundException, the
     * error is logged and the initial value of result is returned, so callers never see the
     * exception.
     */
    private static String getSoftwareVersion() {
        String result = "";
        try {
            PackageManager manager = TheClubApplication.getContext().getPackageManager();
            PackageInfo info = manager.getPackageInfo(TheClubApplication.getContext().getPackageName(), 0);
            result = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("TheClub", "Package name not found", e);
        }
        return result;
    }

    /**
     * Despite its name, locationsToSubmit is the session id: it selects the rows to read, the rows
     * to delete after a successful upload, and the session id to compare before a reset. Every
     * failure inside the try, whether in the file or the upload, ends the call quietly with the
     * stored rows left in place.
     */
    public static void submitTouchstream(Context context, long locationsToSubmit) {
        Cursor touchstream = PI.getTouchStreamData(context, locationsToSubmit);
        // Returning before the try keeps the finally block from calling close on a null cursor.
        if (touchstream == null) {
            return;
        }

        OutputStreamWriter writer = null;
        try {
            // Both times start at the current clock. firstPushTime changes only when a
            // SESSION_START row is seen, and lastPushTime follows every row, so comparing them
            // later shows whether any row after the start carried a different time.
            long firstPushTime = System.currentTimeMillis();
            long lastPushTime = firstPushTime;
            // appId, uuid, source and version are fetched once and reused in every record of the
            // file.
            String appId = "Club-" + getSoftwareVersion();
            String uuid = PIDataUtils.getUUID(context);

            String source = PIDataUtils.getDevice();
            String version = PIDataUtils.getVersion();

            // Column indexes are looked up once before the loop instead of once per row.
            int dataColumn = touchstream.getColumnIndex("_data");
            int venueColumn = touchstream.getColumnIndex("venue_id");
            int dataTypeColumn = touchstream.getColumnIndex("data_type");
            int visitTimeColumn = touchstream.getColumnIndex("visit_time");
            int locTimeColumn = touchstream.getColumnIndex("loc_time");
            int latitudeColumn = touchstream.getColumnIndex("latitude");
            int longitudeColumn = touchstream.getColumnIndex("longitude");
            int elevationColumn = touchstream.getColumnIndex("altitude");
            // The old file is deleted and a new File object is built for the same path, so the
            // writer starts on an empty file and no records from an earlier run are sent again.
            File dir = context.getFilesDir();
            File touchstreamFile = new File(dir, TOUCHSTREAM_FILE);
            touchstreamFile.delete();
            touchstreamFile = new File(dir, TOUCHSTREAM_FILE);
            writer = new OutputStreamWriter(new FileOutputStream(touchstreamFile));

            // moveToFirst also places the cursor on the first row, which the do-while below needs
            // because it reads a row before it advances.
            if (!touchstream.moveToFirst()) {
                // Nothing recorded for this session
                writer.close();
                return;
            }
            // Each row becomes one record of the form [rid=...,key=value,...]. Records are written
            // back to back with no separator between the closing and opening brackets.
            do {
                StringBuilder data = new StringBuilder();
                data.append("[");
                // The stored integer is used as an index into PI.TouchstreamType.values(), so the
                // number must match the position of the constant in that enum's declaration order.
                int dataType = touchstream.getInt(dataTypeColumn);
                String venueData = touchstream.getString(dataColumn);
                long visitTime = touchstream.getLong(visitTimeColumn);
                // Updated before the switch, so after the loop it holds the visit time of the last
                // row read, whatever its type.
                lastPushTime = visitTime;
                String venueId = touchstream.getString(venueColumn);
                long locTime = touchstream.getLong(locTimeColumn);
                String latitude = touchstream.getString(latitudeColumn);
                String longitude = touchstream.getString(longitudeColumn);
                String altitude = touchstream.getString(elevationColumn);
                // A type that has no case here leaves the record as just "[]", which is still
                // written.
                switch (PI.TouchstreamType.values()[dataType]) {
                    // The opening session record is the only per-row record that carries app_id,
                    // source and os_version. It gives the start time, formatted by DateUtils,
                    // alongside the location.
                    case SESSION_START:
                        data.append(SESSION_TAG);  //rid=1
                        data.append(COMMA);
                        data.append(APP_ID_TAG);
                        data.append(appId);
                        data.append(COMMA);
                        data.append(UUID_TAG);
                        data.append(uuid);
                        data.append(COMMA);
                        data.append(SOURCE_TAG);
                        data.append(source);
                        data.append(COMMA);
                        data.append(OS_TAG);
                        data.append(version);
                        data.append(COMMA);
                        data.append(LATITUDE_TAG);
                        data.append(latitude);
                        data.append(COMMA);
                        data.append(LONGITUDE_TAG);
                        data.append(longitude);
                        data.append(COMMA);
                        data.append(SESSION_START_TAG);
                        data.append(DateUtils.getTouchstreamDate(visitTime));
                        // Marks the session start. The end-time choice after the loop compares
                        // against this value.
                        firstPushTime = visitTime;
                        break;
                    // Venue visit record, keyed by the row's venue_id. Altitude and loc_time are
                    // added only when a location time was stored.
                    case VISIT_VENUE_ID:
                        data.append(TOUCHSTREAM_TAG);
                        data.append(COMMA);
                        data.append(UUID_TAG);
                        data.append(uuid);
                        data.append(COMMA);
                        data.append(VISIT_VENUE_TAG);
                        data.append(venueId);
                        data.append(COMMA);
                        data.append(LATITUDE_TAG);
                        data.append(latitude);
                        data.append(COMMA);
                        data.append(LONGITUDE_TAG);
                        data.append(longitude);
                        data.append(COMMA);
                        // Example: with locTime 0 the record reads
                        // [rid=2,uuid=U,visit_venue_id=V,loc_lat=A,loc_lon=B,time_of_visit=D].
                        // With locTime 1500 it also gets loc_alt and loc_time=1500 before
                        // time_of_visit.
                        if (locTime > 0) {
                            data.append(ALTITUDE_TAG);
                            data.append(altitude);
                            data.append(COMMA);
                            data.append(LOC_TIME_TAG);
                            // Unlike the visit time, loc_time is written as the raw long and not
                            // passed through DateUtils.
                            data.append(locTime);
                            data.append(COMMA);
                        }
                        data.append(TIME_OF_VISIT_TAG);
                        data.append(DateUtils.getTouchstreamDate(visitTime));
                        break;
                    // Detail records name the venue through show_for_venue_id, the screen through
                    // show=, and the shown item through the row's _data column. Here that item
                    // goes under store_id=.
                    case SHOW_PLACE_DETAIL:
                        data.append(TOUCHSTREAM_TAG);
                        data.append(COMMA);
                        data.append(UUID_TAG);
                        data.append(uuid);
                        data.append(COMMA);
                        data.append(SHOW_FOR_VENUE_TAG);
                        data.append(venueId);
                        data.append(COMMA);
                        data.append(SHOW_TAG);
                        data.append(SHOW_STORES);
                        data.append(COMMA);
                        data.append(STORE_ID_TAG);
                        data.append(venueData);
                        data.append(COMMA);
                        data.append(LATITUDE_TAG);
                        data.append(latitude);
                        data.append(COMMA);
                        data.append(LONGITUDE_TAG);
                        data.append(longitude);
                        data.append(COMMA);
                        data.append(TIME_OF_VISIT_TAG);
                        data.append(DateUtils.getTouchstreamDate(visitTime));
                        break;
                    // Same shape as the place detail, but show=Promos and the _data value goes
                    // under promotion_id=.
                    case SHOW_PROMO_DETAIL:
                        data.append(TOUCHSTREAM_TAG);
                        data.append(COMMA);
                        data.append(UUID_TAG);
                        data.append(uuid);
                        data.append(COMMA);
                        data.append(SHOW_FOR_VENUE_TAG);
                        data.append(venueId);
                        data.append(COMMA);
                        data.append(SHOW_TAG);
                        data.append(SHOW_PROMOS);
                        data.append(COMMA);
                        data.append(PROMO_ID_TAG);
                        data.append(venueData);
                        data.append(COMMA);
                        data.append(LATITUDE_TAG);
                        data.append(latitude);
                        data.append(COMMA);
                        data.append(LONGITUDE_TAG);
                        data.append(longitude);
                        data.append(COMMA);
                        data.append(TIME_OF_VISIT_TAG);
                        data.append(DateUtils.getTouchstreamDate(visitTime));
                        break;
                    // show=Events, with the _data value also written under promotion_id=.
                    case SHOW_EVENT_DETAIL:
                        data.append(TOUCHSTREAM_TAG);
                        data.append(COMMA);
                        data.append(UUID_TAG);
                        data.append(uuid);
                        data.append(COMMA);
                        data.append(SHOW_FOR_VENUE_TAG);
                        data.append(venueId);
                        data.append(COMMA);
                        data.append(SHOW_TAG);
                        data.append(SHOW_EVENTS);
                        data.append(COMMA);
                        data.append(PROMO_ID_TAG);
                        data.append(venueData);
                        data.append(COMMA);
                        data.append(LATITUDE_TAG);
                        data.append(latitude);
                        data.append(COMMA);
                        data.append(LONGITUDE_TAG);
                        data.append(longitude);
                        data.append(COMMA);
                        data.append(TIME_OF_VISIT_TAG);
                        data.append(DateUtils.getTouchstreamDate(visitTime));
                        break;
                    // show=Featured, with the _data value under promotion_id= as in the two cases
                    // above.
                    case SHOW_FEATURED_DETAIL:
                        data.append(TOUCHSTREAM_TAG);
                        data.append(COMMA);
                        data.append(UUID_TAG);
                        data.append(uuid);
                        data.append(COMMA);
                        data.append(SHOW_FOR_VENUE_TAG);
                        data.append(venueId);
                        data.append(COMMA);
                        data.append(SHOW_TAG);
                        data.append(SHOW_FEATURED);
                        data.append(COMMA);
                        data.append(PROMO_ID_TAG);
                        data.append(venueData);
                        data.append(COMMA);
                        data.append(LATITUDE_TAG);
                        data.append(latitude);
                        data.append(COMMA);
                        data.append(LONGITUDE_TAG);
                        data.append(longitude);
                        data.append(COMMA);
                        data.append(TIME_OF_VISIT_TAG);
                        data.append(DateUtils.getTouchstreamDate(visitTime));
                        break;
                    // The list-screen records (Stores, Events, Promos, Services, Dining) carry no
                    // item id, only the venue, the show value, the location and the time.
                    case SHOW_PLACES:
                        data.append(TOUCHSTREAM_TAG);
                        data.append(COMMA);
                        data.append(UUID_TAG);
                        data.append(uuid);
                        data.append(COMMA);
                        data.append(SHOW_FOR_VENUE_TAG);
                        data.append(venueId);
                        data.append(COMMA);
                        data.append(SHOW_TAG);
                        data.append(SHOW_STORES);
                        data.append(COMMA);
                        data.append(LATITUDE_TAG);
                        data.append(latitude);
                        data.append(COMMA);
                        data.append(LONGITUDE_TAG);
                        data.append(longitude);
                        data.append(COMMA);
                        data.append(TIME_OF_VISIT_TAG);
                        data.append(DateUtils.getTouchstreamDate(visitTime));
                        break;
                    case SHOW_EVENTS:
                        data.append(TOUCHSTREAM_TAG);
                        data.append(COMMA);
                        data.append(UUID_TAG);
                        data.append(uuid);
                        data.append(COMMA);
                        data.append(SHOW_FOR_VENUE_TAG);
                        data.append(venueId);
                        data.append(COMMA);
                        data.append(SHOW_TAG);
                        data.append(SHOW_EVENTS);
                        data.append(COMMA);
                        data.append(LATITUDE_TAG);
                        data.append(latitude);
                        data.append(COMMA);
                        data.append(LONGITUDE_TAG);
                        data.append(longitude);
                        data.append(COMMA);
                        data.append(TIME_OF_VISIT_TAG);
                        data.append(DateUtils.getTouchstreamDate(visitTime));
                        break;
                    case SHOW_PROMOS:
                        data.append(TOUCHSTREAM_TAG);
                        data.append(COMMA);
                        data.append(UUID_TAG);
                        data.append(uuid);
                        data.append(COMMA);
                        data.append(SHOW_FOR_VENUE_TAG);
                        data.append(venueId);
                        data.append(COMMA);
                        data.append(SHOW_TAG);
                        data.append(SHOW_PROMOS);
                        data.append(COMMA);
                        data.append(LATITUDE_TAG);
                        data.append(latitude);
                        data.append(COMMA);
                        data.append(LONGITUDE_TAG);
                        data.append(longitude);
                        data.append(COMMA);
                        data.append(TIME_OF_VISIT_TAG);
                        data.append(DateUtils.getTouchstreamDate(visitTime));
                        break;
                    case SHOW_SERVICES:
                        data.append(TOUCHSTREAM_TAG);
                        data.append(COMMA);
                        data.append(UUID_TAG);
                        data.append(uuid);
                        data.append(COMMA);
                        data.append(SHOW_FOR_VENUE_TAG);
                        data.append(venueId);
                        data.append(COMMA);
                        data.append(SHOW_TAG);
                        data.append(SHOW_SERVICES);
                        data.append(COMMA);
                        data.append(LATITUDE_TAG);
                        data.append(latitude);
                        data.append(COMMA);
                        data.append(LONGITUDE_TAG);
                        data.append(longitude);
                        data.append(COMMA);
                        data.append(TIME_OF_VISIT_TAG);
                        data.append(DateUtils.getTouchstreamDate(visitTime));
                        break;
                    case SHOW_DINING:
                        data.append(TOUCHSTREAM_TAG);
                        data.append(COMMA);
                        data.append(UUID_TAG);
                        data.append(uuid);
                        data.append(COMMA);
                        data.append(SHOW_FOR_VENUE_TAG);
                        data.append(venueId);
                        data.append(COMMA);
                        data.append(SHOW_TAG);
                        data.append(SHOW_DINING);
                        data.append(COMMA);
                        data.append(LATITUDE_TAG);
                        data.append(latitude);
                        data.append(COMMA);
                        data.append(LONGITUDE_TAG);
                        data.append(longitude);
                        data.append(COMMA);
                        data.append(TIME_OF_VISIT_TAG);
                        data.append(DateUtils.getTouchstreamDate(visitTime));
                        break;
                    // A venue search record holds only the keyword from _data, with no venue id,
                    // since the search is not tied to one venue.
                    case SEARCH_FOR_VENUE:
                        data.append(TOUCHSTREAM_TAG);
                        data.append(COMMA);
                        data.append(UUID_TAG);
                        data.append(uuid);
                        data.append(COMMA);
                        data.append(SEARCH_TAG);
                        data.append(venueData);
                        data.append(COMMA);
                        data.append(LATITUDE_TAG);
                        data.append(latitude);
                        data.append(COMMA);
                        data.append(LONGITUDE_TAG);
                        data.append(longitude);
                        data.append(COMMA);
                        data.append(TIME_OF_VISIT_TAG);
                        data.append(DateUtils.getTouchstreamDate(visitTime));
                        break;
                    // A place search is made within a venue, so show_for_venue_id comes before the
                    // keyword.
                    case SEARCH_FOR_PLACE:
                        data.append(TOUCHSTREAM_TAG);
                        data.append(COMMA);
                        data.append(UUID_TAG);
                        data.append(uuid);
                        data.append(COMMA);
                        data.append(SHOW_FOR_VENUE_TAG);
                        data.append(venueId);
                        data.append(COMMA);
                        data.append(SEARCH_TAG);
                        data.append(venueData);
                        data.append(COMMA);
                        data.append(LATITUDE_TAG);
                        data.append(latitude);
                        data.append(COMMA);
                        data.append(LONGITUDE_TAG);
                        data.append(longitude);
                        data.append(COMMA);
                        data.append(TIME_OF_VISIT_TAG);
                        data.append(DateUtils.getTouchstreamDate(visitTime));
                        break;
                    // The type=PlayGame marker stands in for a value here, so nothing from _data
                    // is written.
                    case PLAY_GAME:
                        data.append(TOUCHSTREAM_TAG);
                        data.append(COMMA);
                        data.append(UUID_TAG);
                        data.append(uuid);
                        data.append(COMMA);
                        data.append(SHOW_FOR_VENUE_TAG);
                        data.append(venueId);
                        data.append(COMMA);
                        data.append(PLAY_GAME_TAG);
                        data.append(COMMA);
                        data.append(LATITUDE_TAG);
                        data.append(latitude);
                        data.append(COMMA);
                        data.append(LONGITUDE_TAG);
                        data.append(longitude);
                        data.append(COMMA);
                        data.append(TIME_OF_VISIT_TAG);
                        data.append(DateUtils.getTouchstreamDate(visitTime));
                        break;
                    // The store id from _data is followed by the type=AddFavoriteStore marker. The
                    // delete case below has the same layout with its own marker.
                    case ADD_FAVORITE_STORE:
                        data.append(TOUCHSTREAM_TAG);
                        data.append(COMMA);
                        data.append(UUID_TAG);
                        data.append(uuid);
                        data.append(COMMA);
                        data.append(SHOW_FOR_VENUE_TAG);
                        data.append(venueId);
                        data.append(COMMA);
                        data.append(STORE_ID_TAG);
                        data.append(venueData);
                        data.append(COMMA);
                        data.append(ADD_FAVORITE_TAG);
                        data.append(COMMA);
                        data.append(LATITUDE_TAG);
                        data.append(latitude);
                        data.append(COMMA);
                        data.append(LONGITUDE_TAG);
                        data.append(longitude);
                        data.append(COMMA);
                        data.append(TIME_OF_VISIT_TAG);
                        data.append(DateUtils.getTouchstreamDate(visitTime));
                        break;
                    case DELETE_FAVORITE_STORE:
                        data.append(TOUCHSTREAM_TAG);
                        data.append(COMMA);
                        data.append(UUID_TAG);
                        data.append(uuid);
                        data.append(COMMA);
                        data.append(SHOW_FOR_VENUE_TAG);
                        data.append(venueId);
                        data.append(COMMA);
                        data.append(STORE_ID_TAG);
                        data.append(venueData);
                        data.append(COMMA);
                        data.append(DELETE_FAVORITE_TAG);
                        data.append(COMMA);
                        data.append(LATITUDE_TAG);
                        data.append(latitude);
                        data.append(COMMA);
                        data.append(LONGITUDE_TAG);
                        data.append(longitude);
                        data.append(COMMA);
                        data.append(TIME_OF_VISIT_TAG);
                        data.append(DateUtils.getTouchstreamDate(visitTime));
                        break;
                }
                // Closing the bracket and writing at once keeps each record whole in the stream
                // even if a later row fails.
                data.append("]");
                writer.write(data.toString());
            } while (touchstream.moveToNext());

            // The closing rid=1 record holds app_id, uuid and the session end time, with no
            // location.
            if (touchstream.getCount() > 0) {
                StringBuilder data = new StringBuilder();
                data.append("[");
                data.append(SESSION_TAG);
                data.append(COMMA);
                data.append(APP_ID_TAG);
                data.append(appId);
                data.append(COMMA);
                data.append(UUID_TAG);
                data.append(uuid);
                data.append(COMMA);
                data.append(SESSION_END_TAG);
                // Example: a start row at time 1000 and a last row at 5000 give an end time of
                // 5000. If the only row is the start row, or the last row has the same time as the
                // start, both values are 1000, so the current clock is used as the end instead.
                data.append(DateUtils.getTouchstreamDate(lastPushTime != firstPushTime ? lastPushTime : System.currentTimeMillis()));
                data.append("]");
                writer.write(data.toString());
                // Closing flushes the writer's buffer to disk before the client reads the file by
                // its path. Without this step the upload could miss the last records.
                writer.close();
                // The client is given the file path, not the text, so it reads whatever the file
                // holds once the writer is closed.
                PIPostClient client = new PIPostClient(context, Uri.parse("https://smartmaps.torreria.com/iphone/v2_0/touchstream"), touchstreamFile.getPath());
                try {
                    // run throws IOException on failure, which skips the delete and the reset
                    // below.
                    client.run();
                    // Rows are deleted only after a successful run, so a failed upload leaves them
                    // for the next submission of this session.
                    PI.deleteTouchStreamData(context, locationsToSubmit);
                    // Resetting only when the submitted id is still current keeps a session that
                    // started after this one from being reset.
                    if (PIProvider.getCurrentSessionId() == locationsToSubmit) {
                        PIProvider.resetSessionId();
                    }
                } catch (IOException e) {
                    // Stored data is kept when the upload fails
                }
            }
            // The file is not removed now but marked for deletion when the VM exits. The next
            // submission deletes and rewrites it anyway.
            touchstreamFile.deleteOnExit();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
            // Runs on every path that passed the null check, including the early return for an
            // empty cursor and the swallowed exceptions.
            touchstream.close();
            // The writer may already be closed by the normal path. This call covers the paths
            // where an exception left it open, and any IOException from it is ignored.
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
