/*
 * Describes a URI entry with two int ids and three strings (uri, filePath, metaData) and carries
 * it across Android Parcels. writeToParcel writes the two ints and then the three strings, and the
 * protected Parcel constructor reads them back in the same sequence. CREATOR connects that
 * constructor to the Parcelable machinery, and toString gives a text form for debugging.
 */
package com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects;

import android.os.Parcel;
import android.os.Parcelable;

public class Uri implements Parcelable {


    // Fields:
    public int uriId;
    public int uriTypeId;
    public String uri;
    public String filePath;
    public String metaData;

    // ////////////////////////////////////////////////////////////////////////
    // ////////////////////////////// PARCELABLE START
    // ////////////////////////////////////
    // ////////////////////////////////////////////////////////////////////////

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes two ints and then three strings; the Parcel constructor must read in this same order,
     * since values are stored by position.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(uriId);
        out.writeInt(uriTypeId);
        out.writeString(uri);
        out.writeString(filePath);
        out.writeString(metaData);

    }

    /**
     * Leaves both ids at 0 and all strings null; callers set the public fields directly.
     */
    public Uri() {

    }

    /**
     * The Parcelable machinery uses this to rebuild a Uri; newArray returns an array filled with
     * nulls.
     */
    public static final Parcelable.Creator<Uri> CREATOR = new Parcelable.Creator<Uri>() {

        public Uri createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        public Uri[] newArray(int size) {
            return createArray(size);
        }

        public Uri readFromParcel(Parcel in) {
            return new Uri(in);
        }

        public Uri[] createArray(int size) {
            return new Uri[size];
        }

    };

    /**
     * Mirrors writeToParcel exactly: uriId, uriTypeId, uri, filePath, metaData.
     */
    protected Uri(Parcel in) {
        this.uriId = in.readInt();
        this.uriTypeId = in.readInt();
        this.uri = in.readString();
        this.filePath = in.readString();
        this.metaData = in.readString();

    }
    // ////////////////////////////////////////////////////////////////////////
    // ////////////////////////////// PARCELABLE END
    // //////////////////////////////////////
    // ////////////////////////////////////////////////////////////////////////

    @Override
    public String toString() {
        // Java string concatenation turns null fields into the text null, so an unset filePath
        // prints as filePath='null'.
        return "Uri{" +
                "uriId=" + uriId +
                ", uriTypeId=" + uriTypeId +
                ", uri='" + uri + '\'' +
                ", filePath='" + filePath + '\'' +
                ", metaData='" + metaData + '\'' +
                '}';
    }
}//END URI CLASS
