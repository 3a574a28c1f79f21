/*
 * Links a waypoint to another entity through a type id and an entity id, with a landmark rating,
 * as four ints. The record moves across Android Parcels, writing and reading the four ints in the
 * same order, and can also go through Java serialization. The public constants name known
 * entityTypeId values.
 */
package com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Java serialization uses the default field-by-field form and never calls the Parcel constructor
 * or CREATOR; only Parcel transport goes through them.
 */
public class WaypointEntityLink implements Parcelable, Serializable {

    /**
     * These are known values for entityTypeId, but nothing in this class checks that a link's
     * entityTypeId is one of them.
     */
    public static final int EntityTypeID_Destination = 1;
    public static final int EntityTypeID_Device = 2;
    public static final int EntityTypeID_Event = 19;
    public static final int EntityTypeID_Amenity = 26;


    // Fields:
    public int waypointId;
    /**
     * Compare this against the EntityTypeID_ constants, for example 2 for a device link.
     */
    public int entityTypeId;
    public int entityId;
    public int landmarkRating;

    // CONSTRUCTORS:
    public WaypointEntityLink() {
    }


    /**
     * Prints all four ints, for example WaypointEntityLink{waypointId=5, entityTypeId=1,
     * entityId=9, landmarkRating=0}.
     */
    @Override
    public String toString() {
        return "WaypointEntityLink{" +
                "waypointId=" + waypointId +
                ", entityTypeId=" + entityTypeId +
                ", entityId=" + entityId +
                ", landmarkRating=" + landmarkRating +
                '}';
    }

    // ////////////////////////////////////////////////////////////////////////
    // ////////////////////////////// PARCELABLE START
    // ////////////////////////////////////
    // ////////////////////////////////////////////////////////////////////////

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes waypointId, entityTypeId, entityId, landmarkRating; the Parcel constructor must read
     * in this same order.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(waypointId);
        out.writeInt(entityTypeId);
        out.writeInt(entityId);
        out.writeInt(landmarkRating);

    }

    /**
     * Waypoint's Parcel constructor reaches this CREATOR through the class loader it passes to
     * readParcelableArray.
     */
    public static final Parcelable.Creator<WaypointEntityLink> CREATOR = new Parcelable.Creator<WaypointEntityLink>() {

        public WaypointEntityLink createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        public WaypointEntityLink[] newArray(int size) {
            return createArray(size);
        }

        public WaypointEntityLink readFromParcel(Parcel in) {
            return new WaypointEntityLink(in);
        }

        public WaypointEntityLink[] createArray(int size) {
            return new WaypointEntityLink[size];
        }

    };

    /**
     * Reads the four ints in the order writeToParcel wrote them.
     */
    protected WaypointEntityLink(Parcel in) {
        waypointId = in.readInt();
        entityTypeId = in.readInt();
        entityId = in.readInt();
        landmarkRating = in.readInt();
    }


    // ////////////////////////////////////////////////////////////////////////
    // ////////////////////////////// PARCELABLE END
    // //////////////////////////////////////
    // ////////////////////////////////////////////////////////////////////////


}//END WAYPOINTENTITYLINK CLASS
