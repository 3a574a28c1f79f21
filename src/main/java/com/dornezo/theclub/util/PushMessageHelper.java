/*
 * Saves and loads a per-venue list of Boolean push-message flags using Java serialization in the
 * app's private files. The venue UUID is appended to the file-name prefix, giving one file per
 * venue. Reading always yields a list, which callers change with toggle or set and then write
 * back.
 */
package com.dornezo.theclub.util;

import android.content.Context;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class PushMessageHelper
{
	public static final	String	PUSH_SALE_OR_EVENT_AT_FAVORITE_FILE = "com.dornezo.theclub.push_deal_at_favorite_type:_";
	public static final	String	PUSH_MALL_NEWS_OR_MALL_EVENT_FILE = "com.dornezo.theclub.push_mall_news_or_event_";
	
	/**
	 * Closing the object stream also closes the file stream. Errors are logged, not thrown, so the
	 * caller does not learn that a save failed.
	 */
	public static	void writeMallNewsMallEvents(Context activity, ArrayList<Boolean> mallNewsMallEvents, String venueUUID) {
		try {
		   FileOutputStream fos = activity.openFileOutput(PUSH_MALL_NEWS_OR_MALL_EVENT_FILE + venueUUID,  
		                                                  Context.MODE_PRIVATE);
		   ObjectOutputStream oos = new ObjectOutputStream(fos);
		   oos.writeObject(mallNewsMallEvents);
		   oos.close();
		 }
		 catch(Exception e) { 
		   e.printStackTrace();
		   Log.e("TheClub", "Exception in PushMessageHelper " + e.toString());
		 }
	}
	
	
	/**
	 * Any failure, including a missing file on first use, is logged and yields [false, false]. A
	 * stored null gives the same default after the stream is closed.
	 */
	public static	ArrayList<Boolean> readMallNewsMallEvents(Context activity, String venueUUID) {
		FileInputStream fis = null;
		try {
			 fis = activity.openFileInput(PUSH_MALL_NEWS_OR_MALL_EVENT_FILE + venueUUID);  
			 ObjectInputStream ois = new ObjectInputStream(fis);
			 ArrayList<Boolean> mallNewsMallEvents = (ArrayList<Boolean>) ois.readObject();
			 ois.close();
			 
			 if (mallNewsMallEvents != null) {
				 return mallNewsMallEvents;
			 }
		}
		catch(Exception e) {
			e.printStackTrace();
			Log.e("TheClub", "Exception in PushMessageHelper " + e.toString());
			ArrayList<Boolean>	mallNewsMallEvents = new ArrayList<Boolean>();
			mallNewsMallEvents.add(false);
			mallNewsMallEvents.add(false);
			return mallNewsMallEvents;
		}
		finally {
			if (fis != null) {
				try { fis.close(); } catch (Exception ignored) { }
			}
		}
		
		ArrayList<Boolean>	mallNewsMallEvents = new ArrayList<Boolean>();
		mallNewsMallEvents.add(false);
		mallNewsMallEvents.add(false);
		return mallNewsMallEvents;
	}
	
	
	/**
	 * option indexes the list, so 1 flips the second flag, and an index outside the list throws
	 * IndexOutOfBoundsException. The change stays in memory until it is written back.
	 */
	public static	void	toggleMallNewsMallEvents(ArrayList<Boolean> mallNewsMallEvents, int option) {
		mallNewsMallEvents.set(option, !mallNewsMallEvents.get(option));
	}
	
	
	public static	void	setMallNewsMallEvents(ArrayList<Boolean> mallNewsMallEvents, int option) {
		mallNewsMallEvents.set(option, true);
	}

}
