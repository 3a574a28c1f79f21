package com.dornezo.theclub.util;

import android.content.Context;

import com.dornezo.theclub.TheClubApplication;
import com.dornezo.theclub.touchstream.PI;
import com.dornezo.theclub.touchstream.PIProvider;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * The user's favourite places of a venue: place UUID to place name, kept in one app file per venue.
 */
public class FavoriteHelper {
	public static final String FAVORITES_FILE = "com.dornezo.theclub.favorites_";

	/** Never null: a missing or unreadable file gives no favourites. */
	@SuppressWarnings("unchecked")
	public static HashMap<String, String> readFavorites(Context context, String venueUUID) {
		HashMap<String, String> favorites = (HashMap<String, String>) TheClubApplication.readObjectFile(context, FAVORITES_FILE + venueUUID);
		return favorites != null ? favorites : new HashMap<String, String>();
	}

	public static void writeFavorites(Context context, HashMap<String, String> favorites, String venueUUID) {
		TheClubApplication.writeObjectFile(context, FAVORITES_FILE + venueUUID, favorites);
	}

	public static boolean isFavorite(HashMap<String, String> favorites, String placeUUID) {
		return favorites.containsKey(placeUUID);
	}

	/**
	 * Adds the place, or removes it when it is a favourite already, and records the change in the
	 * touchstream; writeFavorites saves the change.
	 */
	public static void toggleFavorites(HashMap<String, String> favorites, String placeUUID, String placeName, long venueId, Context context) {
		if (favorites.containsKey(placeUUID)) {
			favorites.remove(placeUUID);
			PI.addTouchStreamData(context, PIProvider.getSessionId(), placeUUID, venueId, System.currentTimeMillis(), PI.TouchstreamType.DELETE_FAVORITE_STORE);
		} else {
			favorites.put(placeUUID, placeName);
			PI.addTouchStreamData(context, PIProvider.getSessionId(), placeUUID, venueId, System.currentTimeMillis(), PI.TouchstreamType.ADD_FAVORITE_STORE);
		}
	}

	/** The favourite place UUIDs, comma separated. */
	public static String getStoreIdsForSync(HashMap<String, String> favorites) {
		StringBuilder ids = new StringBuilder();
		for (String placeUUID : favorites.keySet()) {
			if (ids.length() > 0) {
				ids.append(',');
			}
			ids.append(placeUUID);
		}
		return ids.toString();
	}

	/**
	 * Orders place UUIDs by their names in the given map, Z to A (the screens lay the rows out from
	 * the last entry, so they show A to Z). Places with the same name are ordered by UUID, so no two
	 * favourites compare equal and a TreeMap keeps them all.
	 */
	public static class ValueComparator implements Comparator<String> {
		private final Map<String, String> mBase;

		public ValueComparator(Map<String, String> base) {
			mBase = base;
		}

		@Override
		public int compare(String a, String b) {
			int byName = String.valueOf(mBase.get(b)).compareToIgnoreCase(String.valueOf(mBase.get(a)));
			return byName != 0 ? byName : b.compareTo(a);
		}
	}
}
