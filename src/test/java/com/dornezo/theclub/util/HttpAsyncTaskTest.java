package com.dornezo.theclub.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.apache.http.Header;
import org.apache.http.client.HttpResponseException;
import org.apache.http.message.BasicHeader;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.TouchstreamHandler;

@RunWith(RobolectricTestRunner.class)
public class HttpAsyncTaskTest {
	private static final String UPLOAD = "https://smartmaps.torreria.com/iphone/v2_0/touchstream";

	/** Records the callbacks in order, with the main-thread check. */
	private final List<String> mCalls = new ArrayList<>();
	private Throwable mError;
	private final HttpAsyncTaskDelegate mDelegate = new HttpAsyncTaskDelegate() {
		public void onHttpAsyncTaskComplete(HttpAsyncTask task) {
			mCalls.add("complete " + task.getResponseStatusCode() + " main=" + (Looper.myLooper() == Looper.getMainLooper()));
		}

		public void onHttpAsyncTaskSuccess(HttpAsyncTask task, String body) {
			mCalls.add("success " + body);
		}

		public void onHttpAsyncTaskFail(HttpAsyncTask task, Throwable error) {
			mError = error;
			mCalls.add("fail");
		}
	};

	@Before
	public void setUp() throws Exception {
		standin.StandInServer.start();
	}

	private void run(HttpAsyncTask task) throws InterruptedException {
		task.setDelegate(mDelegate);
		task.setLogging(false);
		task.execute();
		for (long end = System.currentTimeMillis() + 10000; mCalls.size() < 2 && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	@Test
	public void postsBodyWithHeadersAndReportsSuccess() throws Exception {
		String record = "[rid=1,app_id=HttpAsyncTaskTest-" + System.nanoTime() + "]";
		HttpAsyncTask task = new HttpAsyncTask(UPLOAD, "POST", record);
		task.setHeaders(new Header[] {new BasicHeader("Content-Type", "text/plain")});
		task.setTag(Integer.valueOf(7));
		run(task);
		assertEquals(List.of("complete 200 main=true", "success OK"), mCalls);
		assertEquals(7, ((Integer) task.getTag()).intValue());
		assertTrue(Files.readString(TouchstreamHandler.store()).contains(record.substring(1, record.length() - 1)));
	}

	@Test
	public void otherStatusIsCompleteThenFail() throws Exception {
		HttpAsyncTask task = new HttpAsyncTask(UPLOAD, "GET");
		task.setTag("services_login");
		run(task);
		assertEquals(List.of("complete 400 main=true", "fail"), mCalls);
		assertEquals(400, ((HttpResponseException) mError).getStatusCode());
		assertNotNull(task.getResponseText());
		String tag = task.getTag();
		assertEquals("services_login", tag);
	}

	@Test
	public void noReplyIsCompleteThenFail() throws Exception {
		HttpAsyncTask task = new HttpAsyncTask("http://no-such-host.invalid/", "GET");
		run(task);
		assertEquals(List.of("complete -1 main=true", "fail"), mCalls);
		assertTrue(mError instanceof java.io.IOException);
		assertNull(task.getResponseText());
	}
}
