/*
 * Holds one amenity record's fields and serialises them to and from an Android Parcel in one fixed
 * field order.
 */
package com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects;

import android.os.Parcel;
import android.os.Parcelable;

public class AmenityBean implements Parcelable {

    public Integer componentId;
    public Integer componentTypeId;
    public String componentTypeName;
    public String description;
    public int[] destinations;
    public long startDate;
    public long endDate;
    public String localizedText;
    public String position;
    public Integer projectId;
    public String filePath;
    public String iconImagePath;
    public String filePathSVG;

    public AmenityBean() {
    }

    protected AmenityBean(Parcel in) {

        // Each read mirrors the matching write in writeToParcel, so inserting or moving a field on
        // one side without the other shifts every later read.
        componentId = (Integer) in.readValue(Integer.class.getClassLoader());
        componentTypeId = (Integer) in.readValue(Integer.class.getClassLoader());
        componentTypeName = in.readString();
        description = in.readString();
        // createIntArray pairs with writeIntArray and restores a null destinations array as null.
        destinations = in.createIntArray();
        startDate = in.readLong();
        endDate = in.readLong();
        localizedText = in.readString();
        position = in.readString();
        projectId = (Integer) in.readValue(Integer.class.getClassLoader());
        filePath = in.readString();
        iconImagePath = in.readString();
        filePathSVG = in.readString();

    }

    public static final Creator<AmenityBean> CREATOR = new Creator<AmenityBean>() {
        @Override
        public AmenityBean createFromParcel(Parcel in) {
            return new AmenityBean(in);
        }

        @Override
        public AmenityBean[] newArray(int size) {
            return new AmenityBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // componentId, componentTypeId and projectId use writeValue instead of writeInt so that
        // null values survive; writeInt would throw when unboxing null.
        dest.writeValue(componentId);
        dest.writeValue(componentTypeId);
        // writeString accepts null strings, and readString returns them as null.
        dest.writeString(componentTypeName);
        dest.writeString(description);
        dest.writeIntArray(destinations);
        // startDate and endDate are primitives and are always written, defaulting to 0 when never
        // set.
        dest.writeLong(startDate);
        dest.writeLong(endDate);
        dest.writeString(localizedText);
        dest.writeString(position);
        dest.writeValue(projectId);
        dest.writeString(filePath);
        dest.writeString(iconImagePath);
        dest.writeString(filePathSVG);

    }
}
