package com.zentario.jibestreamandroidlibrary.intents;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Custom Intent that can contain extra data among the default Intent object. Provide map
 * unique ID for which M object triggered this intent broadcast.
 */
@SuppressWarnings("unused")
@SuppressLint("ParcelCreator")
public class IntentActiveness extends Intent {

    public int mID;

    public IntentActiveness(int ID, String action) {
        super(action);
        mID = ID;
    }

    /**
     * Intent's no-argument constructor runs first, then readFromParcel restores both the base
     * fields and mID.
     */
    protected IntentActiveness(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base Intent state is written first and read first in readFromParcel, and mID
        // follows. Both methods must keep this same order.
        super.writeToParcel(dest, flags);
        dest.writeInt(mID);
    }

    @Override
    public void readFromParcel(Parcel parcel) {
        super.readFromParcel(parcel);
        mID = parcel.readInt();
    }

    /**
     * Creator - provides information for Parcel class.
     */
    public static final Parcelable.Creator<IntentActiveness> CREATOR
            = new Creator<IntentActiveness>() {

        @Override
        public IntentActiveness createFromParcel(Parcel source) {
            return new IntentActiveness(source);
        }

        @Override
        public IntentActiveness[] newArray(int size) {
            return new IntentActiveness[size];
        }
    };
}
