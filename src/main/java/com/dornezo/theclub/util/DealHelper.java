package com.dornezo.theclub.util;

import android.content.Context;

import com.dornezo.theclub.TheClubApplication;

import java.util.ArrayList;

/**
 * The number of sales (index 0) and events (index 1) last seen at a venue, one app file per venue,
 * so the home screen can tell when new ones came.
 */
public class DealHelper {
	public static final String DEAL_COUNTS_FILE = "com.dornezo.theclub.deal_counts_";

	/** Never null: [0, 0] when nothing was saved. */
	@SuppressWarnings("unchecked")
	public static ArrayList<Integer> readDealCounts(Context context, String venueUUID) {
		ArrayList<Integer> counts = (ArrayList<Integer>) TheClubApplication.readObjectFile(context, DEAL_COUNTS_FILE + venueUUID);
		if (counts != null && counts.size() >= 2) {
			return counts;
		}
		counts = new ArrayList<Integer>();
		counts.add(0);
		counts.add(0);
		return counts;
	}

	public static void writeDealCounts(Context context, ArrayList<Integer> counts, String venueUUID) {
		TheClubApplication.writeObjectFile(context, DEAL_COUNTS_FILE + venueUUID, counts);
	}
}
