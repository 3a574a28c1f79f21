package com.zentario.jibestreamandroidlibrary.intents;

import android.content.Intent;
import android.os.Parcel;

import com.zentario.jibestreamandroidlibrary.intentFilters.IntentFilterWaypoint;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects.Waypoint;

/**
 * Custom Intent that can contain extra data among the default Intent object. Provide map
 * unique ID for which M object triggered this intent broadcast as well as
 * Waypoint source and target locations and accessLevel for which intent listening is working on.
 */
@SuppressWarnings("unused")
public class IntentWaypoint extends Intent {

    public int mID;
    public Waypoint from;
    public Waypoint to;
    public int accessLevel;

    public IntentWaypoint(int ID, Waypoint from, Waypoint to, int accessLevel) {
        super(IntentFilterWaypoint.ACTION);

        mID = ID;
        this.from = from;
        this.to = to;
        this.accessLevel = accessLevel;
    }

    /**
     * The constructor is private, so only CREATOR builds instances from a parcel.
     */
    private IntentWaypoint(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeInt(mID);
        // from and to have the same type, so readFromParcel must read them in this order or the
        // endpoints swap without error. A null waypoint is written as a null marker and comes back
        // as null.
        dest.writeParcelable(from, 0);
        dest.writeParcelable(to, 0);
        dest.writeInt(accessLevel);
    }

    @Override
    public void readFromParcel(Parcel parcel) {
        super.readFromParcel(parcel);

        mID = parcel.readInt();
        // Waypoint's class loader lets the framework locate the Waypoint class while unparceling.
        from = parcel.readParcelable(Waypoint.class.getClassLoader());
        to = parcel.readParcelable(Waypoint.class.getClassLoader());
        accessLevel = parcel.readInt();
    }

    public static final Creator<IntentWaypoint> CREATOR = new Creator<IntentWaypoint>() {
        @Override
        public IntentWaypoint createFromParcel(Parcel in) {
            return new IntentWaypoint(in);
        }

        @Override
        public IntentWaypoint[] newArray(int size) {
            return new IntentWaypoint[size];
        }
    };
}
