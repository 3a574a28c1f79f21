package com.dornezo.theclub.util;

/**
 * Coordinates in degrees to the microdegrees of GeoPoint.
 */
public class LocationHelper {
	public static int toInt(double degrees) {
		return (int) Math.round(degrees * 1E6);
	}
}
