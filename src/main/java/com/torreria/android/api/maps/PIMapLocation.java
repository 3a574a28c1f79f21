/*
 * An immutable latitude and longitude pair in degrees; PIMapView projects it to pixels, scaling
 * longitude by the cosine of the centre latitude.
 */
package com.torreria.android.api.maps;

/**
 * A geographic position (degrees) on a venue map.
 */
public class PIMapLocation {

    private final double mLatitude;
    private final double mLongitude;

    public PIMapLocation(double latitude, double longitude) {
        mLatitude = latitude;
        mLongitude = longitude;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }
}
