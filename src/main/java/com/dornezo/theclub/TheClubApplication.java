package com.dornezo.theclub;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.dornezo.theclub.util.PlayADayData;
import com.torreria.android.api.PIMapReference;
import com.torreria.android.api.PIMapVenue;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The app's Application. Holds what every screen shares: values stored across launches (the
 * screens' own keys and the sign-up flags), the current venue (its UUID is kept across launches),
 * today's Play-A-Day result (kept across launches) and two navigation flags of this run.
 */
public class TheClubApplication extends Application {
	private static final String TAG = "TheClubApplication";
	private static final String PREFS = "com.dornezo.theclub.stored_values";
	private static final String KEY_SIGNED_UP_EMAIL = "com.dornezo.theclub.signed_up_email_notifications";
	private static final String KEY_SIGNED_UP_GAME = "com.dornezo.theclub.signed_up_game";
	private static final String KEY_CURRENT_VENUE_UUID = "com.dornezo.theclub.current_venue_uuid";
	private static final String PLAY_A_DAY_FILE = "com.dornezo.theclub.play_a_day";

	private static TheClubApplication sInstance;

	private boolean mSelectAnotherMall;
	private boolean mGoingOverview;
	private PIMapReference mPIMapReference;
	private PIMapVenue mCurrentVenue;
	private PlayADayData mPlayADayData;
	private boolean mPlayADayDataLoaded;

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
	}

	public static TheClubApplication getInstance() {
		return sInstance;
	}

	public static Context getContext() {
		return sInstance;
	}

	private static SharedPreferences getPreferences() {
		return sInstance.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static String getStoredValue(String key, String defaultValue) {
		return getPreferences().getString(key, defaultValue);
	}

	public static void setStoredValue(String key, String value) {
		getPreferences().edit().putString(key, value).commit();
	}

	public static boolean getStoredBooleanValue(String key, boolean defaultValue) {
		return getPreferences().getBoolean(key, defaultValue);
	}

	public static void setStoredValue(String key, boolean value) {
		getPreferences().edit().putBoolean(key, value).commit();
	}

	/** The list of venues (malls). */
	public static synchronized PIMapReference getPIMapReference() {
		if (sInstance.mPIMapReference == null) {
			sInstance.mPIMapReference = new PIMapReference(sInstance);
		}
		return sInstance.mPIMapReference;
	}

	/** The UUID of the venue last entered, kept across launches; null before the first. */
	public static String getCurrentVenueUUID() {
		return getStoredValue(KEY_CURRENT_VENUE_UUID, null);
	}

	/** The venue last entered (see loadVenue); null before the first. */
	public static synchronized PIMapVenue getCurrentVenue() {
		String venueUUID = getCurrentVenueUUID();
		if (sInstance.mCurrentVenue == null && venueUUID != null) {
			sInstance.mCurrentVenue = new PIMapVenue(sInstance, venueUUID);
		}
		return sInstance.mCurrentVenue;
	}

	/** The venue with the UUID, which becomes the current venue. */
	public static synchronized PIMapVenue loadVenue(String venueUUID) {
		if (sInstance.mCurrentVenue == null || !sInstance.mCurrentVenue.getVenueUUID().equals(venueUUID)) {
			sInstance.mCurrentVenue = new PIMapVenue(sInstance, venueUUID);
		}
		setStoredValue(KEY_CURRENT_VENUE_UUID, venueUUID);
		return sInstance.mCurrentVenue;
	}

	public static boolean hasSignedUpForEmailNotifications() {
		return getStoredBooleanValue(KEY_SIGNED_UP_EMAIL, false);
	}

	public static void setSignedUpForEmailNotifications(boolean signedUp) {
		setStoredValue(KEY_SIGNED_UP_EMAIL, signedUp);
	}

	public static boolean hasSignedUpForGame() {
		return getStoredBooleanValue(KEY_SIGNED_UP_GAME, false);
	}

	public static void setSignedUpForGame(boolean signedUp) {
		setStoredValue(KEY_SIGNED_UP_GAME, signedUp);
	}

	public static boolean isSelectAnotherMall() {
		return sInstance.mSelectAnotherMall;
	}

	public static void setSelectAnotherMall(boolean selectAnotherMall) {
		sInstance.mSelectAnotherMall = selectAnotherMall;
	}

	/** True while the screens above the venue home close themselves on the way back to it. */
	public static boolean isGoingOverview() {
		return sInstance.mGoingOverview;
	}

	public static void setGoingOverview() {
		setGoingOverview(true);
	}

	public static void setGoingOverview(boolean goingOverview) {
		sInstance.mGoingOverview = goingOverview;
	}

	public static boolean isEclairOrGreater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR;
	}

	/** Today's game result, or null; kept in an app file across launches. */
	public synchronized PlayADayData getPlayADayData() {
		if (!mPlayADayDataLoaded) {
			mPlayADayDataLoaded = true;
			mPlayADayData = (PlayADayData) readObjectFile(this, PLAY_A_DAY_FILE);
		}
		return mPlayADayData;
	}

	/** Saves the result, or forgets it when given null. */
	public synchronized void setPlayADayData(PlayADayData data) {
		mPlayADayData = data;
		mPlayADayDataLoaded = true;
		if (data == null) {
			deleteFile(PLAY_A_DAY_FILE);
		} else {
			writeObjectFile(this, PLAY_A_DAY_FILE, data);
		}
	}

	/** The object saved in the app file, or null when none was saved or it cannot be read. */
	public static Object readObjectFile(Context context, String file) {
		try {
			FileInputStream in = context.openFileInput(file);
			try {
				return new ObjectInputStream(in).readObject();
			} finally {
				in.close();
			}
		} catch (FileNotFoundException e) {
			// none saved yet
		} catch (Exception e) {
			Log.e(TAG, "Could not read " + file, e);
		}
		return null;
	}

	public static void writeObjectFile(Context context, String file, Object object) {
		try {
			ObjectOutputStream oos = new ObjectOutputStream(context.openFileOutput(file, Context.MODE_PRIVATE));
			oos.writeObject(object);
			oos.close();
		} catch (Exception e) {
			Log.e(TAG, "Could not save " + file, e);
		}
	}
}
