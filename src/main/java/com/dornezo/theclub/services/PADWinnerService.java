package com.dornezo.theclub.services;

import android.content.Context;

import com.dornezo.theclub.util.HttpAsyncTaskDelegate;

/**
 * Loads the last Play-A-Day winner. The JSON reply has "success", "FirstName" and "LastName".
 */
public class PADWinnerService {

	public static void getYesterdaysWinner(Context context, HttpAsyncTaskDelegate delegate) {
		ServicesHelper.send(delegate, "com.dornezo.theclub.winnerservice", "GET", "/YesterdaysWinner", null);
	}
}
