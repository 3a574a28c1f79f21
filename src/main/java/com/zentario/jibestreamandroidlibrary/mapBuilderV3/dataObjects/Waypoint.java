/*
 * Represents a map waypoint: ids, map id, x/y coordinates, status, optional links to entities and
 * an optional Zone, and carries it across Android Parcels. writeToParcel writes the scalar fields,
 * then the nested WaypointEntityLink array and the Zone, each using its own writeToParcel. The
 * protected Parcel constructor reads the same sequence, using each nested class's class loader to
 * find its CREATOR. The write and read sequences must be kept in lockstep.
 */
package com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class Waypoint implements Parcelable {


    // Fields:
    public int id;
    public int localId;
    public int mapId;
    public double x;
    public double y;
    public int status;
    /**
     * May be null; the Parcel constructor keeps null when readParcelableArray yields null, and
     * otherwise copies the elements into a typed array.
     */
    public WaypointEntityLink[] associations;
    public int decisionPoint;
    public int zoneId;
    /**
     * The Zone is carried inside the waypoint's parcel, so the same zone object reached from
     * several waypoints is written once for each of them.
     */
    public Zone zone;
    public String unitNumber;


    // CONSTRUCTORS:
    public Waypoint() {
    }

    /**
     * Sets six fields only; localId, associations, decisionPoint, zoneId and zone keep their
     * defaults of 0 or null.
     */
    public Waypoint(int id, int mapId, double x, double y, int status, String unitNumber) {
        this.id = id;
        this.mapId = mapId;
        this.x = x;
        this.y = y;
        this.status = status;
        this.unitNumber = unitNumber;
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
     * Sequence: id, localId, mapId, x, y, status, associations, decisionPoint, zoneId, zone,
     * unitNumber. The Parcel constructor reads in exactly this order.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
        out.writeInt(localId);
        out.writeInt(mapId);
        out.writeDouble(x);
        out.writeDouble(y);
        out.writeInt(status);
        // Nested objects are written with flags 0, not the flags passed into this method.
        out.writeParcelableArray(associations, 0);
        out.writeInt(decisionPoint);
        out.writeInt(zoneId);
        out.writeParcelable(zone, 0);
        out.writeString(unitNumber);

    }

    /**
     * The Parcelable machinery rebuilds a Waypoint through this, by way of readFromParcel and the
     * protected constructor.
     */
    public static final Parcelable.Creator<Waypoint> CREATOR = new Parcelable.Creator<Waypoint>() {

        public Waypoint createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        public Waypoint[] newArray(int size) {
            return createArray(size);
        }

        public Waypoint readFromParcel(Parcel in) {
            return new Waypoint(in);
        }

        public Waypoint[] createArray(int size) {
            return new Waypoint[size];
        }

    };

    protected Waypoint(Parcel in) {
        id = in.readInt();
        localId = in.readInt();
        mapId = in.readInt();
        x = in.readDouble();
        y = in.readDouble();
        status = in.readInt();
        // Passing WaypointEntityLink's class loader lets the Parcel find that class's CREATOR for
        // each element.
        Parcelable[] associationParcels = in.readParcelableArray(WaypointEntityLink.class.getClassLoader());
        // readParcelableArray returns a Parcelable[], so the elements are copied into a typed array
        associations = associationParcels == null ? null
                : Arrays.copyOf(associationParcels, associationParcels.length, WaypointEntityLink[].class);
        decisionPoint = in.readInt();
        zoneId = in.readInt();
        // Zone's class loader is needed for the same reason: the Parcel looks up Zone.CREATOR to
        // rebuild the nested zone.
        zone = in.readParcelable(Zone.class.getClassLoader());
        unitNumber = in.readString();

    }

    // ////////////////////////////////////////////////////////////////////////
    // ////////////////////////////// PARCELABLE END
    // //////////////////////////////////////
    // ////////////////////////////////////////////////////////////////////////


}//END WAYPOINT CLASS
