package com.dornezo.theclub.touchstream;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.dornezo.theclub.TheClubApplication;

/**
 * The touchstream records (content://com.dornezo.theclub.touchstream/touchstream; columns _id,
 * session_id, _data, venue_id, data_type, visit_time, loc_time, latitude, longitude, altitude)
 * and the session they are recorded under.
 */
public class PIProvider extends ContentProvider {

	public static final Uri CONTENT_URI = Uri.parse("content://com.dornezo.theclub.touchstream/touchstream");
	private static final String TABLE = "touchstream";

	private static long sSessionId;

	private SQLiteOpenHelper mOpenHelper;

	/**
	 * The open session's id. With none open (a new process, or after resetSessionId), the sessions
	 * still stored from before go to AnalyticsService for upload, and a new session opens with its
	 * SESSION_START row.
	 */
	public static synchronized long getSessionId() {
		if (sSessionId == 0) {
			Context context = TheClubApplication.getContext();
			Cursor sessions = context.getContentResolver().query(CONTENT_URI, new String[] { "DISTINCT session_id" },
					null, null, null);
			while (sessions.moveToNext()) {
				context.startService(new Intent(context, AnalyticsService.class).putExtra("session_id", sessions.getLong(0)));
			}
			sessions.close();
			sSessionId = System.currentTimeMillis();
			PI.addTouchStreamData(context, sSessionId, "", 0, sSessionId, PI.TouchstreamType.SESSION_START);
		}
		return sSessionId;
	}

	/** The open session's id, 0 when none is open. */
	public static synchronized long getCurrentSessionId() {
		return sSessionId;
	}

	/** Closes the open session; the next getSessionId opens a new one. */
	public static synchronized void resetSessionId() {
		sSessionId = 0;
	}

	@Override
	public boolean onCreate() {
		mOpenHelper = new SQLiteOpenHelper(getContext(), "touchstream.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, session_id INTEGER, "
						+ "_data TEXT, venue_id TEXT, data_type INTEGER, visit_time INTEGER, loc_time INTEGER DEFAULT 0, "
						+ "latitude TEXT DEFAULT '0', longitude TEXT DEFAULT '0', altitude TEXT DEFAULT '0')");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return mOpenHelper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, mOpenHelper.getWritableDatabase().insert(TABLE, null, values));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return mOpenHelper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("Touchstream records are not changed");
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
