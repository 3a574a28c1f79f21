/*
 * Holds a destination record, including nested coordinate, proximity and category data, and
 * serialises it through an Android Parcel. The Parcel constructor must read values in exactly the
 * order writeToParcel writes them. The two category maps use a hand-written layout of a count
 * followed by its entries, with -1 standing for absent maps.
 */
package com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects;

import android.os.Parcel;
import android.os.Parcelable;

import com.zentario.jibestreamandroidlibrary.main.VenueData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Destination implements Parcelable {
    /**
     * Defaults to 1 for objects built with the no-argument constructor; unparcelled objects take
     * the written value instead.
     */
    public int operatingStatus = 1;

    public int id;
    public String name;
    public String description;
    public String descriptionMore;
    public String keywords;
    public String category[];
    public int categoryId[];
    public String clientId;
    public String helperImage;
    public String qrCodeImage;
    public String ck;
    public int projectId;
    public GeoCoordinate geoCoordinate;
    public int sponsoredRating;
    public long openingDate;
    public long closingDate;
    public String level;
    public DestinationProximity destinationProximities[];
    public String unitNumber;
    public int destinationTypeId;
    public String destinationType;

    /**
     * Each list element is a map from integer key to text, and both lists travel through writeList
     * and readList.
     */
    public List<Map<Integer, String>> primaryCategories;
    public List<Map<Integer, String>> secondaryCategories;

    public Map<Integer, String> displayCategories;
    public Map<Integer, String> unitType;

    public Destination() {
    }

    protected Destination(Parcel in) {

        this.id = in.readInt();
        this.name = in.readString();
        this.description = in.readString();
        this.descriptionMore = in.readString();
        this.keywords = in.readString();
        this.category = in.createStringArray();
        this.categoryId = in.createIntArray();
        this.clientId = in.readString();
        this.helperImage = in.readString();
        this.qrCodeImage = in.readString();
        this.ck = in.readString();
        this.projectId = in.readInt();
        this.geoCoordinate = in.readParcelable(GeoCoordinate.class.getClassLoader());
        this.sponsoredRating = in.readInt();
        this.openingDate = in.readLong();
        // operatingStatus sits between openingDate and closingDate in the stream, unlike the field
        // declarations; the writer uses the same position, so both must move together.
        this.operatingStatus = in.readInt();
        this.closingDate = in.readLong();
        this.level = in.readString();
        // The parcelled proximity array is passed through VenueData.copyArray with
        // DestinationProximity[].class to fill the typed field.
        this.destinationProximities = VenueData.copyArray(in.readParcelableArray(DestinationProximity.class.getClassLoader()), DestinationProximity[].class);
        this.unitNumber = in.readString();
        this.destinationTypeId = in.readInt();
        this.destinationType = in.readString();

        // The lists are created first because readList appends into an existing list rather than
        // returning one.
        this.primaryCategories = new ArrayList<>();
        in.readList(this.primaryCategories, List.class.getClassLoader());

        this.secondaryCategories = new ArrayList<>();
        in.readList(this.secondaryCategories, List.class.getClassLoader());

        // Count of displayCategories entries. When it is -1 nothing more is read, and both maps
        // stay null.
        int size = in.readInt();
        if (size != -1) {
            displayCategories = new HashMap<>();
            for (int i = 0; i < size; i++) {
                // Each entry is an int key followed by a string value, matching the writer's loop.
                int key = in.readInt();
                String value = in.readString();
                displayCategories.put(key, value);
            }

            // The unitType count follows the displayCategories entries and is read only when that
            // count is not -1.
            size = in.readInt();
            // unitType is always created in this branch, so a count of 0 gives an empty map, not
            // null.
            unitType = new HashMap<>();
            for (int i = 0; i < size; i++) {
                int key = in.readInt();
                String value = in.readString();
                unitType.put(key, value);
            }
        }

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeString(this.descriptionMore);
        dest.writeString(this.keywords);
        dest.writeStringArray(this.category);
        dest.writeIntArray(this.categoryId);
        dest.writeString(this.clientId);
        dest.writeString(this.helperImage);
        dest.writeString(this.qrCodeImage);
        dest.writeString(this.ck);
        dest.writeInt(this.projectId);
        // The geo coordinate is written with flags 0 and read back with GeoCoordinate's class
        // loader.
        dest.writeParcelable(this.geoCoordinate, 0);
        dest.writeInt(this.sponsoredRating);
        dest.writeLong(this.openingDate);
        dest.writeInt(this.operatingStatus);
        dest.writeLong(this.closingDate);
        dest.writeString(this.level);
        dest.writeParcelableArray(this.destinationProximities, 0);
        dest.writeString(this.unitNumber);
        dest.writeInt(this.destinationTypeId);
        dest.writeString(this.destinationType);
        dest.writeList(this.primaryCategories);
        dest.writeList(this.secondaryCategories);

        // Both maps are written only when both are non-null. Otherwise a single -1 count is
        // written, and the reader leaves both maps null.
        if (displayCategories != null && unitType != null) {
            // Example: displayCategories {3: A} with an empty unitType writes 1, 3, A, 0; the
            // reader then rebuilds one entry and an empty unitType map.
            dest.writeInt(displayCategories.size());

            for (Map.Entry<Integer, String> entry : displayCategories.entrySet()) {
                // The Integer key is unboxed by writeInt, so a null key in either map would throw
                // a NullPointerException here.
                dest.writeInt(entry.getKey());
                dest.writeString(entry.getValue());
            }

            // HashMap iteration order is unspecified, so entry order in the stream may differ
            // between writes; the reader does not depend on it.
            dest.writeInt(unitType.size());

            for (Map.Entry<Integer, String> entry : unitType.entrySet()) {
                dest.writeInt(entry.getKey());
                dest.writeString(entry.getValue());
            }

        } else // maps missing: write -1 as the size
            dest.writeInt(-1);
    }

    public static final Creator<Destination> CREATOR = new Creator<Destination>() {
        @Override
        public Destination createFromParcel(Parcel in) {
            return new Destination(in);
        }

        @Override
        public Destination[] newArray(int size) {
            return new Destination[size];
        }
    };


}
