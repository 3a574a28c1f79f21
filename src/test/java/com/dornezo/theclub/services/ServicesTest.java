package com.dornezo.theclub.services;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.dornezo.theclub.util.HttpAsyncTask;
import com.dornezo.theclub.util.HttpAsyncTaskDelegate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's web services (login, push-option and favourites sync) through HttpAsyncTask against the stand-in services host. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

	static final String VENUE = "5d0c9f1046d011df83e6f8477a8f5f2c"; // Harbor Point Mall

	/** Records the delegate callbacks of one request. */
	static class Reply implements HttpAsyncTaskDelegate {
		HttpAsyncTask task;
		String response;

		public void onHttpAsyncTaskComplete(HttpAsyncTask httpRequest) {
		}

		public void onHttpAsyncTaskSuccess(HttpAsyncTask httpRequest, String response) {
			this.task = httpRequest;
			this.response = response;
		}

		public void onHttpAsyncTaskFail(HttpAsyncTask httpRequest, Throwable throwable) {
			this.task = httpRequest;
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
}
