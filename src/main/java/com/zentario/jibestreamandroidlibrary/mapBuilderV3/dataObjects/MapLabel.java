/*
 * Holds one label placed on a map in fourteen fields: component, location, map, type and project
 * ids, label, description and localized text, x and y position, rotation, zoom level, a ck flag
 * and the component type name. The Parcel constructor reads these fields in the same order that
 * writeToParcel writes them.
 */
package com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects;

import android.os.Parcel;
import android.os.Parcelable;

public class MapLabel implements Parcelable {
    public int componentId;
    public int locationId;
    public String label;
    public String description;
    public String localizedText;
    public int mapId;
    public int typeId;
    /**
     * Position and rotation are floats, unlike the double coordinates on Map, and use writeFloat
     * and readFloat. Reading one of them with readDouble would consume eight bytes instead of four
     * and misalign every following field.
     */
    public float locationX;
    public float locationY;
    public boolean ck;
    public int projectId;
    public float rotation;
    public int zoomlevel;
    public String componentTypeName;

    public MapLabel() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(componentId);
        dest.writeInt(locationId);
        dest.writeString(label);
        dest.writeString(description);
        dest.writeString(localizedText);
        dest.writeInt(mapId);
        dest.writeInt(typeId);
        dest.writeFloat(locationX);
        dest.writeFloat(locationY);
        // ck is sent as one byte; nonzero reads back as true.
        dest.writeByte((byte) (ck ? 1 : 0));
        dest.writeInt(projectId);
        dest.writeFloat(rotation);
        dest.writeInt(zoomlevel);
        dest.writeString(componentTypeName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected MapLabel(Parcel in) {
        componentId = in.readInt();
        locationId = in.readInt();
        label = in.readString();
        description = in.readString();
        localizedText = in.readString();
        mapId = in.readInt();
        typeId = in.readInt();
        locationX = in.readFloat();
        locationY = in.readFloat();
        ck = in.readByte() != 0;
        projectId = in.readInt();
        rotation = in.readFloat();
        zoomlevel = in.readInt();
        componentTypeName = in.readString();
    }

    public static final Creator<MapLabel> CREATOR = new Creator<MapLabel>() {
        @Override
        public MapLabel createFromParcel(Parcel in) {
            return new MapLabel(in);
        }

        @Override
        public MapLabel[] newArray(int size) {
            return new MapLabel[size];
        }
    };
}
