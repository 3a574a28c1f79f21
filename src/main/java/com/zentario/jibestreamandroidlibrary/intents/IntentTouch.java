package com.zentario.jibestreamandroidlibrary.intents;

import android.content.Intent;
import android.os.Parcel;

import com.zentario.jibestreamandroidlibrary.elements.Element;

/**
 * Custom Intent that can contain extra data among the default Intent object. Provide map
 * unique ID for which M object triggered this intent broadcast.
 */
@SuppressWarnings("unused")
public class IntentTouch extends Intent {

    public int mID;
    public int id;
    public Element element;

    public IntentTouch(int ID, String eventFilter, int id, Element element) {
        // eventFilter becomes the action, so a filter on an IntentFilterTouch TYPE constant
        // matches only that touch type.
        super(eventFilter);

        mID = ID;
        this.id = id;
        this.element = element;
    }

    protected IntentTouch(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeInt(mID);
        // Only mID and id are parceled. element is not written, so an unparceled copy has element
        // null.
        dest.writeInt(id);
    }

    @Override
    public void readFromParcel(Parcel parcel) {
        super.readFromParcel(parcel);

        mID = parcel.readInt();
        id = parcel.readInt();
    }

    /**
     * Creator - provides information for Parcel class.
     */
    public static final Creator<IntentTouch> CREATOR
            = new Creator<IntentTouch>() {

        @Override
        public IntentTouch createFromParcel(Parcel source) {
            return new IntentTouch(source);
        }

        @Override
        public IntentTouch[] newArray(int size) {
            return new IntentTouch[size];
        }
    };
}
