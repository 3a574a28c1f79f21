/*
 * Carries a fuller location payload as eight typed arrays: zones, destinations, categories, paths,
 * path types, MapFull objects, devices and amenities. Each array is written with
 * writeParcelableArray. When read, each is turned back from Parcelable[] into its own type through
 * VenueData.copyArray. The write order differs from the declaration order of the fields, and only
 * the write and read order matters for a round trip.
 */
package com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects;

import android.os.Parcel;
import android.os.Parcelable;

import com.zentario.jibestreamandroidlibrary.main.VenueData;

public class LocationFull implements Parcelable {
    public Zone[] zones;
    public Destination[] destinations;
    public Category[] categories;
    public Path[] paths;
    public PathType[] pathTypes;
    /**
     * Each MapFull nests a Map, labels and waypoints, so parcelling this array also writes those
     * nested objects through their own writeToParcel.
     */
    public MapFull[] maps;
    public Device[] devices;
    public Amenity[] amenities;

    public LocationFull() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelableArray writes the array length and then, for each element, its class name
        // and contents. readParcelableArray uses that class name with the given class loader to
        // find the element's Creator.
        dest.writeParcelableArray(destinations, 0);
        dest.writeParcelableArray(categories, 0);
        dest.writeParcelableArray(paths, 0);
        dest.writeParcelableArray(pathTypes, 0);
        dest.writeParcelableArray(maps, 0);
        dest.writeParcelableArray(devices, 0);
        dest.writeParcelableArray(amenities, 0);
        dest.writeParcelableArray(zones, 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Read order follows writeToParcel: destinations, categories, paths, pathTypes, maps, devices,
     * amenities, zones. Changing one list without the other misreads every array after the change.
     */
    protected LocationFull(Parcel in) {
        destinations = VenueData.copyArray(in.readParcelableArray(Destination.class.getClassLoader()), Destination[].class);
        categories = VenueData.copyArray(in.readParcelableArray(Category.class.getClassLoader()), Category[].class);
        paths = VenueData.copyArray(in.readParcelableArray(Path.class.getClassLoader()), Path[].class);
        pathTypes = VenueData.copyArray(in.readParcelableArray(PathType.class.getClassLoader()), PathType[].class);
        maps = VenueData.copyArray(in.readParcelableArray(MapFull.class.getClassLoader()), MapFull[].class);
        devices = VenueData.copyArray(in.readParcelableArray(Device.class.getClassLoader()), Device[].class);
        amenities = VenueData.copyArray(in.readParcelableArray(Amenity.class.getClassLoader()), Amenity[].class);
        zones = VenueData.copyArray(in.readParcelableArray(Zone.class.getClassLoader()), Zone[].class);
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
