/*
 * Pairs one Map record with its svg text, map labels, destination labels and waypoints so a whole
 * map can be parcelled at once. The Map goes through writeParcelable, which records its class name
 * so that readParcelable can rebuild it, and a null map reads back as null. The three arrays
 * follow in order and are retyped by VenueData.copyArray on read.
 */
package com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects;

import android.os.Parcel;
import android.os.Parcelable;

import com.zentario.jibestreamandroidlibrary.main.VenueData;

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
        // Must stay first, because the constructor reads map before svg.
        dest.writeParcelable(map, 0);
        dest.writeString(svg);
        dest.writeParcelableArray(mapLabels, 0);
        dest.writeParcelableArray(destinationLabels, 0);
        dest.writeParcelableArray(waypoints, 0);
    }

    protected MapFull(Parcel in) {
        map = in.readParcelable(Map.class.getClassLoader());
        svg = in.readString();
        mapLabels = VenueData.copyArray(in.readParcelableArray(MapLabel.class.getClassLoader()), MapLabel[].class);
        destinationLabels = VenueData.copyArray(in.readParcelableArray(DestinationLabel.class.getClassLoader()), DestinationLabel[].class);
        waypoints = VenueData.copyArray(in.readParcelableArray(Waypoint.class.getClassLoader()), Waypoint[].class);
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
