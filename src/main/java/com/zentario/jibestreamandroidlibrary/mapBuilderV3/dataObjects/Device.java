/*
 * Holds one device record and moves it across components as a Parcelable: type, status, heading,
 * map placement, geographic and terminal coordinates, template, group and publishing details. A
 * Parcel carries no field names, so writeToParcel and the Parcel constructor must walk the fields
 * in the same order. Inserting a field in only one of them shifts every later read onto the wrong
 * value.
 */
package com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Devices container.
 */
public class Device implements Parcelable {

    public int id;
    public String deviceTypeDescription;
    public int deviceTypeId;
    public String description;
    public String status;
    public int heading;
    /**
     * Declared on one line but parcelled as three separate ints, in the order locationId, mapId,
     * projectId.
     */
    public int locationId, mapId, projectId;
    public String locationX;
    public String locationY;

    public String icon;
    /**
     * The boxed Integer and Boolean fields can hold null, so they are parcelled with writeValue
     * and readValue, which write a type tag before the value and read null back as null. The plain
     * int fields cannot be null and use writeInt.
     */
    public Integer templateId;
    public String templateName;
    public String health;
    public Integer wpid;
    public Boolean kiosk;
    public String name;
    public String latitude;
    public String logitude;
    public String latTerminal;
    public String lngTerminal;
    public String setZoom;
    public String clientDeviceId;
    public String metaData;
    public String deviceGroup;
    public String lastPublished;
    public String lastPolled;

    public Device() {
    }

    protected Device(Parcel in) {
        id = in.readInt();
        deviceTypeDescription = in.readString();
        deviceTypeId = in.readInt();
        description = in.readString();
        status = in.readString();
        heading = in.readInt();
        locationId = in.readInt();
        mapId = in.readInt();
        projectId = in.readInt();
        locationX = in.readString();
        locationY = in.readString();
        icon = in.readString();
        // readValue returns Object and picks the type from the tag written by writeValue, hence
        // the cast back to Integer.
        templateId = (Integer) in.readValue(Integer.class.getClassLoader());
        templateName = in.readString();
        health = in.readString();
        wpid = (Integer) in.readValue(Integer.class.getClassLoader());
        kiosk = (Boolean) in.readValue(Boolean.class.getClassLoader());
        name = in.readString();
        latitude = in.readString();
        logitude = in.readString();
        latTerminal = in.readString();
        lngTerminal = in.readString();
        setZoom = in.readString();
        clientDeviceId = in.readString();
        metaData = in.readString();
        deviceGroup = in.readString();
        lastPublished = in.readString();
        lastPolled = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(deviceTypeDescription);
        dest.writeInt(deviceTypeId);
        dest.writeString(description);
        dest.writeString(status);
        dest.writeInt(heading);
        dest.writeInt(locationId);
        dest.writeInt(mapId);
        dest.writeInt(projectId);
        dest.writeString(locationX);
        dest.writeString(locationY);
        dest.writeString(icon);
        dest.writeValue(templateId);
        dest.writeString(templateName);
        dest.writeString(health);
        dest.writeValue(wpid);
        dest.writeValue(kiosk);
        dest.writeString(name);
        dest.writeString(latitude);
        dest.writeString(logitude);
        dest.writeString(latTerminal);
        dest.writeString(lngTerminal);
        dest.writeString(setZoom);
        dest.writeString(clientDeviceId);
        dest.writeString(metaData);
        dest.writeString(deviceGroup);
        dest.writeString(lastPublished);
        dest.writeString(lastPolled);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Device> CREATOR = new Creator<Device>() {
        @Override
        public Device createFromParcel(Parcel in) {
            return new Device(in);
        }

        @Override
        public Device[] newArray(int size) {
            return new Device[size];
        }
    };
}
