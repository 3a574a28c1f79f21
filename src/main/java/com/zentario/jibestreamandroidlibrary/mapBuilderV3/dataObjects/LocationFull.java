package com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects;

import android.os.Parcel;
import android.os.Parcelable;

public class LocationFull implements Parcelable {
    public Zone[] zones;
    public Destination[] destinations;
    public Category[] categories;
    public Path[] paths;
    public PathType[] pathTypes;
    /**
     * maps holds MapFull rather than Map, so each element carries its own svg, labels and
     * waypoints through the parcel.
     */
    public MapFull[] maps;
    public Device[] devices;
    public Amenity[] amenities;

    public LocationFull() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order differs from field declaration order, and the Parcel constructor must read
        // in this same order.
        dest.writeParcelableArray(destinations, 0);
        dest.writeParcelableArray(categories, 0);
        dest.writeParcelableArray(paths, 0);
        dest.writeParcelableArray(pathTypes, 0);
        dest.writeParcelableArray(maps, 0);
        dest.writeParcelableArray(devices, 0);
        dest.writeParcelableArray(amenities, 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Read order follows writeToParcel: destinations, categories, paths, pathTypes, maps, devices,
     * amenities. Changing one list without the other misreads every array after the change.
     */
    protected LocationFull(Parcel in) {
        destinations = (Destination[]) in.readParcelableArray(Destination.class.getClassLoader());
        categories = (Category[]) in.readParcelableArray(Category.class.getClassLoader());
        paths = (Path[]) in.readParcelableArray(Path.class.getClassLoader());
        pathTypes = (PathType[]) in.readParcelableArray(PathType.class.getClassLoader());
        maps = (MapFull[]) in.readParcelableArray(MapFull.class.getClassLoader());
        devices = (Device[]) in.readParcelableArray(Device.class.getClassLoader());
        amenities = (Amenity[]) in.readParcelableArray(Amenity.class.getClassLoader());
    }

    public static final Creator<LocationFull> CREATOR = new Creator<LocationFull>() {
        @Override
        public LocationFull createFromParcel(Parcel in) {
            return new LocationFull(in);
        }

        @Override
        public LocationFull[] newArray(int size) {
            return new LocationFull[size];
        }
    };
}
