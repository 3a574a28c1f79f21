package com.dornezo.theclub.util;

import android.content.Context;

/**
 * The last Play-A-Day configuration (JSON text) received, for when the home screen is opened
 * without one.
 */
public class GameConfigHelper {
	private static final String PREFS = "com.dornezo.theclub.game_config";
	private static final String KEY_CONFIG = "config";

	/** "" when none was saved (which the caller's JSON parse rejects). */
	public static String readGameConfig(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_CONFIG, "");
	}

	public static void writeGameConfig(Context context, String config) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_CONFIG, config).commit();
	}
}
