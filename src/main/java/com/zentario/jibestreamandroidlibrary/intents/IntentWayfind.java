/*
 * Carries a wayfind broadcast: the sending map's ID and an array of PathPerFloor objects, always
 * under IntentFilterWayfind.ACTION. Parcelling writes and reads mID after the Intent's own state.
 */
package com.zentario.jibestreamandroidlibrary.intents;

import android.content.Intent;
import android.os.Parcel;

import com.zentario.jibestreamandroidlibrary.intentFilters.IntentFilterWayfind;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.astar.PathPerFloor;

@SuppressWarnings("unused")
public class IntentWayfind extends Intent {

    public int mID;
    public PathPerFloor[] pathPerFloors;

    public IntentWayfind(int ID, PathPerFloor[] pathPerFloors) {
        super(IntentFilterWayfind.ACTION);

        mID = ID;
        // The array is stored as given, not copied, so later caller changes show through.
        this.pathPerFloors = pathPerFloors;
    }

    /**
     * Intent's no-argument constructor runs first, then the parcel fills the fields.
     */
    protected IntentWayfind(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeInt(mID);
    }

    @Override
    public void readFromParcel(Parcel parcel) {
        super.readFromParcel(parcel);

        // Must read in the same order writeToParcel wrote, after the superclass state.
        mID = parcel.readInt();
    }

    /**
     * Creator - provides information for Parcel class.
     */
    public static final Creator<IntentWayfind> CREATOR
            = new Creator<IntentWayfind>() {

        @Override
        public IntentWayfind createFromParcel(Parcel source) {
            return new IntentWayfind(source);
        }

        @Override
        public IntentWayfind[] newArray(int size) {
            return new IntentWayfind[size];
        }
    };
}
