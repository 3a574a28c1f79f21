package com.dornezo.theclub.services;

import android.content.Context;
import android.text.TextUtils;

import com.dornezo.theclub.util.HttpAsyncTaskDelegate;

import java.util.ArrayList;

/**
 * Sends the venue's push options (one flag each, in the order PushOptionsHelper keeps them) for
 * the current session. The JSON reply has "success".
 */
public class PushOptionsService {

	public static void syncPushOptions(Context context, HttpAsyncTaskDelegate delegate, String venueUUID, ArrayList<Boolean> pushOptions) {
		String body = String.format("SessionID=%s&venueUUID=%s&options=%s",
				ServicesHelper.encode(LoginService.SERVICES_SESSION_ID),
				ServicesHelper.encode(venueUUID),
				ServicesHelper.encode(TextUtils.join(",", pushOptions)));
		ServicesHelper.send(delegate, "sync_push_options", "POST", "/SyncPushOptions", body);
	}
}
