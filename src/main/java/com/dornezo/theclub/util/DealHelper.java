package com.dornezo.theclub.util;

import android.content.Context;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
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
		try {
			ObjectInputStream ois = new ObjectInputStream(context.openFileInput(DEAL_COUNTS_FILE + venueUUID));
			ArrayList<Integer> counts = (ArrayList<Integer>) ois.readObject();
			ois.close();
			if (counts != null && counts.size() >= 2) {
				return counts;
			}
		} catch (FileNotFoundException e) {
			// none saved yet
		} catch (Exception e) {
			Log.e("TheClub", "Exception in DealHelper " + e.toString());
		}
		ArrayList<Integer> counts = new ArrayList<Integer>();
		counts.add(0);
		counts.add(0);
		return counts;
	}

	public static void writeDealCounts(Context context, ArrayList<Integer> counts, String venueUUID) {
		try {
			ObjectOutputStream oos = new ObjectOutputStream(context.openFileOutput(DEAL_COUNTS_FILE + venueUUID, Context.MODE_PRIVATE));
			oos.writeObject(counts);
			oos.close();
		} catch (Exception e) {
			Log.e("TheClub", "Exception in DealHelper " + e.toString());
		}
	}
}
