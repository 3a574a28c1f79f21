/*
 * Represents one path record: id, local id, type, weight, default-weight flag, direction, name,
 * status and an int array of waypoint values. The record can be built field by field or all at
 * once through the full constructor. It crosses a Parcel in declaration order, and toString prints
 * it, including the array contents.
 */
package com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/**
 * Path class.
 */
public class Path implements Parcelable {
    public int id;
    public int localId;
    public int type;
    public int weight;
    public boolean defaultWeight;
    public int direction;
    public String name;
    public int status;
    /**
     * Read back with createIntArray, which returns null when a null array was written and
     * otherwise a new array of the written length.
     */
    public int[] waypoints;

    public Path() {
    }

    public Path(int id, int localId, int type, int weight, boolean defaultWeight, int direction, String name, int status, int[] waypoints) {
        this.id = id;
        this.localId = localId;
        this.type = type;
        this.weight = weight;
        this.defaultWeight = defaultWeight;
        this.direction = direction;
        this.name = name;
        this.status = status;
        // The caller's array is stored by reference, so later changes the caller makes to that
        // array show up in this Path.
        this.waypoints = waypoints;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(localId);
        dest.writeInt(type);
        dest.writeInt(weight);
        dest.writeByte((byte) (defaultWeight ? 1 : 0));
        dest.writeInt(direction);
        dest.writeString(name);
        dest.writeInt(status);
        dest.writeIntArray(waypoints);
    }

    protected Path(Parcel in) {
        id = in.readInt();
        localId = in.readInt();
        type = in.readInt();
        weight = in.readInt();
        defaultWeight = in.readByte() != 0;
        direction = in.readInt();
        name = in.readString();
        status = in.readInt();
        waypoints = in.createIntArray();
    }

    public static final Creator<Path> CREATOR = new Creator<Path>() {
        @Override
        public Path createFromParcel(Parcel in) {
            return new Path(in);
        }

        @Override
        public Path[] newArray(int size) {
            return new Path[size];
        }
    };

    @Override
    public String toString() {
        // Arrays.toString prints the elements, for example [3, 7, 9], and prints "null" for a null
        // array. Plain concatenation would print only the array's identity.
        return "Path{" +
                "id=" + id +
                ", localId=" + localId +
                ", type=" + type +
                ", weight=" + weight +
                ", defaultWeight=" + defaultWeight +
                ", direction=" + direction +
                ", name='" + name + '\'' +
                ", status=" + status +
                ", waypoints=" + Arrays.toString(waypoints) +
                '}';
    }
}
