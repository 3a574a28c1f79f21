/*
 * Builds relative REST endpoint strings under a /v3/location root by joining a caller-supplied
 * base path and integer ids. No request is made here, and nothing is encoded or validated. Each
 * method is static and independent, so callers can compose any URL without an instance.
 */
package com.zentario.jibestreamandroidlibrary.mapBuilderV3;

public class NovomapV3Api {

    public static String refresh(String basePath, int locationId, int deviceId) {
        // Ids are appended in decimal, so basePath B, location 5 and device 7 give
        // B/v3/location/5/device/7/refresh; a basePath ending in a slash yields a doubled slash.
        return basePath + "/v3/location/" + locationId + "/device/" + deviceId + "/refresh";
    }

    public static String getDevices(String basePath, int locationId) {
        return basePath + "/v3/location/" + locationId + "/device";
    }

    public static String getLocationFull(String basePath, int locationId) {
        return basePath + "/v3/location/" + locationId + "/full";
    }

    public static String getLocation(String basePath) {
        // The only builder without a location id; it targets the location collection itself.
        return basePath + "/v3/location";
    }

    public static String getLocationAll(String basePath, int locationId) {
        return basePath + "/v3/location/" + locationId + "/all";
    }

    public static String getMaps(String basePath, int locationId) {
        return basePath + "/v3/location/" + locationId + "/map";
    }

    public static String getResourcesOfMap(String basePath, int locationId, int mapId) {
        return basePath + "/v3/location/" + locationId + "/map/" + mapId;
    }

    public static String getResourcesAndSubOfMap(String basePath, int locationId, int mapId) {
        return basePath + "/v3/location/" + locationId + "/map/" + mapId + "/all";
    }

    public static String getMapsWaypoints(String basePath, int locationId, int mapId) {
        // The Waypoint segment is capitalised as written here and in getWaypointsOfAmenities;
        // changing its case changes the requested path.
        return basePath + "/v3/location/" + locationId + "/map/" + mapId + "/Waypoint";
    }

    public static String getPaths(String basePath, int locationId) {
        return basePath + "/v3/location/" + locationId + "/path";
    }

    public static String getPathTypes(String basePath, int locationId) {
        return basePath + "/v3/location/" + locationId + "/path/type";
    }

    public static String getDestinations(String basePath, int locationId) {
        return basePath + "/v3/location/" + locationId + "/destination";
    }

    public static String getAmenities(String basePath, int locationId) {
        return basePath + "/v3/location/" + locationId + "/amenity";
    }

    public static String getWaypointsOfAmenities(String basePath, int locationId, int amenityId) {
        return basePath + "/v3/location/" + locationId + "/amenity/" + amenityId + "/Waypoint";
    }

}
