package com.dornezo.theclub.services;

import android.app.ProgressDialog;
import android.content.Context;

import com.dornezo.theclub.util.HttpAsyncTaskDelegate;

/**
 * Loads a venue's mall info. The JSON reply has "success", "facebookURL", "twitterAccount",
 * "alerts" (texts) and "images" (objects with a "thumbnail" URL). The caller's progress dialog
 * is closed by the caller.
 */
public class MallInfoService {

	public static void loadMallInfo(Context context, HttpAsyncTaskDelegate delegate, String venueUUID, ProgressDialog progressDialog) {
		ServicesHelper.send(delegate, "mall_info_service", "GET", "/MallInfo?venueUUID=" + ServicesHelper.encode(venueUUID), null);
	}
}
