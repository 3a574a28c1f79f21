package com.dornezo.theclub.services;

import com.dornezo.theclub.util.HttpAsyncTaskDelegate;

/**
 * Logs into the app's web services. The XML reply holds the session id in <SessionID>; the
 * callers read it and keep it in SERVICES_SESSION_ID for the requests that need a session.
 */
public class LoginService {

	/** The current services session, set by the caller from the "services_login" reply. */
	public static String SERVICES_SESSION_ID;

	public static void getSessionId(HttpAsyncTaskDelegate delegate) {
		ServicesHelper.send(delegate, "services_login", "GET", "/Login", null);
	}
}
