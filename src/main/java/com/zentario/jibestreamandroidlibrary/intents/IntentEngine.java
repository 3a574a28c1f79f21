package com.zentario.jibestreamandroidlibrary.intents;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Parcel;

/**
 * Custom Intent that can contain extra data among the default Intent object. Provide map
 * unique ID for which M object triggered this intent broadcast.
 */
@SuppressWarnings("unused")
@SuppressLint("ParcelCreator")
public class IntentEngine extends Intent {

    public int mID;

    public IntentEngine(int ID, String state) {
        // The state string becomes the action. A filter built from one IntentFilterEngine constant
        // therefore matches only that state.
        super(state);

        mID = ID;
    }

    protected IntentEngine(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base Intent state goes first, then mID. readFromParcel must read them in the same
        // order.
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
    public static final Creator<IntentEngine> CREATOR
            = new Creator<IntentEngine>() {

        @Override
        public IntentEngine createFromParcel(Parcel source) {
            return new IntentEngine(source);
        }

        @Override
        public IntentEngine[] newArray(int size) {
            return new IntentEngine[size];
        }
    };
}
