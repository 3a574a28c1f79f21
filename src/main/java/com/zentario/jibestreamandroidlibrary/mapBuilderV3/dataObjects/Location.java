/*
 * Holds one location's project and location ids, names, status, a ck flag, a client project id and
 * a languages string array. Each field is parcelled individually, and the Parcel constructor reads
 * them in the order writeToParcel writes them.
 */
package com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Location class.
 */
public class Location implements Parcelable {
    public int projectId;
    public String name;
    public int locationId;
    public String locationName;
    public String status;
    public boolean ck;
    public String clientProjectId;
    public String[] languages;

    public Location() {
    }

    protected Location(Parcel in) {
        projectId = in.readInt();
        name = in.readString();
        locationId = in.readInt();
        locationName = in.readString();
        status = in.readString();
        // ck is stored as a single byte; nonzero reads as true.
        ck = in.readByte() != 0;
        clientProjectId = in.readString();
        // createStringArray reads the length prefix written by writeStringArray and returns null
        // when a null array was written, so languages may come back null.
        languages = in.createStringArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(projectId);
        dest.writeString(name);
        dest.writeInt(locationId);
        dest.writeString(locationName);
        dest.writeString(status);
        dest.writeByte((byte) (ck ? 1 : 0));
        dest.writeString(clientProjectId);
        dest.writeStringArray(languages);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Location> CREATOR = new Creator<Location>() {
        @Override
        public Location createFromParcel(Parcel in) {
            return new Location(in);
        }

        @Override
        public Location[] newArray(int size) {
            return new Location[size];
        }
    };
}
