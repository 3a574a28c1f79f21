package com.zentario.jibestreamandroidlibrary.intents;

import android.content.Intent;
import android.os.Parcel;

import com.zentario.jibestreamandroidlibrary.intentFilters.IntentFilterMap;

/**
 * Custom Intent that can contain extra data among the default Intent object. Provide map
 * unique ID for which M object triggered this intent broadcast.
 */
@SuppressWarnings("unused")
public class IntentMap extends Intent {

    public int mID;
    public int indexCurrent;
    public int indexPrevious;

    public IntentMap(int ID, int indexCurrent, int indexPrevious) {
        // The action is always IntentFilterMap.ACTION.
        super(IntentFilterMap.ACTION);

        mID = ID;
        this.indexCurrent = indexCurrent;
        this.indexPrevious = indexPrevious;
    }

    protected IntentMap(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeInt(mID);
        // indexCurrent is written before indexPrevious. Both are plain ints, so swapping the order
        // in only one method would exchange the two values with no error.
        dest.writeInt(indexCurrent);
        dest.writeInt(indexPrevious);
    }

    @Override
    public void readFromParcel(Parcel parcel) {
        super.readFromParcel(parcel);

        mID = parcel.readInt();
        indexCurrent = parcel.readInt();
        indexPrevious = parcel.readInt();
    }

    /**
     * Creator - provides information for Parcel class.
     */
    public static final Creator<IntentMap> CREATOR
            = new Creator<IntentMap>() {

        @Override
        public IntentMap createFromParcel(Parcel source) {
            return new IntentMap(source);
        }

        @Override
        public IntentMap[] newArray(int size) {
            return new IntentMap[size];
        }
    };
}
