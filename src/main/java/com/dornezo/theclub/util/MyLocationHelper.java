/*
 * Stores a single last-known location as a latitude and longitude pair of floats in a private
 * SharedPreferences file, and reads it back as a Location. Either write overload overwrites both
 * values. Reading before any write gives 0, 0, which isValidLocation rejects.
 */
package com.dornezo.theclub.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.google.android.maps.GeoPoint;

/*
 * MyLocationHelper
 * 
 * Stores the last known location of the user
 */

public class MyLocationHelper {
	private static final	String	MY_LOCATION = "com.dornezo.theclub.mylocation";
	private static final	String	MY_LOCATION_LATITUDE = "com.dornezo.theclub.mylocation.latitude";
	private static final	String	MY_LOCATION_LONGITUDE = "com.dornezo.theclub.mylocation.longitude";
	
	/**
	 * The double coordinates are cast to float, which keeps about seven significant digits; commit
	 * writes synchronously.
	 */
	public static void	writeMyLastKnownLocation(Context ctxt,  Location location) {
		float latitude = (float) location.getLatitude();
		float longitude = (float) location.getLongitude();
		SharedPreferences preferences = ctxt.getSharedPreferences(MY_LOCATION, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putFloat(MY_LOCATION_LATITUDE, latitude);
		editor.putFloat(MY_LOCATION_LONGITUDE, longitude);
		editor.commit();
	}
	
	public static void	writeMyLastKnownLocation(Context ctxt, GeoPoint location) {
		// E6 values are microdegrees: 48856613 becomes 48.856613. The cast comes before the
		// division, so this is float division and the fraction is kept.
		float latitude = (float) location.getLatitudeE6()/1000000;
		float longitude = (float) location.getLongitudeE6()/1000000;
		SharedPreferences preferences = ctxt.getSharedPreferences(MY_LOCATION, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putFloat(MY_LOCATION_LATITUDE, latitude);
		editor.putFloat(MY_LOCATION_LONGITUDE, longitude);
		editor.commit();
	}
	
	public static Location	getMyLastKnownLocation(Context ctxt) {
		SharedPreferences preferences = ctxt.getSharedPreferences(MY_LOCATION, Context.MODE_PRIVATE);
		float latitude = preferences.getFloat(MY_LOCATION_LATITUDE, 0);
		float longitude = preferences.getFloat(MY_LOCATION_LONGITUDE, 0);
		Location myLocation = new Location("");
		myLocation.setLatitude(latitude);
		myLocation.setLongitude(longitude);
		
		return myLocation;
	}
	
	/**
	 * False if either coordinate is exactly zero, which is how a never-written location reads. A
	 * real point on the equator or prime meridian also returns false.
	 */
	public static Boolean	isValidLocation(float latitude, float longitude) {
		if(latitude != 0.0 && longitude !=0.0)
			return true;
		else
			return false;
	}
}
