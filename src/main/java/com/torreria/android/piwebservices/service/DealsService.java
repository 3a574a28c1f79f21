package com.torreria.android.piwebservices.service;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Base64;

import com.torreria.android.api.PIMapsAPI;
import com.torreria.android.piwebservices.net.WebServiceDescriptor;
import com.torreria.android.piwebservices.provider.DealsProvider;

import org.apache.http.auth.Credentials;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Loads a venue's sales and events from the deals web service into DealsProvider, then sends the
 * caller's receiver result code 2 with "result-uri" (the venue's deals in DealsProvider),
 * "error-text" (null when the load worked) and "cached-result" (true when the load failed, so the
 * uri holds what an earlier load stored, if any).
 */
public class DealsService extends IntentService {

	private static final int STATUS_FINISHED = 2;
	private static final String[] COLUMNS = { "place_uuid", "title", "start_date", "end_date", "type",
			"display_image", "description" };

	/** The deals web service: https://content.example/android/v2_0/deals?venue_uuid=..., Basic auth. */
	static WebServiceDescriptor sWebService = new WebServiceDescriptor(PIMapsAPI.ROOT_HOST, "theclub", "deals-2011");

	public DealsService() {
		super("DealsService");
	}

	/** The third argument is null at every call and is not used. */
	public static void loadDestinationDeals(Context context, ResultReceiver receiver, Object unused, String venueUUID) {
		Intent intent = new Intent(context, DealsService.class);
		intent.putExtra("receiver", receiver);
		intent.putExtra("venue_uuid", venueUUID);
		context.startService(intent);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String venueUUID = intent.getStringExtra("venue_uuid");
		Uri uri = DealsProvider.getDealsUri(venueUUID);
		Bundle result = new Bundle();
		result.putParcelable("result-uri", uri);
		try {
			ContentValues[] deals = fetchDeals(venueUUID);
			getContentResolver().delete(uri, null, null);
			getContentResolver().bulkInsert(uri, deals);
			result.putBoolean("cached-result", false);
		} catch (IOException e) {
			// the rows of the last load that worked stay
			result.putBoolean("cached-result", true);
			result.putString("error-text", "Could not load deals: " + e.getMessage());
		} catch (JSONException e) {
			result.putBoolean("cached-result", true);
			result.putString("error-text", "Could not load deals: " + e.getMessage());
		}
		((ResultReceiver) intent.getParcelableExtra("receiver")).send(STATUS_FINISHED, result);
	}

	private static ContentValues[] fetchDeals(String venueUUID) throws IOException, JSONException {
		Uri uri = sWebService.getMethodUriBuilder("deals").appendQueryParameter("venue_uuid", venueUUID).build();
		HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
		try {
			Credentials credentials = sWebService.getCredentials();
			String userAndPassword = credentials.getUserPrincipal().getName() + ":" + credentials.getPassword();
			connection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(userAndPassword.getBytes("UTF-8"), Base64.NO_WRAP));
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException(connection.getResponseCode() + " " + connection.getResponseMessage());
			}
			JSONArray deals = new JSONObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next()).getJSONArray("deals");
			ContentValues[] values = new ContentValues[deals.length()];
			for (int i = 0; i < deals.length(); i++) {
				values[i] = new ContentValues();
				for (String column : COLUMNS) {
					values[i].put(column, deals.getJSONObject(i).getString(column));
				}
			}
			return values;
		} finally {
			connection.disconnect();
		}
	}
}
