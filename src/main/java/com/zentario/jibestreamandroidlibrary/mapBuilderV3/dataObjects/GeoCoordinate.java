/*
 * Carries a destination's latitude and longitude through an Android Parcel. writeToParcel writes
 * the two doubles and the Parcel constructor reads them back in the same order, so a field added
 * to one must be added to the other at the same place.
 */
package com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A destination's geographic position, as the destination JSON field geoCoordinate.
 */
public class GeoCoordinate implements Parcelable {
    public double latitude;
    public double longitude;

    public GeoCoordinate() {
    }

    /**
     * Reads latitude first, then longitude, matching the write order below; any other order would
     * swap the two values.
     */
    protected GeoCoordinate(Parcel in) {
        latitude = in.readDouble();
        longitude = in.readDouble();
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

    /**
     * Parcel uses CREATOR to rebuild one object or to size an array.
     */
    public static final Creator<GeoCoordinate> CREATOR = new Creator<GeoCoordinate>() {
        @Override
        public GeoCoordinate createFromParcel(Parcel in) {
            return new GeoCoordinate(in);
        }

        @Override
        public GeoCoordinate[] newArray(int size) {
            return new GeoCoordinate[size];
        }
    };
}
