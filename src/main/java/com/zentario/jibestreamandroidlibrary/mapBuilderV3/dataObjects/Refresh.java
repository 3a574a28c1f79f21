/*
 * Holds a refresh record of four strings and carries it across Android Parcels. writeToParcel
 * writes action, clientTimestamp, componentType and componentId in that order, and the protected
 * Parcel constructor reads them back in the same order, so the two must change together. CREATOR
 * is what the Parcelable machinery calls to rebuild single records and arrays. The static validate
 * check can be run on a record that may be null.
 */
package com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects;

import android.os.Parcel;
import android.os.Parcelable;

public class Refresh implements Parcelable {

    // Fields:
    public String action;
    /**
     * The only field that validate inspects; a record is usable only when this is non-null and
     * non-empty.
     */
    public String clientTimestamp;
    public String componentType;
    public String componentId;

    // CONSTRUCTORS:
    public Refresh() {}
    public Refresh(String action, String clientTimestamp, String componentType, String componentId) {
        this.action = action;
        this.clientTimestamp = clientTimestamp;
        this.componentType = componentType;
        this.componentId = componentId;
    }

    // ////////////////////////////////////////////////////////////////////////
    // ////////////////////////////// PARCELABLE START
    // ////////////////////////////////////
    // ////////////////////////////////////////////////////////////////////////
    @Override
    public int describeContents() {return 0;}

    /**
     * The write order here must mirror the read order in the Parcel constructor, because a Parcel
     * stores values by position and not by name.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(action);
        out.writeString(clientTimestamp);
        out.writeString(componentType);
        out.writeString(componentId);
    }

    /**
     * createFromParcel goes through readFromParcel to the protected Parcel constructor. newArray
     * goes through createArray and returns an array of nulls of the requested size.
     */
    public static final Parcelable.Creator<Refresh> CREATOR = new Parcelable.Creator<Refresh>() {
        public Refresh createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        public Refresh[] newArray(int size) {
            return createArray(size);
        }

        public Refresh readFromParcel(Parcel in) {
            return new Refresh(in);
        }

        public Refresh[] createArray(int size) {
            return new Refresh[size];
        }

    };

    /**
     * Reads the four strings in exactly the order writeToParcel wrote them. Reordering either side
     * would put, for example, the action text into clientTimestamp.
     */
    protected Refresh(Parcel in) {
        this.action = in.readString();
        this.clientTimestamp = in.readString();
        this.componentType = in.readString();
        this.componentId = in.readString();
    }
    // ////////////////////////////////////////////////////////////////////////
    // ////////////////////////////// PARCELABLE END
    // //////////////////////////////////////
    // ////////////////////////////////////////////////////////////////////////

    // FUNCTIONS:
    public static boolean validate(Refresh refresh) {
        // Returns true only when the record is non-null and clientTimestamp is non-null and
        // non-empty; the other three fields are not checked. Example: a record with
        // clientTimestamp "" gives false, and a null record gives false instead of throwing.
        if (refresh != null && refresh.clientTimestamp != null && !refresh.clientTimestamp.isEmpty()) {
            // refresh is valid:
            return true;
        } else {
            // refresh is NOT valid:
            return false;
        }
    }

}
