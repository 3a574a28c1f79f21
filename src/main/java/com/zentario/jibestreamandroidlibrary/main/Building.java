package com.zentario.jibestreamandroidlibrary.main;

import android.graphics.RectF;

import com.zentario.jibestreamandroidlibrary.elements.Element;
import com.zentario.jibestreamandroidlibrary.elements.Unit;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.astar.PathPerFloor;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects.Amenity;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects.Category;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects.Destination;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects.DestinationLabel;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects.Device;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects.MapFull;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects.MapLabel;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects.Waypoint;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects.WaypointEntityLink;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects.Zone;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Description: The Building class provides all the public facing methods for outside interaction.
 * For example, a developer will call these method to query the engine for data and to perform actions on the engine.
 */
public class Building {

    //---------------------------------------------------------------------
    //  Fields
    //---------------------------------------------------------------------

    public static RectF viewport;

    //---------------------------------------------------------------------
    //  Public Methods
    //---------------------------------------------------------------------

    /**
     * Sets the "to" waypoint for the engine to the first waypoint of the passed in destination.
     *
     * @param engine     the core engine to perform the operation on
     * @param destDestination the destination whose first waypoint is set as "to"
     */
    public static void setTo(M engine, Destination destDestination) {

        // Only the first waypoint of the destination is used. A destination with no waypoints
        // makes this index throw, and so does a null array.
        engine.setToWaypoint(getWaypointsOfDestination(engine, destDestination)[0] );
    }

    /**
     * Sets the "to" waypoint for the engine to the passed in value.
     *
     * @param engine     the core engine to perform the operation on
     * @param toWaypoint the waypoint to set as "to"
     */
    public static void setTo(M engine, Waypoint toWaypoint) {
        engine.setToWaypoint(toWaypoint );
    }

    /**
     * Sets the "from" waypoint for the engine to the first waypoint of the passed in destination.
     *
     * @param engine     the core engine to perform the operation on
     * @param destDestination the destination whose first waypoint is set as "from"
     */
    public static void setFrom(M engine, Destination destDestination) {

        // As in setTo, only the first waypoint counts, so the destination needs at least one
        // waypoint.
        engine.setFromWaypoint(getWaypointsOfDestination(engine, destDestination)[0]);
    }

    /**
     * Sets the "from" waypoint for the engine to the passed in value.
     *
     * @param engine       the core engine to perform the operation on
     * @param fromWaypoint the waypoint to set as "from"
     */
    public static void setFrom(M engine, Waypoint fromWaypoint) {
        engine.setFromWaypoint(fromWaypoint );
    }

    /**
     * Calls Wayfind with the given "from" and "to" and assumes the accessibility to be false.
     *
     * @param engine the core engine to perform the operation on
     * @param fromWaypoint  starting location for the path
     * @param toWaypoint    end location for the path
     * @return a PathPerFloor array starting with the first floor and ending with the last floor
     */
    public static PathPerFloor[] wayfind(M engine, Waypoint fromWaypoint, Waypoint toWaypoint) {
        return wayfind(engine, fromWaypoint, toWaypoint, false);
    }

    /**
     * Calculates a path between the given "from" and "to" and a given accessibility value
     *
     * @param engine the core engine to perform the operation on
     * @param fromWaypoint     starting location for the path
     * @param toWaypoint       end location for the path
     * @param isAccessible the accessibility flag, passed on to the pathfinding algorithm as 50 (true) or 100 (false)
     * @return A PathPerFloor array starting with the first floor and ending with the last floor
     */
    public static PathPerFloor[] wayfind(M engine, Waypoint fromWaypoint, Waypoint toWaypoint, boolean isAccessible) {
        // For any preference other than 50 or 100, use the int overload, which passes the value
        // through unchanged.
        return engine.wayfind(fromWaypoint, toWaypoint, isAccessible ? 50 : 100);
    }

    /**
     * Calculates a path between the given "from" and "to" and passes it to the callback.
     *
     * @param engine the core engine to perform the operation on
     * @param fromWaypoint  starting location for the path
     * @param toWaypoint    end location for the path
     * @param isAccessible the accessibility flag that is passed on to the pathfinding algorithm
     * @param callback     receives a PathPerFloor array starting with the first floor and ending with the last floor
     */
    public static void wayfind(M engine, Waypoint fromWaypoint, Waypoint toWaypoint, boolean isAccessible, CallbackPathPerFloors callback) {
        // The path is computed on the calling thread, and the callback runs before this method
        // returns. None of the callback overloads here defer work.
        callback.callback(wayfind(engine, fromWaypoint, toWaypoint, isAccessible));
    }

    /**
     * Calculates a path between the given "from" and "to" with the given accessibility value and passes it to the callback.
     *
     * @param engine the core engine to perform the operation on
     * @param fromWaypoint  starting location for the path
     * @param toWaypoint    end location for the path
     * @param preference    the accessibility value passed on to the pathfinding algorithm
     * @param callback      receives a PathPerFloor array starting with the first floor and ending with the last floor
     */
    public static void wayfind(M engine, Waypoint fromWaypoint, Waypoint toWaypoint, int preference, CallbackPathPerFloors callback) {
        callback.callback(engine.wayfind(fromWaypoint, toWaypoint, preference));
    }

    /**
     * Zooms the camera to show the entire current map.
     *
     * @param engine the engine instance in use by the Map
     * @param cam   the camera instance in use by the map
     */
    public static void cameraToMap(M engine, Camera cam) {
        // floorViewboxes is indexed by the current map index, so it must hold one entry per map,
        // in the same order as the maps.
        cam.zoomTo(engine.floorViewboxes[engine.getCurrentMapIndex()]);
    }

    /**
     * Zooms the camera to the current path if one exists.
     *
     * @param engine the engine instance in use by the Map
     * @param cam   the camera instance in use by the map
     * @return a boolean indicating if successfully zoomed to the path
     */
    public static boolean cameraToPath(M engine, Camera cam) {

        boolean ok = false;

        PathPerFloor pathPerFloor = engine.getPathForCurrentFloor();
        // The camera moves only when the engine's path for the current floor belongs to the map
        // now shown. Otherwise the camera is left as it is and false is returned. getCurrentMap()
        // must not be null here.
        if (pathPerFloor != null && pathPerFloor.mapId == engine.getCurrentMap().map.mapId) {
            // The box comes from the whole route, not from pathPerFloor. A null box also leaves
            // the camera untouched.
            RectF bBox = engine.route.getBBox();
            if (bBox != null) {
                // A square is built around the box centre from the longer side, so the route fits
                // whatever its aspect. Example: a 300 by 100 box at left 0, top 0 has centre (150,
                // 50), size 300 and sizeHalf 150. That gives a square from (0, -100) to (300,
                // 200).
                float size = Math.max(bBox.width(), bBox.height());
                // The cast truncates, so an odd or fractional size loses up to one unit. A size of
                // 301 gives sizeHalf 150 and a square 300 wide.
                int sizeHalf = (int) (size / 2.0f);

                RectF box = new RectF();
                box.left = bBox.centerX() - sizeHalf;
                box.top = bBox.centerY() - sizeHalf;
                box.right = bBox.centerX() + sizeHalf;
                box.bottom = bBox.centerY() + sizeHalf;

                // The same half size is passed as the second argument, so that value grows with
                // the route.
                cam.zoomTo(box, sizeHalf);

                ok = true;
            }
        }

        return ok;
    }

    /**
     * Asks the engine to move the camera to the unit of the given destination.
     *
     * @param unitId the destination id passed on to the engine
     * @param cam    not used
     * @return the result reported by the engine
     */
    public static boolean cameraToUnit(M engine, int unitId, Camera cam) {
        // Only the engine decides whether the move succeeds, and its result is returned unchanged.
        return engine.cameraToUnit(unitId);
    }

    /**
     * Sets the current map level based on the give destination id.
     *
     * @param destinationId the unique identifier of a destination on the map
     * @return true if there was a map with that destination and it was switched to, false otherwise
     */
    public static boolean setLevelByDestinationID(M engine, int destinationId) {

        boolean ok = false;

        // The destination lookup goes straight into the waypoint lookup. An unknown id is caught
        // only if that lookup returns null or an empty array.
        Waypoint[] w = getWaypointsOfDestination(engine, getDestinationWithID(engine, destinationId));
        if (w != null && w.length > 0) {
            // The level comes from the first waypoint's map, even when the destination has
            // waypoints on several maps.
            engine.setLevel(getMapWithID(engine, w[0].mapId));

            ok = true;
        }

        return ok;
    }

    /**
     * Gets the index in the levels list corresponding to the given waypoint id.
     *
     * @param waypointId the unique identifier of a waypoint on the map
     * @return an integer representing the index of the level corresponding to the given waypoint id
     */
    public static int getLevelIndexOfWaypointWithID(M engine, int waypointId) {
        // An unknown waypoint id makes w null, and the next line then throws.
        Waypoint w = getWaypointWithID(engine, waypointId);

        return getLevelsIndexWithMapID(engine, w.mapId);
    }

    /**
     * Gets the index in the levels list corresponding to the given level id.
     *
     * @param levelID the unique identifier of a level on the map
     * @return an integer representing the index of the level corresponding to the given level id
     */
    public static int getLevelsIndexWithMapID(M engine, int levelID) {

        MapFull map = getMapWithID(engine, levelID);

        // Gives -1 when no entry of venueData.maps equals the looked-up map. This includes an
        // unknown id whose lookup returns null, as long as the array holds no null entry.
        return Arrays.asList(engine.venueData.maps).indexOf(map);
    }

    /**
     * Gets the Zone that corresponds to the given zone ID.
     *
     * @param zoneId the unique identifier of a Zone on the map
     * @return the Zone that corresponds to the given zone ID
     */
    public static Zone getZonetWithID(M engine, int zoneId) {
        return engine.getZoneByID(zoneId);
    }

    /**
     * Gets all the Units that are within the given Zone object within a list.
     *
     * @param zone a Zone object that is to be used to filter and find relevant Units
     * @return all the Units that are within the given Zone object within a list.
     */
    public static ArrayList<Unit> getUnitsWithZone(M engine, Zone zone) {
        // The engine's array is wrapped in a new resizable list, but the elements are the same
        // objects. A null array from the engine throws here. The other ArrayList-returning queries
        // below follow the same pattern.
        return new ArrayList<>(Arrays.asList(engine.getUnitsWithZone(zone)));
    }

    /**
     * Gets a list of all the waypoints associated with a given zone
     *
     * @param zone a Zone object reference
     * @return a list of all the waypoints associated with a given zone
     */
    public static ArrayList<Waypoint> getWaypointsWithZone(M engine, Zone zone) {
        // The list is returned as the engine gives it, without the new-list wrapping used by the
        // array-based queries.
        return engine.getWaypointsWithZone(zone);
    }

    /**
     * Gets a list of all the destinations associated with a given zone
     *
     * @param zone a Zone Object reference
     * @return a list of all the destinations associated with a given zone
     */
    public static ArrayList<Destination> getDestinationsWithZone(M engine, Zone zone) {
        return new ArrayList<>(Arrays.asList(engine.getDestinationsByZone(zone)));
    }

    /**
     * Passes the MapFull object corresponding to the given mapId to the callback
     *
     * @param mapId the ID of a map object that is relevant to the current venue file
     * @param callback receives the MapFull object corresponding to the given mapId
     */
    public static void getMapWithID(M engine, int mapId, CallbackMapFull callback) {
        callback.callback(getMapWithID(engine, mapId) );
    }

    /**
     * Gets a MapFull object corresponding to the given mapId
     *
     * @param mapId the ID of a map object that is relevant to the current venue file
     * @return a MapFull object corresponding to the given mapId
     */
    public static MapFull getMapWithID(M engine, int mapId) {
        return engine.getMapFullById(mapId);
    }

    /**
     * Gets a waypoint object corresponding to the given waypointId
     *
     * @param waypointId the ID of a waypoint object that is relevant to the current venue file
     * @return a waypoint object corresponding to the given waypointId
     */
    public static Waypoint getWaypointWithID(M engine, int waypointId) {
        return engine.getWaypointWithID(waypointId);
    }

    /**
     * Passes the waypoint object with the given waypoint id to the callback.
     *
     * @param waypointId the ID of a waypoint object that is relevant to the current venue file
     * @param callback    callback to be invoked when the computation is complete
     */
    public static void getWaypointWithID(M engine, int waypointId, CallbackWaypoint callback) {
        callback.callback(getWaypointWithID(engine, waypointId));
    }

    /**
     * Gets all waypoints that are linked to a given destination.
     *
     * @param destination The destinatio object to query against.
     * @return returns all waypoints that are associated with the passed in destination.
     */
    public static Waypoint[] getWaypointsOfDestination(M engine, Destination destination) {
        return engine.getWaypointsOfDestination(destination);
    }

    /**
     * Passes all waypoints that are linked to a given destination to the callback.
     *
     * @param destination The destinatio object to query against.
     * @param callback receives all waypoints that are associated with the passed in destination.
     */
    public static void getWaypointsOfDestination(M engine, Destination destination, CallbackWaypoints callback) {
        callback.callback(getWaypointsOfDestination(engine, destination));
    }

    /**
     * Gets the appropriate waypoint instances for a given amenity.
     *
     * @param amenity an amenity reference.
     * @return returns the appropriate waypoint instances for a given amenity.
     */
    public static Waypoint[] getWaypointsOfAmenity(M engine, Amenity amenity) {
        return engine.getWaypointsOfAmenity(amenity);
    }

    /**
     * Passes the appropriate waypoints instances for a given amenity to the callback.
     *
     * @param amenity  an amenity reference.
     * @param callback callback to be invoked when the computation is complete
     */
    public static void getWaypointsOfAmenity(M engine, Amenity amenity, CallbackWaypoints callback) {
        callback.callback(getWaypointsOfAmenity(engine, amenity));
    }

    /**
     * Gets the waypoint that is closest to a given position within the current venue file.
     *
     * @param x        the x position to test with
     * @param y        the y position to test with
     * @param maps the current active level
     * @return the waypoint that is closest to a given position within the current venue file.
     */
    public static Waypoint findClosestWaypoint(M engine, float x, float y, MapFull maps) {
        return engine.findClosestWaypoint(x, y, maps);
    }

    /**
     * Passes the waypoint that is closest to a given position within the current venue file to the callback
     *
     * @param x        the x position to test with
     * @param y        the y position to test with
     * @param maps the current active level
     * @param callback callback to be invoked when the computation is complete
     */
    public static void findClosestWaypoint(M engine, float x, float y, MapFull maps, CallbackWaypoint callback) {
        callback.callback(findClosestWaypoint(engine, x, y, maps));
    }

    /**
     * Gets the closest amenity to the current "from" waypoint, for a given amenity type.
     *
     * @param typeID The id of the category to check for.
     * @return the closest amenity to the current "from" waypoint.
     */
    public static Waypoint getClosestAmenity(M engine, int typeID) {

        // The search starts from whatever "from" waypoint the engine holds at this moment, so
        // setFrom has to be called first for a meaningful result.
        return engine.getClosestWaypointOfAmenityTypeID(engine.getFromWaypoint(), typeID);
    }

    /**
     * Passes the closest amenity to the current "from" waypoint, for a given amenity type, to the callback.
     *
     * @param typeID   The id of the amenity category to look for.
     * @param callback callback to be invoked when the computation is complete
     */
    public static void getClosestAmenity(M engine, int typeID, CallbackWaypoint callback) {
        callback.callback(getClosestAmenity(engine, typeID));
    }

    /**
     * Gets the closest amenity based on a given amenity id and sets the "to" on the engine accordingly.
     *
     * @param typeID the id of the amenity category to look for.
     * @return a Waypoint object for the closest amenity to the "from" waypoint.
     */
    public static Waypoint wayfindToClosestAmenity(M engine, int typeID) {
        Waypoint w = getClosestAmenity(engine, typeID);
        // A null result leaves the current "to" waypoint unchanged and is returned to the caller
        // as it is.
        if (w != null) {
            engine.setToWaypoint(w );
        }

        return w;
    }

    /**
     * Gets the closest amenity based on a given amenity id and sets the "to" on the engine accordingly,
     * then passes it to the callback.
     *
     * @param typeID the id of the amenity category to look for.
     * @param callback callback to be invoked when the computation is complete
     */
    public static void wayfindToClosestAmenity(M engine, int typeID, CallbackWaypoint callback) {
        callback.callback(wayfindToClosestAmenity(engine, typeID));
    }

    /**
     * Returns a list of destinations that are within the user set proximity of the given destination.
     *
     * @param destinationId the destination to check against
     * @return a list of destinations that are within the user set proximity of the given destination.
     */
    public static Destination[] getDestinationsOfProximities(M engine, Destination destinationId) {
        return engine.getDestinationsOfProximities(destinationId);
    }

    /**
     * Passes a list of destinations that are within the user set proximity of the given destination to the callback.
     *
     * @param destinationId the destination to check against
     * @param callback callback to be invoked when the computation is complete
     */
    public static void getDestinationsOfProximities(M engine, Destination destinationId, CallbackDestinations callback) {
        callback.callback(getDestinationsOfProximities(engine, destinationId));
    }


    public static void getDestinationsByQuery(M engine, String query, int maxResults, CallbackDestinations callback){
        // The list is converted to an array because the callback takes Destination[]. maxResults
        // is passed through as the cap on the number of results.
        ArrayList<Destination> dests = getDestinationsByQuery(engine, query, maxResults);
        callback.callback(dests.toArray(new Destination[dests.size()]));
    }

    /**
     * Gets the Destination that corresponds to the given destination ID.
     *
     * @param destinationId the ID of a destination to filer
     * @return the Destination that corresponds to the given destination ID.
     */
    public static Destination getDestinationWithID(M engine, int destinationId) {
        return engine.getDestinationByID(destinationId);
    }

    /**
     * Passes the Destination that corresponds to the given destination ID to the callback.
     *
     * @param destinationId the ID of a destination to filer
     * @param callback          callback to be invoked when the computation is complete
     */
    public static void getDestinationWithID(M engine, int destinationId, CallbackDestination callback) {
        callback.callback(getDestinationWithID(engine, destinationId));
    }

    /**
     * Gets the destinations associated with a given Waypoint object.
     *
     * @param waypoint a waypoint object reference
     * @return the destinations associated with a given Waypoint object.
     */
    public static Destination[] getDestinationsOfWaypoint(M engine, Waypoint waypoint) {
        return engine.getDestinationsOfWaypoint(waypoint);
    }

    /**
     * Passes the destinations associated with a given Waypoint to the callback.
     *
     * @param waypoint - a waypoint object reference
     * @param callback to be invoked when the computation is complete
     */
    public static void getDestinationsOfWaypoint(M engine, Waypoint waypoint, CallbackDestinations callback) {
        callback.callback(getDestinationsOfWaypoint(engine, waypoint));
    }

    /**
     * Gets the amenities for a current waypoint.
     *
     * @param waypoint a waypoint that the amenities are being looked for on
     * @return the amenities for a current waypoint.
     */
    public static Amenity[] getAmenitiesOfWaypoint(M engine, Waypoint waypoint) {
        return engine.getAmenitiesOfWaypoint(waypoint);
    }

    /**
     * Passes the amenities for a current waypoint to the callback.
     *
     * @param waypoint a waypoint that the amenities are being looked for on
     * @param callback an object that implements the Building.CallbackAmenities interface
     */
    public static void getAmenitiesOfWaypoint(M engine, Waypoint waypoint, CallbackAmenities callback) {
        callback.callback(getAmenitiesOfWaypoint(engine, waypoint));
    }


    /**
     * Gets the amenity that corresponds to the given amenity ID.
     *
     * @param amenityId an ID to filter for a specific amenity.
     * @return the amenity that corresponds to the given amenity ID.
     */
    public static Amenity getAmenityWithID(M engine, int amenityId) {
        return engine.getAmenityByID(amenityId);
    }

    /**
     * Passes the amenity that corresponds to the given amenity ID to the callback.
     *
     * @param amenityId an ID to filter for a specific amenity.
     * @param callback  an object that implements the Building.CallbackAmenity interface
     */
    public static void getAmenityWithID(M engine, int amenityId, CallbackAmenity callback) {
        callback.callback( getAmenityWithID(engine, amenityId));
    }

    /**
     * Gets a list of all the elements (Units, Cosmetic Assets, etc) associated with a given destination ID.
     *
     * @param destinationId the unique idenifier of a destination object
     * @return a list of all the elements associated with a given destination ID.
     */
    public static ArrayList<Element> getElementsOfDestination(M engine, int destinationId) {
        return new ArrayList<>(Arrays.asList(engine.getElementsOfDestination(destinationId)));
    }


    /**
     * Gets the rect of the instances of the given classes on the map with the given index.
     *
     * @param classes an array containing class objects by which to filter all the elements by
     * @param mapIndex the index of the map to look at
     * @return the rect computed by the engine for the matching instances.
     */
    public static RectF getRectOfClassesInstances(M engine, Class[] classes, int mapIndex) {
        return engine.getRectOfClassesInstances(classes, mapIndex);
    }

    /**
     * Gets all elements on the current map that are of the given element type.
     *
     * @param aClass the class type in which to filter the elements on
     * @return all elements on the current map that are of the given element type.
     */
    public static ArrayList<Element> getElementsByType(M engine, Class aClass) {
        return new ArrayList<>(Arrays.asList(engine.getElementsByType(aClass)));
    }

    /**
     * Gets all units that are associated with a given destination.
     *
     * @param destinationId the destination to filter the units by
     * @return all units that are associated with a given destination.
     */
    public static ArrayList<Unit> getUnitsOfDestination(M engine, Destination destinationId) {
        return new ArrayList<>(Arrays.asList(engine.getUnitsByDestination(destinationId)));
    }

    /**
     * Sets the highlight flag on all units that relate to a given destination ID
     *
     * @param destinationId a destination ID to filter the units by
     * @param isHighlighted a flag indicating what the highlight flag should be set to
     * @return all the units that relate to a given destination ID
     */
    public static ArrayList<Unit> setHighlightOnUnitsByDestinationID(M engine, int destinationId, boolean isHighlighted) {
        return new ArrayList<>(Arrays.asList(engine.setHighlightOnUnitsByDestinationID(destinationId, isHighlighted)));
    }

    /**
     * Sets the selection state of all elements on the current map that match the given element type
     *
     * @param classType  the element type to be used to filter the elements
     * @param isSelected a flag indicating what value the selection flag should be set to
     * @return all elements on the current map that match the given element type
     */
    public static ArrayList<Element> setSelectionStateByType(M engine, Class classType, boolean isSelected) {
        return new ArrayList<>(Arrays.asList(engine.setSelectionStateByType(classType, isSelected)));
    }

    /**
     * Sets the highlight state of all elements on the current map that match the given element type
     *
     * @param classType     the element type to be used to filter the elements
     * @param isHighlighted a flag indicating what value the highlight flag should be set to
     */
    public static void setHighlightStateByType(M engine, Class classType, boolean isHighlighted) {
        engine.setHighlightStateByType(classType, isHighlighted);
    }

    /**
     * Sets the selection state of all units on the current map to false (they have been deselected)
     */
    public static void deselectUnits(M engine) {
        setSelectionStateByType(engine, Unit.class, false);
    }

    /**
     * Sets the highlight state of all units on the current map to false (they have been deselected)
     */
    public static void unHighlightUnits(M engine) {
        setHighlightStateByType(engine, Unit.class, false);
    }

    /**
     * Sets the selection state of all amenity elements on the current map to false (they have been deselected)
     */
    public static void deselectAmenities(M engine) {
        // This is the map element class, not the Amenity data object imported above, hence the
        // fully qualified name.
        setSelectionStateByType(engine, com.zentario.jibestreamandroidlibrary.elements.Amenity.class, false);
    }

    /**
     * Sets the selection state of all elements on the current map to false
     */
    public static void deslectAll(M engine) {
        setSelectionStateByType(engine, Element.class, false);
    }

    /**
     * Sets the highlight flag to true on all units which are associated with the given category
     *
     * @param categoryToHighlight A category value to filter against
     * @return the filtered units based on the given passed category
     */
    public static ArrayList<Unit> highlightUnitsByCategory(M engine, Category categoryToHighlight) {
        return new ArrayList<>(Arrays.asList(engine.highlightUnitsByCategory(categoryToHighlight)));
    }

    /**
     * Sets the highlight flag to true on all units within a given zone.
     *
     * @param zoneToHighlight the zone to be used to find units that are contained within
     * @return the filtered units based on the given passed zone
     */
    public static ArrayList<Unit> highlightUnitsByZone(M engine, Zone zoneToHighlight) {
        return new ArrayList<>(Arrays.asList(engine.highlightUnitsByZone(zoneToHighlight)));
    }

    /**
     * Gets the destinations which best match the given query.
     *
     * @param query      the text string which to search by
     * @param maxNumOfDests the maximum number of results which should be returned
     * @return the destinations which best match the given query.
     */
    public static ArrayList<Destination> getDestinationsByQuery(M engine, String query, int maxNumOfDests) {
        return engine.getDestinationsByQuery(query, maxNumOfDests );
    }

    /**
     * Gets the destination with the given id.
     *
     * @param destId The id of destination.
     * @return the destination object with the given id.
     */
    public static Destination getDestinationById(M engine, int destId) {
        return engine.getDestinationByID(destId);
    }


    /**
     * Gets the dest  based on an associated client id.
     *
     * @param clientId The id of query (ideally completely unique).
     * @return the  dest objects which matches the client id.
     */
    public static ArrayList<Destination> getDestinationsByClientId(M engine, String clientId) {
        return new ArrayList<> (Arrays.asList(engine.getDestinationsByClientId(clientId)));
    }

    /**
     * Gets the destinations that are mapped to the given waypoint id.
     *
     * @param wpId The id of the waypoint which destinations should be consumed.
     * @return The list of destinations that are mapped to the given waypoint id.
     */
    public static ArrayList<Destination> getDestinationsByWpId(M engine, Integer wpId) {
        return new ArrayList<> (Arrays.asList(engine.getDestinationsByWpId(wpId)));
    }

    /**
     * Gets the destinations on the map on the given floor sequence.
     *
     * @param mapFloorSequence The floor sequence of the map.
     * @return the destinations on the map on the given floor sequence.
     */
    public static ArrayList<Destination> getDestinationsByFloorSequence(M engine, int mapFloorSequence) {

        // Every map with this floor sequence is scanned, not just the first. Each destination
        // association of each waypoint is looked up by its entityId, so a destination linked from
        // several waypoints is added once per link. The waypoint and association arrays must be
        // non-null here, unlike in getDestinationsByFloorId.
        ArrayList<Destination> dests = new ArrayList<>();

        MapFull[] maps = engine.venueData.maps;
        for (int i = 0; i < maps.length; ++i) {

            if (maps[i].map.floorSequence == mapFloorSequence) {

                Waypoint[] waypoints = maps[i].waypoints;
                for (int j = 0; j < waypoints.length; ++j) {

                    WaypointEntityLink[] waypointEntityLinks = waypoints[j].associations;
                    for (int k = 0; k < waypointEntityLinks.length; ++k) {

                        // entity type 1 links the waypoint to a destination
                        if (waypointEntityLinks[k].entityTypeId == WaypointEntityLink.EntityTypeID_Destination) {
                            Destination d = getDestinationById(engine, waypointEntityLinks[k].entityId);
                            dests.add(d);
                        }
                    }
                }
            }
        }

        return dests;
    }


    /**
     * Gets the destinations on the map on the given floor.
     *
     * @param mapId The id of the map (floor id).
     * @return the destinations on the map on the given floor.
     */
    public static ArrayList<Destination> getDestinationsByFloorId(M engine, int mapId) {

        // Stays null when no map has this id, or when every matching map lacks a waypoint array.
        // An empty list means the map was found but has no destination links.
        ArrayList<Destination> retDests = null;

        MapFull[] maps = engine.venueData.maps;
        for (int i = 0; i < maps.length; ++i) {

            if (maps[i].map.mapId == mapId) {

                ArrayList<Integer> destIds = new ArrayList<>();

                Waypoint[] waypoints = maps[i].waypoints;
                if (waypoints != null) {
                    for (int j = 0; j < waypoints.length; ++j) {

                        WaypointEntityLink[] waypointEntityLinks = waypoints[j].associations;
                        if (waypointEntityLinks != null) {
                            for (int k = 0; k < waypointEntityLinks.length; ++k) {
                                WaypointEntityLink entityLink = waypointEntityLinks[k];

                                // entity type 1 links the waypoint to a destination
                                if (entityLink.entityTypeId == WaypointEntityLink.EntityTypeID_Destination) {
                                    // Ids keep their link order and are not de-duplicated, so a
                                    // destination linked from two waypoints appears twice.
                                    destIds.add(entityLink.entityId);
                                }
                            }
                        }
                    }

                    retDests = new ArrayList<>();
                    for (int j = 0; j < destIds.size(); ++j) {

                        Destination d = getDestinationById(engine, destIds.get(j));
                        retDests.add(d);
                    }

                    // Stops at the first map with this id that has waypoints. A match with a null
                    // waypoint array does not end the search.
                    break;
                }
            }
        }

        return retDests;
    }

    /**
     * Gets the destinations that are associated with the given category.
     *
     * @param categoryId The id of the category (sub or not) in which destinations should be consumed.
     * @return the destinations that are associated with the given category.
     */
    public static ArrayList<Destination> getDestinationsByCategoryId(M engine, Integer categoryId) {
        return new ArrayList<>(Arrays.asList(engine.getDestinationsByCategoryId(categoryId)));
    }

    /**
     * Gets the categories for the given id.
     *
     * @param destId The id to look up categories by.
     * @return the Category objects for the given id.
     */
    public static ArrayList<Category> getCategoriesById(M engine, String destId) {
        // As with getWaypointsWithZone, the engine's list is returned directly rather than copied
        // into a new list.
        return engine.getCategoriesById(destId);
    }

    /**
     * Gets the map based on a given map id
     *
     * @param id The id of the map (floor).
     * @return the map object with the specified id.
     */
    public static MapFull getFloorById(M engine, Integer id) {
        return engine.getMapFullById(id);
    }

    /**
     * Gets the map based on a given destination
     *
     * @param id The id of the destination.
     * @return the map object of the destination with specified ID.
     */
    public static MapFull getMapFullByDestinationId(M engine, int id) {
        return engine.getMapFullByDestinationId(id);
    }

    /**
     * Gets the map based on a given floor sequence.
     *
     * @param mapFloorSequence The floor sequence of the map.
     * @return the map object of the specified Floor Sequence.
     */
    public static MapFull getFloorDataBySequence(M engine, Integer mapFloorSequence) {
        return engine.getMapFullDataBySequence(mapFloorSequence);
    }

    /**
     * Gets the waypoint object based on a given id
     *
     * @param wpId The id of the waypoint.
     * @return the waypoint object of the specified id.
     */
    public static Waypoint getWaypointsById(M engine, int wpId) {
        return engine.getWaypointWithID(wpId);
    }


    /**
     * Gets the current waypoint of the device.
     *
     * @return The current waypoint of the device.
     */
    public static Waypoint getDeviceWaypoint(M engine) {

        // Returns the first waypoint, in map then waypoint order, with an association whose
        // entityId equals the id of any device. Returns null when none matches. The work grows
        // with maps × waypoints × associations × devices, and none of these arrays may be null.
        MapFull[] maps = engine.venueData.maps;
        for (int i = 0; i < maps.length; ++i) {
            Waypoint[] waypoints = maps[i].waypoints;
            for (int j = 0; j < waypoints.length; ++j) {
                Waypoint w = waypoints[j];
                WaypointEntityLink[] associations = w.associations;
                for (int k = 0; k < associations.length; ++k) {
                    WaypointEntityLink waypointEntityLinks = associations[k];
                    Device[] devices = engine.venueData.devices;
                    for (int l = 0; l < devices.length; ++l) {
                        Device device  = devices[l];
                        if (device.id == waypointEntityLinks.entityId) {
                            return w;
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Gets the amenity waypoints.
     *
     * @return The amenity waypoints.
     */
    public static ArrayList<Waypoint> getAmenityWaypoints(M engine) {

        ArrayList<Waypoint> amenityWaypoints = new ArrayList<>();

        Amenity[] amenities = engine.venueData.amenities;
        // A waypoint shared by several amenities is added once per amenity. Neither the amenity
        // array nor any amenity's waypoint array may be null.
        for (Amenity amenity: amenities ) {
            Waypoint[] waypoints = amenity.waypoints;
            for (int i = 0; i < waypoints.length; ++i) {
                amenityWaypoints.add(waypoints[i]);
            }
        }

        return amenityWaypoints;
    }

    /**
     * Gets the amenity based on a given id.
     *
     * @param id The id of a component.
     * @return The amenity based on a given id.
     */
    public static Amenity getAmenityById(M engine, Integer id) {
        return engine.getAmenityByID(id);
    }

    /**
     * Gets the map labels based on a given floor id.
     *
     * @param id The id of the map.
     * @return the map labels of the specified map.
     */
    public static MapLabel[] getMapLabelsByFloorId(M engine, Integer id) {

        return engine.getMapLabelsByFloorId(id);
    }

    /**
     * Gets the destination labels based on a given floor id.
     *
     * @param mapId The id of a map.
     * @return the destination labels of the given floor.
     */
    public static DestinationLabel[] getDestinationLabelsByFloor(M engine, Integer mapId) {

        return engine.getDestinationLabelsByFloor(mapId);
    }

    //---------------------------------------------------------------------
    //  Callbacks
    //---------------------------------------------------------------------

    public interface CallbackRectF{
        void callback(RectF map);
    }

    /**
     * The overloads above call these interfaces synchronously on the caller's thread. They pass
     * whatever the query returned, null included.
     */
    public interface CallbackPathPerFloors{
        void callback(PathPerFloor[] paths);
    }

    public interface CallbackDestinations {
        void callback(Destination[] dests);
    }

    public interface CallbackDestination {
        void callback(Destination dest);
    }

    public interface CallbackWaypoint {
        void callback(Waypoint waypoint);
    }

    public interface CallbackWaypoints {
        void callback(Waypoint[] waypoints);
    }

    public interface CallbackAmenity {
        void callback(Amenity amenity);
    }

    public interface CallbackAmenities {
        void callback(Amenity[] amenities);
    }

    public interface CallbackMapFull {
        void callback(MapFull map);
    }
}
