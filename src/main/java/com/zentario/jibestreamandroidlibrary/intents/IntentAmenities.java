/*
 * Carries one amenity-change broadcast: the sending map's ID, the Amenity, an index, and a flag
 * before and after the change, always under IntentFilterAmenities.ACTION. Across a parcel, the
 * Intent's own state goes first and these fields follow in one fixed order, and CREATOR rebuilds
 * an instance through the Parcel constructor.
 */
package com.zentario.jibestreamandroidlibrary.intents;

import android.content.Intent;
import android.os.Parcel;

import com.zentario.jibestreamandroidlibrary.intentFilters.IntentFilterAmenities;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects.Amenity;

/**
 * Custom Intent that can contain extra data among the default Intent object. Provide map
 * unique ID for which M object triggered this intent broadcast.
 */
@SuppressWarnings("unused")
public class IntentAmenities extends Intent {

    public int mID;
    public Amenity amenity;
    public int index;

    public boolean oldValue;
    public boolean newValue;

    public IntentAmenities(int ID, Amenity amenity, int index, boolean oldValue, boolean newValue) {
        super(IntentFilterAmenities.ACTION);

        mID = ID;
        this.amenity = amenity;
        this.index = index;

        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    protected IntentAmenities(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        // readFromParcel must read these fields in exactly this order; changing one side alone
        // shifts every later read.
        dest.writeInt(mID);
        dest.writeParcelable(amenity, 0);
        dest.writeInt(index);

        // Each flag is written as one byte, 1 for true and 0 for false.
        dest.writeByte((byte) (oldValue ? 1 : 0));
        dest.writeByte((byte) (newValue ? 1 : 0));
    }

    @Override
    public void readFromParcel(Parcel parcel) {
        super.readFromParcel(parcel);

        mID = parcel.readInt();
        // Amenity's class loader lets the parcel find its CREATOR; a null amenity comes back null.
        amenity = parcel.readParcelable(Amenity.class.getClassLoader());
        index = parcel.readInt();

        // Any non-zero byte reads back as true.
        oldValue = parcel.readByte() != 0;
        newValue = parcel.readByte() != 0;
    }

    /**
     * Creator - provides information for Parcel class.
     */
    public static final Creator<IntentAmenities> CREATOR
            = new Creator<IntentAmenities>() {

        @Override
        public IntentAmenities createFromParcel(Parcel source) {
            return new IntentAmenities(source);
        }

        @Override
        public IntentAmenities[] newArray(int size) {
            return new IntentAmenities[size];
        }
    };
}
