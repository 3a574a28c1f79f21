/*
 * Bundles the arrays of venue data for one location (amenities, maps, devices, paths,
 * destinations, locations and waypoints) into one Parcelable. Each array is written with
 * writeParcelableArray and read back in the same sequence. On read, each is passed through
 * VenueData.copyArray together with the field's own array class.
 */
package com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects;

import android.os.Parcel;
import android.os.Parcelable;

import com.zentario.jibestreamandroidlibrary.main.VenueData;

/**
 * Container for all data of a location.
 */
public class LocationAll implements Parcelable {
    public Amenity[] amenities;
    public Map[] maps;
    public Device[] devices;
    public Path[] paths;
    public Destination[] destinations;
    public Location[] locations;
    public Waypoint[] waypoints;

    public LocationAll() {
    }

    protected LocationAll(Parcel in) {
        // readParcelableArray returns a Parcelable[], whose runtime type cannot be cast to
        // Amenity[] directly, hence copyArray with the target array class. The class loader lets
        // Parcel find each element's Creator.
        amenities = VenueData.copyArray(in.readParcelableArray(Amenity.class.getClassLoader()), Amenity[].class);
        maps = VenueData.copyArray(in.readParcelableArray(Map.class.getClassLoader()), Map[].class);
        devices = VenueData.copyArray(in.readParcelableArray(Device.class.getClassLoader()), Device[].class);
        paths = VenueData.copyArray(in.readParcelableArray(Path.class.getClassLoader()), Path[].class);
        destinations = VenueData.copyArray(in.readParcelableArray(Destination.class.getClassLoader()), Destination[].class);
        locations = VenueData.copyArray(in.readParcelableArray(Location.class.getClassLoader()), Location[].class);
        waypoints = VenueData.copyArray(in.readParcelableArray(Waypoint.class.getClassLoader()), Waypoint[].class);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Flag 0 passes no write flags to each element's writeToParcel.
        dest.writeParcelableArray(amenities, 0);
        dest.writeParcelableArray(maps, 0);
        dest.writeParcelableArray(devices, 0);
        dest.writeParcelableArray(paths, 0);
        dest.writeParcelableArray(destinations, 0);
        dest.writeParcelableArray(locations, 0);
        dest.writeParcelableArray(waypoints, 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LocationAll> CREATOR = new Creator<LocationAll>() {
        @Override
        public LocationAll createFromParcel(Parcel in) {
            return new LocationAll(in);
        }

        @Override
        public LocationAll[] newArray(int size) {
            return new LocationAll[size];
        }
    };
}
