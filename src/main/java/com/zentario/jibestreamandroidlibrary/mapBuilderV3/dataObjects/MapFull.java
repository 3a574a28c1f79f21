package com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class MapFull implements Parcelable {
    public Map map;
    public String svg;
    public MapLabel[] mapLabels;
    public DestinationLabel[] destinationLabels;
    public Waypoint[] waypoints;

    public MapFull() {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable writes the class name before the fields, so the reader needs Map's class
        // loader. A null map reads back as null.
        dest.writeParcelable(map, 0);
        dest.writeString(svg);
        dest.writeParcelableArray(mapLabels, 0);
        dest.writeParcelableArray(destinationLabels, 0);
        dest.writeParcelableArray(waypoints, 0);
    }

    /**
     * Reads in the same order as writeToParcel: map, svg, mapLabels, destinationLabels, waypoints.
     */
    protected MapFull(Parcel in) {
        map = in.readParcelable(Map.class.getClassLoader());
        svg = in.readString();
        mapLabels = toTypedArray(in.readParcelableArray(MapLabel.class.getClassLoader()), MapLabel[].class);
        destinationLabels = toTypedArray(in.readParcelableArray(DestinationLabel.class.getClassLoader()), DestinationLabel[].class);
        waypoints = toTypedArray(in.readParcelableArray(Waypoint.class.getClassLoader()), Waypoint[].class);
    }

    private static <T> T[] toTypedArray(Parcelable[] items, Class<T[]> type) {
        return items == null ? null : Arrays.copyOf(items, items.length, type);
    }

    public static final Creator<MapFull> CREATOR = new Creator<MapFull>() {
        @Override
        public MapFull createFromParcel(Parcel in) {
            return new MapFull(in);
        }

        @Override
        public MapFull[] newArray(int size) {
            return new MapFull[size];
        }
    };
}
