/*
 * Holds one venue's map data (destinations, categories, maps, devices, paths, waypoints, path
 * types, amenities, zones) plus the request settings used to fetch it, and moves it either as JSON
 * through Gson or between Android components as a Parcelable. The parcel constructor must read
 * fields in exactly the order writeToParcel writes them. Only the nine arrays, url and projectID
 * travel through a parcel; the other fields come back with their defaults.
 */
package com.zentario.jibestreamandroidlibrary.main;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.zentario.jibestreamandroidlibrary.http.BasicAuthentication;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects.Amenity;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects.Category;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects.Destination;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects.Device;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects.MapFull;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects.Path;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects.PathType;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects.Waypoint;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects.Zone;

import java.util.Arrays;

public class VenueData implements Parcelable {
    public Destination[] destinations;
    public Category[] categories;
    public MapFull[] maps;
    public Device[] devices;
    public Path[] paths;
    public Waypoint[] waypoints;
    public PathType[] pathTypes;
    public Amenity[] amenities;
    public Zone[] zones;
    /**
     * Starts at -1 when built through a constructor; populateFromJson overwrites it with the
     * parsed value.
     */
    public int deviceID = -1;
    public String timestamp;
    public BasicAuthentication basicAuthentication;
    public int counterReq;
    public int counterTotalReq;
    public String url;
    public int projectID;

    /**
     * Runs the field initializers first, so a parceled copy gets deviceID -1, a null timestamp and
     * basicAuthentication, and counters of 0, since none of these are written.
     */
    protected VenueData(Parcel in) {
        destinations = copyArray(in.readParcelableArray(Destination.class.getClassLoader()), Destination[].class);
        categories = copyArray(in.readParcelableArray(Category.class.getClassLoader()), Category[].class);
        maps = copyArray(in.readParcelableArray(MapFull.class.getClassLoader()), MapFull[].class);
        devices = copyArray(in.readParcelableArray(Device.class.getClassLoader()), Device[].class);
        paths = copyArray(in.readParcelableArray(Path.class.getClassLoader()), Path[].class);
        waypoints = copyArray(in.readParcelableArray(Waypoint.class.getClassLoader()), Waypoint[].class);
        pathTypes = copyArray(in.readParcelableArray(PathType.class.getClassLoader()), PathType[].class);
        amenities = copyArray(in.readParcelableArray(Amenity.class.getClassLoader()), Amenity[].class);
        zones = copyArray(in.readParcelableArray(Zone.class.getClassLoader()), Zone[].class);
        url = in.readString();
        projectID = in.readInt();
    }

    // Parcel returns a plain Parcelable[], which cannot be cast to the typed array directly.
    public static <T> T[] copyArray(Parcelable[] source, Class<T[]> type) {
        // Keeps null as null; otherwise copies element by element, so a 3-element Parcelable[]
        // holding Destinations becomes a 3-element Destination[], and an element of another type
        // throws ArrayStoreException.
        return source == null ? null : Arrays.copyOf(source, source.length, type);
    }

    /**
     * Leaves all data arrays null until populateFromJson or a parcel fills them.
     */
    public VenueData(@NonNull String url, final int projectID, @Nullable BasicAuthentication basicAuthentication) {
        this.url = url;
        this.projectID = projectID;
        this.basicAuthentication = basicAuthentication;
    }

    public VenueData(@NonNull String url, final int projectID) {
        this(url, projectID, null);
    }

    public static final Parcelable.Creator<VenueData> CREATOR = new Parcelable.Creator<VenueData>() {

        public VenueData createFromParcel(Parcel in) {
            return new VenueData(in);
        }

        public VenueData[] newArray(int size) {
            return new VenueData[size];
        }
    };

    public static VenueData BuildFromJson(final String json) {
        final Gson gson = new Gson();
        // With no no-argument constructor, Gson builds the object without running field
        // initializers, so a JSON body lacking deviceID yields 0, not -1.
        return gson.fromJson(json, VenueData.class);
    }

    public String toJson() {
        final Gson gson = new Gson();
        // Includes every non-transient field, including basicAuthentication and the request
        // counters, not just the venue data.
        return gson.toJson(this);
    }

    public void populateFromJson(final String json) {
        final Gson gson = new Gson();
        final VenueData venueData = gson.fromJson(json, VenueData.class);

        // Copies the parsed data but keeps this object's url, projectID and counters; the arrays
        // are shared with the parsed object rather than copied.
        this.deviceID = venueData.deviceID;
        this.timestamp = venueData.timestamp;
        this.basicAuthentication = venueData.basicAuthentication;
        this.destinations = venueData.destinations;
        this.categories = venueData.categories;
        this.maps = venueData.maps;
        this.devices = venueData.devices;
        this.paths = venueData.paths;
        this.waypoints = venueData.waypoints;
        this.pathTypes = venueData.pathTypes;
        this.amenities = venueData.amenities;
        this.zones = venueData.zones;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here fixes the read order in the parcel constructor; adding a field
        // means adding it at the same position in both.
        dest.writeParcelableArray(destinations, 0);
        dest.writeParcelableArray(categories, 0);
        dest.writeParcelableArray(maps, 0);
        dest.writeParcelableArray(devices, 0);
        dest.writeParcelableArray(paths, 0);
        dest.writeParcelableArray(waypoints, 0);
        dest.writeParcelableArray(pathTypes, 0);
        dest.writeParcelableArray(amenities, 0);
        dest.writeParcelableArray(zones, 0);
        dest.writeString(url);
        dest.writeInt(projectID);
    }
}
