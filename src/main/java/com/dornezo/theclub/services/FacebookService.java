package com.dornezo.theclub.services;

import android.content.Context;
import android.net.Uri;

import com.dornezo.theclub.util.HttpAsyncTaskDelegate;

/**
 * Reads a mall's Facebook page feed through the Graph API: an app access token first (the reply
 * is the text "access_token=..."), then the page's feed with that token (JSON "data" posts).
 */
public class FacebookService {

	private static final String GRAPH_URL = "https://graph.facebook.com";
	private static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
	private static final String APP_SECRET = "YOUR_FACEBOOK_APP_SECRET";

	public static void getAccessToken(Context context, HttpAsyncTaskDelegate delegate) {
		String url = String.format("%s/oauth/access_token?client_id=%s&client_secret=%s&grant_type=client_credentials",
				GRAPH_URL, APP_ID, APP_SECRET);
		ServicesHelper.request(delegate, "get_facebook_access_token", "GET", url, null);
	}

	/** accessToken is the token reply as it came, "access_token=...", so it joins the query as is. */
	public static void loadFeedData(Context context, HttpAsyncTaskDelegate delegate, String page, String accessToken) {
		ServicesHelper.request(delegate, "get_facebook_feed", "GET", String.format("%s/%s/feed?%s", GRAPH_URL, Uri.encode(page), accessToken), null);
	}
}
