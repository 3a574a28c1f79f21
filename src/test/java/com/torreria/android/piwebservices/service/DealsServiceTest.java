/*
 * Tests that DealsService keeps the rows of an earlier load when a later load fails. setUp takes
 * the first venue from the sample deals file. load starts the service the way the screens do, runs
 * the recorded intent synchronously and returns the content URI of the venue's deals. The test
 * swaps the static web service descriptor for one with a wrong credential, then checks the error
 * text, the cached flag and the row count.
 */
package com.torreria.android.piwebservices.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torreria.android.api.PIMapsAPI;
import com.torreria.android.piwebservices.net.WebServiceDescriptor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DealsServiceTest {

	private final Application mApp = RuntimeEnvironment.getApplication();
	private Map.Entry<String, JsonElement> mVenue;
	private int mCode;
	private Bundle mResult;

	@Before
	public void setUp() throws Exception {
		standin.StandInServer.start();
		JsonObject sample = JsonParser.parseString(Files.readString(Paths.get("stubs/data/deals/deals.json"))).getAsJsonObject();
		// The entry's key is the venue UUID and its value is the array of that venue's deals.
		mVenue = sample.getAsJsonObject("venues").entrySet().iterator().next();
	}

	/** DealsService as the screens call it, run to its reply. */
	private Uri load(String venueUUID) {
		// A ResultReceiver with no handler calls onReceiveResult directly on the sending thread,
		// so both fields are set by the time handleIntent returns.
		DealsService.loadDestinationDeals(mApp, new ResultReceiver(null) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				mCode = resultCode;
				mResult = resultData;
			}
		}, null, venueUUID);
		// The service call only records a started service; building the IntentService and handling
		// that intent runs it here.
		Robolectric.buildIntentService(DealsService.class, shadowOf(mApp).getNextStartedService()).handleIntent();
		assertEquals(2, mCode);
		return mResult.getParcelable("result-uri");
	}

	@Test
	public void failuresGiveTheErrorTextAndKeepTheEarlierRows() {
		Uri uri = load(mVenue.getKey());
		WebServiceDescriptor good = DealsService.sWebService;
		// Keeps the same host and username but uses a wrong secret; sWebService is static, so the
		// good descriptor is restored in finally for the other tests.
		DealsService.sWebService = new WebServiceDescriptor(PIMapsAPI.ROOT_HOST, good.username, "wrong");
		try {
			assertEquals(uri, load(mVenue.getKey()));
		} finally {
			DealsService.sWebService = good;
		}
		assertTrue(mResult.getString("error-text"), mResult.getString("error-text").contains("401"));
		assertTrue(mResult.getBoolean("cached-result"));
		try (Cursor rows = mApp.getContentResolver().query(uri, null, null, null, null)) {
			// The rows still match that venue's deal count in the sample file.
			assertEquals(mVenue.getValue().getAsJsonArray().size(), rows.getCount());
		}
	}
}
