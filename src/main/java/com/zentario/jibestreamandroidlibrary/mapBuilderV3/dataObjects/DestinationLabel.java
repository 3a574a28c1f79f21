/*
 * Holds a map label's placement, text and icon references. It serialises every field through an
 * Android Parcel in one fixed order, which the Parcel constructor reads back.
 */
package com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects;

import android.os.Parcel;
import android.os.Parcelable;

public class DestinationLabel implements Parcelable {
    public int componentId;
    public int locationId;
    public String uri;
    public String label;
    public String description;
    public String localizedText;
    public int mapId;
    public int typeId;
    /**
     * locationX, locationY and rotation are floats written with writeFloat, so they keep float
     * precision across the Parcel.
     */
    public float locationX;
    public float locationY;
    public boolean ck;
    public int projectId;
    public String iconImagePath;
    public String filePath;
    public float rotation;
    public int zoomlevel;
    public String componentTypeName;
    public String webPath;
    public String iconSVGDOM;
    public String iconShapeLibKey;

    public DestinationLabel() {
    }

    protected DestinationLabel(Parcel in) {

        // Reads mirror writeToParcel field by field; ints, floats and the byte must line up
        // exactly, or later values are read from the wrong position.
        componentId = in.readInt();
        locationId = in.readInt();
        uri = in.readString();
        label = in.readString();
        description = in.readString();
        localizedText = in.readString();
        mapId = in.readInt();
        typeId = in.readInt();
        locationX = in.readFloat();
        locationY = in.readFloat();
        // The boolean ck travels as a byte: the writer emits 1 or 0, and the reader treats any
        // nonzero byte as true.
        ck = in.readByte() != 0;
        projectId = in.readInt();
        iconImagePath = in.readString();
        filePath = in.readString();
        rotation = in.readFloat();
        zoomlevel = in.readInt();
        componentTypeName = in.readString();
        webPath = in.readString();
        iconSVGDOM = in.readString();
        iconShapeLibKey = in.readString();

    }

    public static final Creator<DestinationLabel> CREATOR = new Creator<DestinationLabel>() {
        @Override
        public DestinationLabel createFromParcel(Parcel in) {
            return new DestinationLabel(in);
        }

        @Override
        public DestinationLabel[] newArray(int size) {
            return new DestinationLabel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // All numeric fields are primitives, so they are always written and default to 0 when
        // unset; only the string fields can carry null.
        dest.writeInt(componentId);
        dest.writeInt(locationId);
        dest.writeString(uri);
        dest.writeString(label);
        dest.writeString(description);
        dest.writeString(localizedText);
        dest.writeInt(mapId);
        dest.writeInt(typeId);
        dest.writeFloat(locationX);
        dest.writeFloat(locationY);
        dest.writeByte((byte) (ck ? 1 : 0));
        dest.writeInt(projectId);
        dest.writeString(iconImagePath);
        dest.writeString(filePath);
        dest.writeFloat(rotation);
        dest.writeInt(zoomlevel);
        dest.writeString(componentTypeName);
        dest.writeString(webPath);
        dest.writeString(iconSVGDOM);
        // iconShapeLibKey is the last value written, so a new field appended after it must also be
        // read after iconShapeLibKey.
        dest.writeString(iconShapeLibKey);

    }
}
