package com.dornezo.theclub.util;

/**
 * Callbacks of an {@link HttpAsyncTask}, all on the main thread: first onHttpAsyncTaskComplete, then
 * onHttpAsyncTaskSuccess (2xx reply) or onHttpAsyncTaskFail (no reply, or any other status).
 */
public interface HttpAsyncTaskDelegate {
	public void onHttpAsyncTaskComplete(HttpAsyncTask httpRequest);

	public void onHttpAsyncTaskSuccess(HttpAsyncTask httpRequest, String response);

	public void onHttpAsyncTaskFail(HttpAsyncTask httpRequest, Throwable throwable);
}
