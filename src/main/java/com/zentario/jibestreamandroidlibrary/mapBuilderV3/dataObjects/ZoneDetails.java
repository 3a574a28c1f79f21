/*
 * Holds one zone's localized name and description with its zone, language and project ids, and
 * carries it across Android Parcels. writeToParcel writes two ints, two strings and an int, and
 * the protected Parcel constructor reads them back in the same order. These records arrive nested
 * in a Zone's zoneDetails array.
 */
package com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects;

import android.os.Parcel;
import android.os.Parcelable;

public class ZoneDetails implements Parcelable {

    // Fields:
    public int zoneId;
    public int languageId;
    /**
     * Parcel string writes and reads keep null, so an unset name or description round-trips as
     * null.
     */
    public String zoneName;
    public String zoneDescription;
    public int projectId;

    // ////////////////////////////////////////////////////////////////////////
    // ////////////////////////////// PARCELABLE START
    // ////////////////////////////////////
    // ////////////////////////////////////////////////////////////////////////

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order: zoneId, languageId, zoneName, zoneDescription, projectId; the Parcel constructor
     * mirrors it.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(zoneId);
        out.writeInt(languageId);
        out.writeString(zoneName);
        out.writeString(zoneDescription);
        out.writeInt(projectId);

    }

    /**
     * Leaves fields at 0 or null; they are public and set directly.
     */
    public ZoneDetails() {

    }

    /**
     * Zone's Parcel constructor finds this CREATOR through the ZoneDetails class loader.
     */
    public static final Parcelable.Creator<ZoneDetails> CREATOR = new Parcelable.Creator<ZoneDetails>() {

        public ZoneDetails createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        public ZoneDetails[] newArray(int size) {
            return createArray(size);
        }

        public ZoneDetails readFromParcel(Parcel in) {
            return new ZoneDetails(in);
        }

        public ZoneDetails[] createArray(int size) {
            return new ZoneDetails[size];
        }

    };

    /**
     * Reads the fields in the same positional order that writeToParcel wrote them.
     */
    protected ZoneDetails(Parcel in) {
        this.zoneId = in.readInt();
        this.languageId = in.readInt();
        this.zoneName = in.readString();
        this.zoneDescription = in.readString();
        this.projectId = in.readInt();
    }
    // ////////////////////////////////////////////////////////////////////////
    // ////////////////////////////// PARCELABLE END
    // //////////////////////////////////////
    // ////////////////////////////////////////////////////////////////////////

}//END ZONEDETAILS CLASS
