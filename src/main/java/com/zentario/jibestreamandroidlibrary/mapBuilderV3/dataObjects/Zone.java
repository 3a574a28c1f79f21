/*
 * Holds a zone record: ids, a client id string, a status and an array of per-language ZoneDetails,
 * and carries it across Android Parcels. writeToParcel writes the scalars, then the nested
 * ZoneDetails array, then typeId. The protected Parcel constructor reads the same sequence and
 * copies the array into a typed ZoneDetails array. A Zone itself travels inside a Waypoint's
 * parcel.
 */
package com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class Zone implements Parcelable {

    // Fields:
    public int zoneId;
    public String clientId;
    public int statusCode;
    public int projectId;
    /**
     * May be null; the Parcel constructor keeps null when readParcelableArray yields null.
     */
    public ZoneDetails[] zoneDetails;
    public int typeId;

    // ////////////////////////////////////////////////////////////////////////
    // ////////////////////////////// PARCELABLE START
    // ////////////////////////////////////
    // ////////////////////////////////////////////////////////////////////////

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order: zoneId, clientId, statusCode, projectId, zoneDetails, typeId. typeId comes after the
     * variable-length array, so the array's read must use up exactly what was written.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(zoneId);
        out.writeString(clientId);
        out.writeInt(statusCode);
        out.writeInt(projectId);
        out.writeParcelableArray(zoneDetails, 0);
        out.writeInt(typeId);

    }

    /**
     * Leaves all ints at 0 and the strings and array null; fields are set directly.
     */
    public Zone() {

    }

    /**
     * Used by Waypoint's Parcel constructor when it reads a nested zone with Zone's class loader.
     */
    public static final Parcelable.Creator<Zone> CREATOR = new Parcelable.Creator<Zone>() {

        public Zone createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        public Zone[] newArray(int size) {
            return createArray(size);
        }

        public Zone readFromParcel(Parcel in) {
            return new Zone(in);
        }

        public Zone[] createArray(int size) {
            return new Zone[size];
        }

    };

    protected Zone(Parcel in) {
        this.zoneId = in.readInt();
        this.clientId = in.readString();
        this.statusCode = in.readInt();
        this.projectId = in.readInt();
        // ZoneDetails' class loader lets the Parcel locate ZoneDetails.CREATOR for each element.
        Parcelable[] detailParcels = in.readParcelableArray(ZoneDetails.class.getClassLoader());
        // readParcelableArray returns a Parcelable[], so the elements are copied into a typed array
        this.zoneDetails = detailParcels == null ? null
                : Arrays.copyOf(detailParcels, detailParcels.length, ZoneDetails[].class);
        // Read last, matching writeToParcel, after the nested array has been consumed.
        this.typeId = in.readInt();
    }
    // ////////////////////////////////////////////////////////////////////////
    // ////////////////////////////// PARCELABLE END
    // //////////////////////////////////////
    // ////////////////////////////////////////////////////////////////////////

}//END ZONE CLASS
