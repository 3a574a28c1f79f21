package com.dornezo.theclub.services;

import com.dornezo.theclub.util.HttpAsyncTaskDelegate;

/**
 * Loads a theatre's screenings by day. The JSON reply is the one Theater.loadJson reads.
 */
public class MovieTimeService {

	public static void getMovieTimes(HttpAsyncTaskDelegate delegate, String placeUUID) {
		ServicesHelper.send(delegate, "get_movie_times", "GET", "/MovieTimes?placeUUID=" + ServicesHelper.encode(placeUUID), null);
	}
}
