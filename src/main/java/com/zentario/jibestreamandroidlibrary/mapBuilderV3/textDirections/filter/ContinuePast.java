package com.zentario.jibestreamandroidlibrary.mapBuilderV3.textDirections.filter;

import com.zentario.jibestreamandroidlibrary.main.M;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.astar.Point;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects.Destination;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects.Waypoint;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects.WaypointEntityLink;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.textDirections.Helpers;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.textDirections.LineOfSight;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.textDirections.TDInstruction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Add intermediary text directions to the text direction array when the distance
 * between two text directions is greater then the distance configured in
 * filterInput.addTDifEmptyMeters
 */
public class ContinuePast {

    public Helpers hlp;
    public LineOfSight los;
    public M model;

    public ContinuePast(M mdl) {
        model = mdl;

        // initialize variables
        hlp = new Helpers();
        // model.venueData.destinations must be non-null, because Arrays.asList rejects a null
        // array.
        List<Destination> destinations = Arrays.asList(model.venueData.destinations);
        los = new LineOfSight(destinations, model);
    }

    /**
     * Inserts evenly spaced "Continue Past" instructions between neighbours that are at least
     * twice the threshold apart. Runs only when distance filters are on and addTDifEmptyMeters is
     * positive.
     */
    public void continuePast(TDFilterInput filterInput) {
        var addTDifEmptyPixels = 0.0f;

        if (!filterInput.enableDistanceFilters) {
            return;
        }

        if (filterInput.addTDifEmptyMeters <= 0) {
            return;
        }

        addTDifEmptyPixels = (float) hlp.convertMetersToPixels(filterInput.addTDifEmptyMeters, filterInput.xScale);

        // verify every point is within parameter.
        var a = -1;
        // Raised with every insertion so the final pair is still measured.
        var endingA = filterInput.textDirectionsFloorArray.size() - 1;
        while (++a < endingA) // loop though every direction and written instuction
        {
            //  figure out the distance between this one and the last one.
            var tdA = filterInput.textDirectionsFloorArray.get(a);
            var tdB = filterInput.textDirectionsFloorArray.get(a + 1);

            // set tdA to last point if points are folded
            if (tdA.foldedPointsFront != null && tdA.foldedPointsFront.size() > 0) {
                // Measure from the last point folded into tdA. The inserted instructions also copy
                // the direction of that folded item, not tdA's own.
                tdA = tdA.foldedPointsFront.get(tdA.foldedPointsFront.size() - 1);
            }

            var pA = new Point(tdA.wp.x, tdA.wp.y, 0);
            var pB = new Point(tdB.wp.x, tdB.wp.y, 0);

            // Worked example: threshold 100 px and gap 350 px give times 3 and remainder 50. The
            // spacing is 100 + 50/3 ≈ 116.7 px, which equals 350/3. Two points are inserted.
            var distPointsPx = hlp.distanceBetween(pA, pB);

            // there are continue past's that need to be done, but firt figure out how many.
            var addTDifEmptyTimes = (int) ((float) distPointsPx / addTDifEmptyPixels);

            // if no addTDifEmptyTimes, then pointA and pointB are 1 addTDif distance away. Still not greater then.
            // if remainder dist is less then addTDifEmptyPixels to start- drop it
            if (addTDifEmptyTimes <= 1) {
                // Gaps shorter than twice the threshold get no intermediate instruction.
                continue;
            }

            // there are 1 or more addTDifs away, so calculate new distance between intermediate points.
            // intermediate points should be evenly spaced along the line. So divide the remainder by the number of intermediate points we now need.
            // original distance = addTDifEmptyPixels * addTDifEmptyTimes + Remainder.
            // rDist = ( distPointsPx - ( addTDifEmptyPixels * addTDifEmptyTimes ) ) / addTDifEmptyTimes
            var remainderDistance = (float) distPointsPx - addTDifEmptyPixels * (float) addTDifEmptyTimes;
            var newDistPointsPx = addTDifEmptyPixels + (remainderDistance / (float) addTDifEmptyTimes);

            // Create new points and splice them into textDirectionsFloorArray
            // Points are created on the line segement between the goal and target.
            // The distance between the target and the point we are creating is newDistPointsPx
            var prevNPoint = pA;

            // Inserts times - 1 points, splitting the segment into times equal parts.
            for (var b = 0; b < addTDifEmptyTimes - 1; b++) {
                // find target point
                var newPoint = hlp.pointOnLineUsingDistanceFromStart(pA, pB, newDistPointsPx);

                // clamp the new point onto this floor's wayfind path
                newPoint = hlp.correctPathUsingWayfindPath(filterInput.useArrayOfFloorWaypoints, newPoint, 0);

                // Create text directions object
                var newTdi = new TDInstruction();

                // set screen props
                newTdi.floor = filterInput.currentFloor.mapId;
                newTdi.floorName = filterInput.currentFloor.name;
                newTdi.wp = new Waypoint();
                newTdi.wp.x = newPoint.x;
                newTdi.wp.y = newPoint.y;
                newTdi.wp.mapId = filterInput.currentFloor.mapId;
                newTdi.direction = tdA.direction;

                // prevNPoint is pA or any point in tdInstructions in the middle between pA and pB. Get angle
                newTdi.angleToNext = (float) hlp.pointPairToBearingDegrees(prevNPoint, newPoint);

                // Bearing from the new point to the fixed end point pB, used for the landmark
                // side.
                var aTempAngleToNext = hlp.pointPairToBearingDegrees(newPoint, pB);

                newTdi.angleToNextOfPreviousDirection = (float) aTempAngleToNext;


                var closestLandmarkTo = new Point(0, 0, 0);

                Destination closestD;

                closestD = los.lineOfSightFromClosestLandmarkXY(newPoint, // virtualOrigin xy
                        closestLandmarkTo, // closest Point
                        newTdi.direction,
                        newTdi.angleToNextOfPreviousDirection,
                        Arrays.asList(filterInput.curCanvas)
                );

                if (closestD != null) {
                    newTdi.landmarkDestination = closestD;

                    //get a waypoint array for .landmarkWP
                    var a2 = getWaypointsByDestinationId(newTdi.landmarkDestination.id);
                    // If the landmark has no waypoint, landmarkDestination stays set but
                    // landmarkWP, angleToLandmark and directionToLandmark are left at their
                    // defaults. The output still names the landmark.
                    if (a2.length > 0) {
                        newTdi.landmarkWP = a2[0];

                        newTdi.angleToLandmark = (float) hlp.pointPairToBearingDegrees(newPoint, closestLandmarkTo);

                        // Wrap into -180..180. For example, 350 - 10 = 340 becomes -20.
                        double tempTurnAngle = newTdi.angleToNextOfPreviousDirection - newTdi.angleToLandmark;

                        while (tempTurnAngle < -180) {
                            tempTurnAngle += 360.0;
                        }
                        while (tempTurnAngle > 180) {
                            tempTurnAngle -= 360.0;
                        }

                        var moveDirection = hlp.directionFromAngle(tempTurnAngle, null);
                        newTdi.directionToLandmark = moveDirection;
                    }
                } else {
                    newTdi.landmarkDestination = null;
                    newTdi.landmarkWP = null;
                    // -1 marks that no landmark was found.
                    newTdi.angleToLandmark = -1;
                }

                // prevNPoint is the same object as pA. Moving it moves pA, so each new point is
                // measured onward from the previous one.
                prevNPoint.x = newPoint.x;
                prevNPoint.y = newPoint.y;

                // create string
                if (newTdi.landmarkDestination != null) {
                    var formatedString1 = new ArrayList<String>();
                    formatedString1.add("Continue Past %");
                    formatedString1.add(newTdi.landmarkDestination.name);

                    var formattedString1 = hlp.stringWithFormat(formatedString1);

                    newTdi.output = formattedString1;
                } else {
                    var formatedString2 = "Continue Past";
                    newTdi.output = formatedString2;
                }
                // insert after the current direction
                filterInput.textDirectionsFloorArray.add((a + 1), newTdi);
                // Skip over the inserted instruction so it is not measured as a new start.
                ++a;

                ++endingA;
            }
        }
    }

    /**
     * Takes an entityId (typically a destinationId) and returns an array
     * of waypoints associated with the entityId
     *
     * @param objId entityId to search for
     * @return array of waypoint objects matching entityId
     */
    public Waypoint[] getWaypointsByDestinationId(int objId) {

        // array of Waypoint objects to return
        ArrayList<Waypoint> objArr = new ArrayList<Waypoint>();

        // loop through waypoints in map
        for (int i = 0; i < model.venueData.waypoints.length; i++) {
            // verify waypoint has an associations array
            if (model.venueData.waypoints[i].associations == null) {
                continue;
            }

            // loop through waypoint's associations
            for (int j = 0; j < model.venueData.waypoints[i].associations.length; j++) {
                // don't append associations that are not the desired entityTypeId
                if (model.venueData.waypoints[i].associations[j].entityTypeId != WaypointEntityLink.EntityTypeID_Destination) {
                    continue;
                }

                // append to array if waypoint's entity id matches
                if (model.venueData.waypoints[i].associations[j].entityId == objId) {
                    objArr.add(model.venueData.waypoints[i]);
                }
            }
        }

        // Returns an empty array when nothing matches. A waypoint with two matching associations
        // appears twice.
        return objArr.toArray(new Waypoint[objArr.size()]);
    }
}
