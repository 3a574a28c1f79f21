package com.dornezo.theclub.util;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.Header;
import org.apache.http.client.HttpResponseException;

/**
 * One HTTP request (GET, POST, ...) with optional headers and body, run off the main thread. The
 * delegate hears about it on the main thread: onHttpAsyncTaskComplete always (status and text are
 * then readable here), then onHttpAsyncTaskSuccess for a 2xx reply or onHttpAsyncTaskFail for a
 * transport error or another status.
 */
public class HttpAsyncTask extends AsyncTask<Void, Void, Throwable> {
	private static final String TAG = "HttpAsyncTask";

	private final String mUrl;
	private final String mMethod;
	private final String mBody;
	private Header[] mHeaders;
	private Object mTag;
	private HttpAsyncTaskDelegate mDelegate;
	private boolean mLogging = true;
	private int mResponseStatusCode = -1;
	private String mResponseText;

	public HttpAsyncTask(String url, String method) {
		this(url, method, null);
	}

	public HttpAsyncTask(String url, String method, String body) {
		mUrl = url;
		mMethod = method;
		mBody = body;
	}

	public void setHeaders(Header[] headers) {
		mHeaders = headers;
	}

	/** Any value that tells the caller's requests apart (callers use String or Integer). */
	public void setTag(Object tag) {
		mTag = tag;
	}

	/** The tag as the caller's own type: {@code String tag = task.getTag();} or {@code (Integer) task.getTag()}. */
	@SuppressWarnings("unchecked")
	public <T> T getTag() {
		return (T) mTag;
	}

	public void setDelegate(HttpAsyncTaskDelegate delegate) {
		mDelegate = delegate;
	}

	public void setLogging(boolean logging) {
		mLogging = logging;
	}

	/** The reply's HTTP status, or -1 when no reply came. */
	public int getResponseStatusCode() {
		return mResponseStatusCode;
	}

	/** The reply's body as text, or null when no reply came. */
	public String getResponseText() {
		return mResponseText;
	}

	@Override
	protected Throwable doInBackground(Void... params) {
		HttpURLConnection connection = null;
		try {
			if (mLogging) {
				Log.d(TAG, mMethod + " " + mUrl);
			}
			connection = (HttpURLConnection) new URL(mUrl).openConnection();
			connection.setRequestMethod(mMethod);
			if (mHeaders != null) {
				for (Header header : mHeaders) {
					connection.setRequestProperty(header.getName(), header.getValue());
				}
			}
			if (mBody != null) {
				byte[] body = mBody.getBytes("UTF-8");
				connection.setDoOutput(true);
				connection.setFixedLengthStreamingMode(body.length);
				OutputStream out = connection.getOutputStream();
				out.write(body);
				out.close();
			}
			mResponseStatusCode = connection.getResponseCode();
			InputStream in = mResponseStatusCode < 400 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) > 0;) {
					text.write(buffer, 0, n);
				}
				in.close();
			}
			mResponseText = text.toString("UTF-8");
			if (mLogging) {
				Log.d(TAG, mResponseStatusCode + " " + mResponseText);
			}
			if (mResponseStatusCode / 100 != 2) {
				return new HttpResponseException(mResponseStatusCode, connection.getResponseMessage());
			}
			return null;
		} catch (Exception e) {
			Log.w(TAG, "Request failed: " + mUrl, e);
			return e;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(Throwable error) {
		if (mDelegate == null) {
			return;
		}
		mDelegate.onHttpAsyncTaskComplete(this);
		if (error == null) {
			mDelegate.onHttpAsyncTaskSuccess(this, mResponseText);
		} else {
			mDelegate.onHttpAsyncTaskFail(this, error);
		}
	}
}
