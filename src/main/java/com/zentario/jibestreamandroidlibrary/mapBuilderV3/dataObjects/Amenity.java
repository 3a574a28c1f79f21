/*
 * Carries an amenity's descriptive bean and its waypoints, and makes both passable through an
 * Android Parcel.
 */
package com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects;

import android.os.Parcel;
import android.os.Parcelable;

import com.zentario.jibestreamandroidlibrary.main.VenueData;

public class Amenity implements Parcelable {

    public AmenityBean bean;
    public Waypoint[] waypoints;

    public Amenity() {
    }

    protected Amenity(Parcel in) {
        // Reads in the order writeToParcel wrote: the bean first, then the waypoint array, which
        // VenueData.copyArray turns into the typed Waypoint[] field.
        bean = in.readParcelable(AmenityBean.class.getClassLoader());
        waypoints = VenueData.copyArray(in.readParcelableArray(Waypoint.class.getClassLoader()), Waypoint[].class);
    }

    public static final Creator<Amenity> CREATOR = new Creator<Amenity>() {
        @Override
        public Amenity createFromParcel(Parcel in) {
            return new Amenity(in);
        }

        @Override
        public Amenity[] newArray(int size) {
            return new Amenity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(bean, 0);
        // Flags of 0 are passed for both entries, whatever flags this method received.
        dest.writeParcelableArray(waypoints, 0);
    }

}
