package com.dornezo.theclub.services;

import android.content.Context;

import com.dornezo.theclub.util.HttpAsyncTaskDelegate;

/**
 * Sends the venue's favourite stores (the ids from FavoriteHelper.getStoreIdsForSync) for the
 * current session. The JSON reply has "success".
 */
public class FavoritesService {

	public static void syncFavorites(Context context, HttpAsyncTaskDelegate delegate, String venueUUID, String storeIds) {
		String body = String.format("SessionID=%s&venueUUID=%s&storeIds=%s",
				ServicesHelper.encode(LoginService.SERVICES_SESSION_ID),
				ServicesHelper.encode(venueUUID),
				ServicesHelper.encode(storeIds));
		ServicesHelper.send(delegate, "sync_favorites", "POST", "/SyncFavorites", body);
	}
}
