/*
 * Holds a category record and copies it through an Android Parcel, preserving null for every field
 * because each field is either an Integer or a String.
 */
package com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects;

import android.os.Parcel;
import android.os.Parcelable;

public class Category implements Parcelable{

    /**
     * All numeric fields are boxed, so an unset value is null rather than 0.
     */
    public Integer id;
    public String name;
    public String keywords;
    public Integer sequence;
    public Integer projectId;
    public Integer categoryType;
    public String categoryTypeName;
    public String clientCategoryId;
    public String text;

    public Category() {
    }

    protected Category(Parcel in) {
        // Every read mirrors its write by position, so a new field must be added at the same
        // position in both methods.
        id = (Integer)in.readValue(Integer.class.getClassLoader());
        name = in.readString();
        keywords = in.readString();
        sequence = (Integer)in.readValue(Integer.class.getClassLoader());
        projectId = (Integer) in.readValue(Integer.class.getClassLoader());
        categoryType = (Integer) in.readValue(Integer.class.getClassLoader());
        categoryTypeName = in.readString();
        clientCategoryId = in.readString();
        text = in.readString();
    }

    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Integer fields go through writeValue, which tags the value type and records null,
        // and they must be read back with readValue and a cast.
        dest.writeValue(id);
        dest.writeString(name);
        dest.writeString(keywords);
        dest.writeValue(sequence);
        dest.writeValue(projectId);
        dest.writeValue(categoryType);
        dest.writeString(categoryTypeName);
        dest.writeString(clientCategoryId);
        dest.writeString(text);
    }
}
