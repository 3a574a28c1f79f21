package com.dornezo.theclub.services;

import com.dornezo.theclub.util.HttpAsyncTaskDelegate;

/**
 * Finds the parking nearest a place. The JSON reply's "closestParking" lists parking place
 * UUIDs, nearest first.
 */
public class ParkingService {

	public static void getClosestParking(HttpAsyncTaskDelegate delegate, String placeUUID) {
		ServicesHelper.send(delegate, "get_closest_parking", "GET", "/ClosestParking?placeUUID=" + ServicesHelper.encode(placeUUID), null);
	}
}
