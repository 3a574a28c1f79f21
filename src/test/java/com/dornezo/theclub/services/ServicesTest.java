package com.dornezo.theclub.services;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.dornezo.theclub.domain.DailyScreening;
import com.dornezo.theclub.domain.Theater;
import com.dornezo.theclub.util.HttpAsyncTask;
import com.dornezo.theclub.util.HttpAsyncTaskDelegate;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's web services through HttpAsyncTask against the stand-in services and Graph hosts. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

	static final String VENUE = "5d0c9f1046d011df83e6f8477a8f5f2c"; // Harbor Point Mall
	static final String THEATRE = "b1000000000000000000000000000109"; // Harbor Cinema 8, level 2

	/** Records the delegate callbacks of one request. */
	static class Reply implements HttpAsyncTaskDelegate {
		HttpAsyncTask task;
		String response;
		Throwable error;

		public void onHttpAsyncTaskComplete(HttpAsyncTask httpRequest) {
		}

		public void onHttpAsyncTaskSuccess(HttpAsyncTask httpRequest, String response) {
			this.task = httpRequest;
			this.response = response;
		}

		public void onHttpAsyncTaskFail(HttpAsyncTask httpRequest, Throwable throwable) {
			this.task = httpRequest;
			this.error = throwable;
		}
	}

	Context context = RuntimeEnvironment.getApplication();

	@Before
	public void startStandIn() throws Exception {
		standin.StandInServer.start();
		LoginService.SERVICES_SESSION_ID = null;
	}

	static Reply call(Consumer<Reply> request) throws InterruptedException {
		Reply reply = new Reply();
		request.accept(reply);
		for (long end = System.currentTimeMillis() + 15000; reply.task == null && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertNotNull("no reply", reply.task);
		return reply;
	}

	static String login() throws InterruptedException {
		Reply login = call(r -> LoginService.getSessionId(r));
		assertEquals("services_login", login.task.getTag());
		assertEquals(200, login.task.getResponseStatusCode());
		return ServicesHelper.simpleXmlValueFetch(login.response, "SessionID");
	}

	@Test
	public void loginGivesSessionThatSyncAccepts() throws Exception {
		String sessionId = login();
		assertFalse(sessionId.isEmpty());
		assertNotEquals(sessionId, login());
		LoginService.SERVICES_SESSION_ID = sessionId;

		Reply push = call(r -> PushOptionsService.syncPushOptions(context, r, VENUE, new ArrayList<>(Arrays.asList(true, false, true, true))));
		assertEquals("sync_push_options", push.task.getTag());
		JSONObject json = new JSONObject(push.response);
		assertTrue(json.getBoolean("success"));
		assertEquals("[true,false,true,true]", json.getJSONArray("options").toString());

		Reply favorites = call(r -> FavoritesService.syncFavorites(context, r, VENUE, "b1000000000000000000000000000101,b1000000000000000000000000000103"));
		assertEquals("sync_favorites", favorites.task.getTag());
		json = new JSONObject(favorites.response);
		assertTrue(json.getBoolean("success"));
		assertEquals("[\"b1000000000000000000000000000101\",\"b1000000000000000000000000000103\"]", json.getJSONArray("storeIds").toString());
	}

	@Test
	public void syncRefusedWithoutKnownSession() throws Exception {
		Reply push = call(r -> PushOptionsService.syncPushOptions(context, r, VENUE, new ArrayList<>(Arrays.asList(true))));
		assertNotNull(push.error);
		assertEquals(403, push.task.getResponseStatusCode());
		assertFalse(new JSONObject(push.task.getResponseText()).getBoolean("success"));

		LoginService.SERVICES_SESSION_ID = "made-up";
		Reply favorites = call(r -> FavoritesService.syncFavorites(context, r, VENUE, "b1000000000000000000000000000101"));
		assertEquals(403, favorites.task.getResponseStatusCode());
	}

	@Test
	public void mallInfoHasPagesAlertsAndServedThumbnails() throws Exception {
		Reply info = call(r -> MallInfoService.loadMallInfo(context, r, VENUE, null));
		assertEquals("mall_info_service", info.task.getTag());
		JSONObject json = new JSONObject(info.response);
		assertTrue(json.getBoolean("success"));
		assertEquals("HarborPointMall", json.getString("facebookURL"));
		assertEquals(2, json.getJSONArray("alerts").length());
		assertServedImage(json.getJSONArray("images").getJSONObject(1).getString("thumbnail"));

		assertNotNull(call(r -> MallInfoService.loadMallInfo(context, r, "NO-SUCH-VENUE", null)).error);
	}

	@Test
	public void movieTimesParsedByTheaterIntoDaysAndMovies() throws Exception {
		Reply times = call(r -> MovieTimeService.getMovieTimes(r, THEATRE));
		assertEquals("get_movie_times", times.task.getTag());
		Theater theater = new Theater().loadJson(times.response);
		assertEquals("Harbor Cinema 8", theater.getName());
		assertEquals(7, theater.getScreenings().size());
		assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()), theater.getScreenings().get(0).getDate());
		for (DailyScreening day : theater.getScreenings()) {
			// the daily film, plus the weekend film on Fri-Sun and the late film on Mon, Wed, Fri, Sat
			int weekday = new SimpleDateFormat("yyyyMMdd").parse(day.getDate()).getDay();
			int expected = 1 + (weekday == 5 || weekday == 6 || weekday == 0 ? 1 : 0) + (weekday == 1 || weekday == 3 || weekday == 5 || weekday == 6 ? 1 : 0);
			assertEquals(day.getDate(), expected, day.getMovies().size());
		}
		assertEquals("The Snow Queen's Return", theater.getScreenings().get(0).getMovies().get(0).getTitle());
		assertEquals(5, theater.getScreenings().get(0).getMovies().get(0).getShowings().size());
		assertServedImage(theater.getScreenings().get(0).getMovies().get(0).getPhotoUrl());

		assertNotNull(call(r -> MovieTimeService.getMovieTimes(r, "NOT-A-THEATRE")).error);
	}

	@Test
	public void closestParkingIsTheNearestLot() throws Exception {
		Reply parking = call(r -> ParkingService.getClosestParking(r, THEATRE));
		assertEquals("get_closest_parking", parking.task.getTag());
		// the cinema is by the south entrance: South Surface Lot first, then North Parking Deck
		assertEquals("[\"b1000000000000000000000000000161\",\"b1000000000000000000000000000160\"]",
				new JSONObject(parking.response).getJSONArray("closestParking").toString());
		assertEquals("b1000000000000000000000000000160",
				new JSONObject(call(r -> ParkingService.getClosestParking(r, "b1000000000000000000000000000101")).response).getJSONArray("closestParking").getString(0));
		assertNotNull(call(r -> ParkingService.getClosestParking(r, "no-such-place")).error);
	}

	@Test
	public void gameConfigurationHasThePlayADayKeys() throws Exception {
		Reply config = call(r -> GameService.getPlayADayConfiguration(context, r, VENUE));
		JSONObject json = new JSONObject(config.response);
		assertTrue(json.getBoolean("success"));
		assertEquals(2, json.getInt("gameType"));
		assertEquals(500, json.getInt("replayDistance"));
		for (String key : new String[] {"rules", "introText", "sorryText", "winnerText"}) {
			assertFalse(key, json.getString(key).isEmpty());
		}
		assertEquals("GC25", json.getJSONArray("prizes").getJSONObject(0).getString("prizeid"));
		for (String key : new String[] {"homeImage", "backgroundImage", "introImage", "sorryImage", "winnerImage"}) {
			assertServedImage(json.getString(key));
		}
		assertFalse(new JSONObject(call(r -> GameService.getPlayADayConfiguration(context, r, "NO-GAME")).response).getBoolean("success"));
	}

	@Test
	public void yesterdaysWinnerIsTheLastWinner() throws Exception {
		Reply winner = call(r -> PADWinnerService.getYesterdaysWinner(context, r));
		assertEquals("com.dornezo.theclub.winnerservice", winner.task.getTag());
		JSONObject json = new JSONObject(winner.response);
		assertTrue(json.getBoolean("success"));
		assertEquals("Dana", json.getString("FirstName"));
		assertEquals("Ortiz", json.getString("LastName"));
	}

	@Test
	public void feedReadWithTheAccessToken() throws Exception {
		Reply token = call(r -> FacebookService.getAccessToken(context, r));
		assertEquals("get_facebook_access_token", token.task.getTag());
		assertTrue(token.response.startsWith("access_token="));

		Reply feed = call(r -> FacebookService.loadFeedData(context, r, "HarborPointMall", token.response));
		assertEquals("get_facebook_feed", feed.task.getTag());
		JSONArray data = new JSONObject(feed.response).getJSONArray("data");
		assertEquals(2, data.length());
		assertEquals("Harbor Point Mall", data.getJSONObject(0).getJSONObject("from").getString("name"));
		assertEquals("2024-11-30T10:30:00+0000", data.getJSONObject(0).getString("created_time"));
		assertServedImage(data.getJSONObject(0).getString("picture"));

		Reply refused = call(r -> FacebookService.loadFeedData(context, r, "HarborPointMall", "access_token=forged"));
		assertEquals(400, refused.task.getResponseStatusCode());
	}

	static void assertServedImage(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(url, 200, connection.getResponseCode());
		assertEquals("image/png", connection.getContentType());
		connection.disconnect();
	}
}
