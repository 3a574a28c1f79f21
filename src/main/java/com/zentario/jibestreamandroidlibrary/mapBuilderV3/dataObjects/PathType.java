/*
 * Describes one kind of path: id, name, description, accessibility, speed, max floors, weight,
 * direction, metadata, an array of Uri objects and project data. Five int constants give codes 1
 * to 5 for normal path, elevator, escalator, staircase and moving walkway. The fields cross a
 * Parcel in declaration order, with the Uri array retyped by VenueData.copyArray on read, and
 * toString prints all of them.
 */
package com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects;

import android.os.Parcel;
import android.os.Parcelable;

import com.zentario.jibestreamandroidlibrary.main.VenueData;

import java.util.Arrays;

/**
 * PathType class.
 */
public class PathType implements Parcelable {
    /**
     * These codes are only declared here; nothing in this class compares pathTypeId or any other
     * field with them.
     */
    public static final int PATH_TYPE_NORMAL_PATH=1;
    public static final int PATH_TYPE_ELEVATOR=2;
    public static final int PATH_TYPE_ESCALATOR=3;
    public static final int PATH_TYPE_STAIR_CASE=4;
    public static final int PATH_TYPE_MOVING_WALKWAY=5;
    public int pathTypeId;
    public String typeName;
    public String description;
    public int accessibility;
    public int speed;
    public int maxfloors;
    /**
     * weight is a float here while Path.weight is an int, so the two classes parcel it with
     * different calls, writeFloat versus writeInt.
     */
    public float weight;
    public int direction;
    public String metaData;
    public Uri[] pathtypeUri;
    public int projectId;

    /**
     * typeidPK and svgDOM come after projectId in both parcel methods; a new field must go at the
     * same position in both.
     */
    public int typeidPK;
    public String svgDOM;

    public PathType() {
    }

    @Override
    public String toString() {
        return "PathType{" +
                "pathTypeId=" + pathTypeId +
                ", typeName='" + typeName + '\'' +
                ", description='" + description + '\'' +
                ", accessibility=" + accessibility +
                ", speed=" + speed +
                ", maxfloors=" + maxfloors +
                ", weight=" + weight +
                ", direction=" + direction +
                ", metaData='" + metaData + '\'' +
                ", pathtypeUri=" + Arrays.toString(pathtypeUri) +
                ", projectId=" + projectId +
                ", typeidPK=" + typeidPK +
                ", svgDOM='" + svgDOM + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(pathTypeId);
        dest.writeString(typeName);
        dest.writeString(description);
        dest.writeInt(accessibility);
        dest.writeInt(speed);
        dest.writeInt(maxfloors);
        dest.writeFloat(weight);
        dest.writeInt(direction);
        dest.writeString(metaData);
        // Uri must implement Parcelable for this call to compile. Each element is written with its
        // class name so that readParcelableArray can find its Creator through Uri's class loader.
        dest.writeParcelableArray(pathtypeUri, 0);
        dest.writeInt(projectId);
        dest.writeInt(typeidPK);
        dest.writeString(svgDOM);
    }

    protected PathType(Parcel in) {
        pathTypeId = in.readInt();
        typeName = in.readString();
        description = in.readString();
        accessibility = in.readInt();
        speed = in.readInt();
        maxfloors = in.readInt();
        weight = in.readFloat();
        direction = in.readInt();
        metaData = in.readString();
        pathtypeUri = VenueData.copyArray(in.readParcelableArray(Uri.class.getClassLoader()), Uri[].class);
        projectId = in.readInt();
        typeidPK = in.readInt();
        svgDOM = in.readString();
    }

    public static final Creator<PathType> CREATOR = new Creator<PathType>() {
        @Override
        public PathType createFromParcel(Parcel in) {
            return new PathType(in);
        }

        @Override
        public PathType[] newArray(int size) {
            return new PathType[size];
        }
    };
}
