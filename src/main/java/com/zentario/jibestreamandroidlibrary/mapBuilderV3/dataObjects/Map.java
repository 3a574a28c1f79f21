/*
 * Describes one map of a location as 25 fields: ids, names, uri, thumbnail, floor sequence,
 * alternate and custom map files, a default-for-device flag, and eight doubles for offsets, scales
 * and two latitude/longitude pairs. The fields cross a Parcel in one fixed order, and toString
 * prints all of them. Within this package the name Map refers to this class, so code here that
 * needs java.util.Map must use its qualified name.
 */
package com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Maps class.
 */
public class Map implements Parcelable {
    public int mapId;
    public int locationId;
    public int parentLocationId;
    public String locationName;
    public String description;
    public String name;
    public String uri;
    public String thumbnailHTML;
    public int floorSequence;
    public String highContrastMap;
    public String themedMap;
    public boolean defaultMapForDevice;
    public String svgMap;
    public int preference;
    public String customFile1;
    public String customFile2;
    public String customFile3;

    /**
     * The eight doubles are written and read last, in the order xOffset, yOffset, xScale, yScale,
     * lat1, lng1, lat2, lng2. Swapping two of them in only one parcel method would silently
     * exchange their values, because they share the double type and no error is raised.
     */
    public double xOffset;
    public double yOffset;
    public double xScale;
    public double yScale;
    public double lat1;
    public double lng1;
    public double lat2;
    public double lng2;

    @Override
    public String toString() {
        // Lists every field, including svgMap and thumbnailHTML, so the result can be large when
        // those strings are long.
        return "Map [mapId=" + mapId + ", locationId=" + locationId + ", parentLocationId="
                + parentLocationId + ", locationName=" + locationName + ", description="
                + description + ", name=" + name + ", uri=" + uri + ", thumbnailHTML="
                + thumbnailHTML + ", floorSequence=" + floorSequence + ", highContrastMap="
                + highContrastMap + ", themedMap=" + themedMap + ", defaultMapForDevice="
                + defaultMapForDevice + ", svgMap=" + svgMap + ", preference=" + preference
                + ", customFile1=" + customFile1 + ", customFile2=" + customFile2 + ", customFile3="
                + customFile3 + ", xOffset=" + xOffset + ", yOffset=" + yOffset + ", xScale="
                + xScale + ", yScale=" + yScale + ", lat1=" + lat1 + ", lng1=" + lng1 + ", lat2="
                + lat2 + ", lng2=" + lng2 + "]";
    }

    public Map() {
    }

    /**
     * Mirrors writeToParcel exactly. Ints, strings, the boolean byte and doubles are interleaved,
     * so a mismatch shifts every later field and mixes types rather than failing cleanly.
     */
    protected Map(Parcel in) {
        mapId = in.readInt();
        locationId = in.readInt();
        parentLocationId = in.readInt();
        locationName = in.readString();
        description = in.readString();
        name = in.readString();
        uri = in.readString();
        thumbnailHTML = in.readString();
        floorSequence = in.readInt();
        highContrastMap = in.readString();
        themedMap = in.readString();
        // defaultMapForDevice is one byte in the parcel; nonzero reads as true.
        defaultMapForDevice = in.readByte() != 0;
        svgMap = in.readString();
        preference = in.readInt();
        customFile1 = in.readString();
        customFile2 = in.readString();
        customFile3 = in.readString();
        xOffset = in.readDouble();
        yOffset = in.readDouble();
        xScale = in.readDouble();
        yScale = in.readDouble();
        lat1 = in.readDouble();
        lng1 = in.readDouble();
        lat2 = in.readDouble();
        lng2 = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mapId);
        dest.writeInt(locationId);
        dest.writeInt(parentLocationId);
        dest.writeString(locationName);
        dest.writeString(description);
        dest.writeString(name);
        dest.writeString(uri);
        dest.writeString(thumbnailHTML);
        dest.writeInt(floorSequence);
        dest.writeString(highContrastMap);
        dest.writeString(themedMap);
        dest.writeByte((byte) (defaultMapForDevice ? 1 : 0));
        dest.writeString(svgMap);
        dest.writeInt(preference);
        dest.writeString(customFile1);
        dest.writeString(customFile2);
        dest.writeString(customFile3);
        dest.writeDouble(xOffset);
        dest.writeDouble(yOffset);
        dest.writeDouble(xScale);
        dest.writeDouble(yScale);
        dest.writeDouble(lat1);
        dest.writeDouble(lng1);
        dest.writeDouble(lat2);
        dest.writeDouble(lng2);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Map> CREATOR = new Creator<Map>() {
        @Override
        public Map createFromParcel(Parcel in) {
            return new Map(in);
        }

        @Override
        public Map[] newArray(int size) {
            return new Map[size];
        }
    };
}
