package com.dornezo.theclub.services;

import android.content.Context;

import com.dornezo.theclub.util.HttpAsyncTaskDelegate;

/**
 * Loads a venue's Play-A-Day configuration: the JSON that VenueOverviewActivity.initializeGame
 * reads (game type, images, rules, texts, prizes).
 */
public class GameService {

	public static void getPlayADayConfiguration(Context context, HttpAsyncTaskDelegate delegate, String venueUUID) {
		ServicesHelper.send(delegate, "get_play_a_day_configuration", "GET", "/PlayADayConfiguration?venueUUID=" + ServicesHelper.encode(venueUUID), null);
	}
}
