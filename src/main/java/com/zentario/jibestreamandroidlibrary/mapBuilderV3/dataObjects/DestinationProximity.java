/*
 * Holds one destination's proximity result (its numeric and client ids, name, a proximity type
 * string and a same-floor flag) so Android can pass it between components as a Parcelable. The
 * Parcel constructor reads the fields in exactly the order writeToParcel writes them.
 */
package com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Destination Proximity container.
 */
public class DestinationProximity implements Parcelable {
    /**
     * Declared first but written last in the parcel; only the write and read sequence matters, not
     * the order of declaration.
     */
    public boolean onSameFloor;
    public String proximityType;
    public int destinationId;
    public String clientDestinationId;
    public String destinationName;

    public DestinationProximity() {
    }

    protected DestinationProximity(Parcel in) {
        proximityType = in.readString();
        destinationId = in.readInt();
        clientDestinationId = in.readString();
        destinationName = in.readString();
        // The boolean travels as one byte, 1 for true and 0 for false; any nonzero byte reads back
        // as true.
        onSameFloor = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(proximityType);
        dest.writeInt(destinationId);
        dest.writeString(clientDestinationId);
        dest.writeString(destinationName);
        dest.writeByte((byte) (onSameFloor ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<DestinationProximity> CREATOR = new Creator<DestinationProximity>() {
        @Override
        public DestinationProximity createFromParcel(Parcel in) {
            return new DestinationProximity(in);
        }

        @Override
        public DestinationProximity[] newArray(int size) {
            return new DestinationProximity[size];
        }
    };
}
