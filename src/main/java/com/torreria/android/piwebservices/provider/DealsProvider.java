package com.torreria.android.piwebservices.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Holds the sales and events DealsService loaded, one set per venue. A venue's deals are at
 * content://com.torreria.android.piwebservices.deals/venues/VENUE_UUID/deals; a query there takes
 * the caller's selection (for example "type=?") and sort order (for example "start_date ASC")
 * over the columns _id, place_uuid, title, start_date and end_date (yyyyMMdd), type ("Sale" or
 * "Event"), display_image and description.
 */
public class DealsProvider extends ContentProvider {

	public static final String AUTHORITY = "com.torreria.android.piwebservices.deals";
	private static final String TABLE = "deals";

	private SQLiteOpenHelper mOpenHelper;

	public static Uri getDealsUri(String venueUUID) {
		return new Uri.Builder().scheme("content").authority(AUTHORITY)
				.appendPath("venues").appendPath(venueUUID).appendPath("deals").build();
	}

	@Override
	public boolean onCreate() {
		mOpenHelper = new SQLiteOpenHelper(getContext(), "deals.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, venue_uuid TEXT, "
						+ "place_uuid TEXT, title TEXT, start_date TEXT, end_date TEXT, type TEXT, display_image TEXT, "
						+ "description TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	/** The venue's rows, narrowed by the caller's selection. */
	private static String where(String selection) {
		return selection == null ? "venue_uuid=?" : "venue_uuid=? and (" + selection + ")";
	}

	/** The venue uuid of the uri first, then the caller's selection values. */
	private static String[] whereArgs(Uri uri, String[] selectionArgs) {
		ArrayList<String> args = new ArrayList<String>();
		args.add(uri.getPathSegments().get(1));
		if (selectionArgs != null) {
			args.addAll(Arrays.asList(selectionArgs));
		}
		return args.toArray(new String[args.size()]);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return mOpenHelper.getReadableDatabase().query(TABLE, projection, where(selection),
				whereArgs(uri, selectionArgs), null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		values.put("venue_uuid", uri.getPathSegments().get(1));
		return ContentUris.withAppendedId(uri, mOpenHelper.getWritableDatabase().insert(TABLE, null, values));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return mOpenHelper.getWritableDatabase().delete(TABLE, where(selection), whereArgs(uri, selectionArgs));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("Deals are replaced by DealsService, not updated");
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
