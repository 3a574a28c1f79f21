/*
 * Turns a floor-by-floor A* path into lists of readable instructions. makeProcessedTextDirections
 * walks each floor and uses makeProcessedTextDirectionInstruction to build several kinds of step:
 * an orientation step from the first node, landmark steps from interior nodes, and a mover or
 * arrival step from the last node. It then optionally runs the filter chain and rewrites phrasing
 * with languageFilters. A second pass fills in pixel and meter distances between consecutive
 * instructions. The lookup helpers read the model, maps and unit labels that buildModelData
 * caches, which the constructor sets before building the line-of-sight helper.
 */
package com.zentario.jibestreamandroidlibrary.mapBuilderV3.textDirections;

import com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects.PathType;
import com.zentario.jibestreamandroidlibrary.elements.UnitLabel;
import com.zentario.jibestreamandroidlibrary.main.Building;
import com.zentario.jibestreamandroidlibrary.main.M;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.astar.ASNode;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.astar.PathPerFloor;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.astar.Point;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects.Destination;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects.MapFull;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects.Waypoint;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects.WaypointEntityLink;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.textDirections.filter.ComboDirections;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.textDirections.filter.ConsecutiveForwards;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.textDirections.filter.ContinuePast;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.textDirections.filter.EndAsLandmark;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.textDirections.filter.StartAsLandmark;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.textDirections.filter.TDFilterInput;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.textDirections.filter.UTurn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 *
 * Generates text directions based on an A* path.
 */
public class MakeTextDirections {

    /**
     *
     *  @param model – the model containing venue data.
     */
    public MakeTextDirections(M model) {
        // Runs first so that the model, maps and unit labels read by every lookup method are in
        // place before any direction is built.
        buildModelData(model);
        this.helpers = new Helpers();
        // Every venue destination is handed to LineOfSight, which is later queried for a landmark
        // at each step.
        List tds = Arrays.asList(model.venueData.destinations);
        this.lineOfSight = new LineOfSight(tds, model);
    }

    /**
     * Calling this again refreshes the cached model, maps and labels, but leaves the LineOfSight
     * built by the constructor unchanged.
     */
    public void buildModelData(M model) {
        this.model = model;

        this.maps = this.model.venueData.maps;

        ArrayList allEls = new ArrayList<Object>(Arrays.asList(this.model.getElementList()));
        ArrayList tmpUnitLabels= new ArrayList<UnitLabel>();

        // Keeps only UnitLabel elements from the model's element list, in list order; other
        // element kinds are dropped.
        for (int i = 0; i < allEls.size(); i++) {
            if(allEls.get(i) instanceof UnitLabel) {
                tmpUnitLabels.add((UnitLabel) allEls.get(i));
            }
        }

        unitLabels = new UnitLabel[tmpUnitLabels.size()];
        tmpUnitLabels.toArray(unitLabels);

    }

    /**
     * Map array taken from the venue data; getMapById and getFloorBySequence search it linearly.
     */
    MapFull[]         maps;
    /**
     * Unit labels cached by buildModelData; getLBoxesOnFloor filters them per map.
     */
    UnitLabel[]         unitLabels;
    M model;
    Helpers helpers;
    LineOfSight lineOfSight;

    /**
     *  Builds the processed text directions, one list of instructions per processed floor of the path.
     *  Returns null if the path is empty.
     *  @param o an instance of TextDirectionOptions with text direction options.
     */
    public ArrayList<ArrayList<TDInstruction>> makeProcessedTextDirections(TextDirectionOptions o){

        ArrayList<ArrayList<TDInstruction>> processedTextDirections;

        PathPerFloor[] pointArray = o.pointArray;
        boolean filter = o.filter;
        double UTurnInMeters = o.uTurnMeters;
        // The forward-joining and U-turn distances are not used here; they are only passed through
        // to the filters.
        int addTDifEmptyMeters = o.joinForwardInstructionWithinMeters;

        TDInstruction thisTDInstruction;

        // An empty path yields null rather than an empty list, so callers must check for null.
        if (pointArray.length == 0) {

            processedTextDirections = null;

        } else {

            int a = 0;
            int b = 0;
            int i = 0;
            int j = 0;
            int k = 0;
            PathPerFloor thisFloor;
            PathPerFloor nextFloor = null;

            processedTextDirections = new ArrayList<ArrayList<TDInstruction>>();
            // Parallel to processedTextDirections by index, so the distance pass can find each
            // list's floor; skipped floors appear in neither.
            ArrayList<PathPerFloor> processedFloors = new ArrayList<PathPerFloor>();

            for (a = 0; a < pointArray.length; a++) {

                thisFloor = pointArray[a];


                ArrayList<TDInstruction> textDirectionsFloorArray = new ArrayList<TDInstruction>();

                // Skip the intermediate floors of a mover run until its final floor is reached
                if (nextFloor != null) {

                    if (thisFloor != nextFloor) {
                        continue;
                    }
                }

                ASNode thisWPAStar = thisFloor.points[0];

                // A floor whose first node is null adds nothing and clears any pending mover skip.
                if (thisWPAStar == null) {

                    nextFloor = null;
                    continue;
                }

                MapFull curMap = getMapById(thisWPAStar.mapId);
                UnitLabel[] xCanvas = getLBoxesOnFloor(thisWPAStar.mapId);

                // A mismatch between the looked-up map and the node's map abandons the whole
                // result with null.
                if (curMap.map.mapId != thisWPAStar.mapId) {
                    return null;
                }

                ASNode nextWPAstar = null;

                if (thisFloor.points.length > 1) {
                    nextWPAstar = thisFloor.points[1];
                }
                // -1 tells makeProcessedTextDirectionInstruction that there is no previous step,
                // so the first turn is measured against its own bearing and gives a zero-degree
                // difference.
                double lastStepAngle = -1;
                thisTDInstruction = makeProcessedTextDirectionInstruction(  pointArray, thisFloor, curMap, thisWPAStar, nextWPAstar,  lastStepAngle);

                lastStepAngle = thisTDInstruction.angleToNext;
                String moverName = "temp";

                boolean pastLandmark = false;

                // On the first floor, the opening names the start point. It uses the start's
                // destination if there is one; otherwise a landmark in sight, which switches to
                // the landmark template; otherwise a generic label.
                if (a == 0) {

                    if (thisTDInstruction.destination != null) {

                        moverName = thisTDInstruction.destination.name;

                    } else if (thisTDInstruction.landmarkDestination != null) {

                        moverName = thisTDInstruction.landmarkDestination.name;
                        pastLandmark = true;

                    } else {

                        moverName = "Nearest Destination";
                    }

                } else {

                    // A later floor reached over a non-normal edge names the mover. It takes the
                    // waypoint of the parent node and uses the path type of the first floor whose
                    // first node is on that waypoint's map. It stays "Mover" if no floor matches.
                    if (thisWPAStar.usedEdgeTypeId != PathType.PATH_TYPE_NORMAL_PATH) {

                        Waypoint thisWP = getWPFromId(thisWPAStar.parent.id);
                        moverName = "Mover";

                        for(j=0;j<pointArray.length;j++){

                            PathPerFloor floor = pointArray[j];
                            ASNode firstWA = floor.points[0];

                            if (firstWA != null && thisWP.mapId == firstWA.mapId) {

                                if (floor.pathType != null) {
                                    moverName = floor.pathType.typeName;
                                } else {
                                    moverName = "mover";
                                }

                                break;
                            }
                        }

                    } else {

                        moverName = thisTDInstruction.destination != null ? thisTDInstruction.destination.name : "Nearest Destination";
                    }
                }

                // Each parts list is a template followed by the values for its % markers, which
                // stringWithFormat combines into the output text.
                ArrayList<String> theOutputParts = new ArrayList<String>();

                if (pastLandmark) {

                    theOutputParts.add("With % on your %, go %");
                    theOutputParts.add(moverName);
                    theOutputParts.add(thisTDInstruction.directionToLandmark);
                    theOutputParts.add(thisTDInstruction.direction);

                    thisTDInstruction.type = "orientation";

                } else {

                    theOutputParts.add("With % behind you, go %");
                    theOutputParts.add(moverName);
                    theOutputParts.add(thisTDInstruction.direction);

                    thisTDInstruction.type = "orientation";
                }

                thisTDInstruction.output = helpers.stringWithFormat(theOutputParts);
                textDirectionsFloorArray.add(thisTDInstruction);

                // Interior nodes only produce an instruction when a landmark is seen. The bearing
                // still advances for every node, so each turn is measured against the segment just
                // walked.
                for (b = 1; b < (thisFloor.points.length-1); b++) {

                    theOutputParts = new ArrayList<String>();
                    double useLastStepAngle = lastStepAngle;

                    thisTDInstruction = makeProcessedTextDirectionInstruction(  pointArray, thisFloor, curMap, thisFloor.points[b], thisFloor.points[b+1], useLastStepAngle);
                    lastStepAngle = thisTDInstruction.angleToNext;

                    if (thisTDInstruction.landmarkDestination != null) {

                        theOutputParts.add("With % on your %, go %");
                        theOutputParts.add(thisTDInstruction.landmarkDestination.name);
                        theOutputParts.add(thisTDInstruction.directionToLandmark);
                        theOutputParts.add(thisTDInstruction.direction);

                        thisTDInstruction.output = helpers.stringWithFormat(theOutputParts);
                        thisTDInstruction.type = "orientation";

                        textDirectionsFloorArray.add(thisTDInstruction);

                    }
                }

                // The last node becomes either a mover step, when this floor's path type is not a
                // normal path, or the arrival step.
                thisWPAStar = thisFloor.points[thisFloor.points.length-1];

                if (thisWPAStar != null) {

                    thisTDInstruction = makeProcessedTextDirectionInstruction(  pointArray, thisFloor, curMap, thisWPAStar, null, lastStepAngle);
                    theOutputParts = new ArrayList<String>();
                    String output = "";

                    if (thisFloor.pathType != null && thisFloor.pathType.pathTypeId != PathType.PATH_TYPE_NORMAL_PATH) {

                        String moverLabel = thisFloor.pathType.description;

                        if (moverLabel.length() == 0) {

                            moverLabel = thisFloor.pathType.typeName;
                        }

                        // Provisional Up/Down taken from the next floor's sequence; it is
                        // overwritten once the mover run below has been traced.
                        nextFloor = pointArray[a+1];
                        thisTDInstruction.direction = "Unknown Mover Direction";

                        if (nextFloor != null) {
                            if (nextFloor.seq > thisFloor.seq) {
                                thisTDInstruction.direction = "Up";
                            } else if (nextFloor.seq < thisFloor.seq) {
                                thisTDInstruction.direction = "Down";
                            }
                        }

                        // Follows the mover across floors: the next floor continues the run when
                        // its first node's parent is the last node reached. A single-node floor is
                        // passed through; a floor whose first and last nodes differ ends the run.
                        // Example: floor seq 1 ends at E1, floor seq 2 is only E2 with parent E1,
                        // and floor seq 3 starts at E3 with parent E2 and walks on, so endSeq is 3
                        // and nextFloor is floor seq 3.
                        i = Arrays.asList(pointArray).indexOf(thisFloor);

                        int startSeq  = thisFloor.seq;
                        int endSeq = thisFloor.seq;
                        int lastEdge = thisWPAStar.id;
                        PathPerFloor thisMover = null;
                        boolean keepGoing = true;
                        // Cleared here and set only by matching floors, so the outer loop then
                        // skips exactly the floors consumed by the run.
                        nextFloor = null;

                        while (keepGoing) {

                            i++;

                            if (pointArray.length <= i || i < 0) {
                                keepGoing = false;
                                break;
                            }

                            thisMover = pointArray[i];

                            //check if this is still same mover
                            ASNode firstNode = thisMover.points[0];
                            ASNode lastNode = thisMover.points[thisMover.points.length - 1];

                            if (lastEdge == firstNode.parent.id) {

                                lastEdge = lastNode.id;
                                endSeq = thisMover.seq;
                                nextFloor = thisMover;

                                if (firstNode.id != lastNode.id) {

                                    keepGoing = false;
                                    break;
                                }
                            } else {

                                keepGoing = false;
                                break;
                            }
                        }

                        // The target floor's name comes from the map whose floorSequence equals
                        // the run's end sequence.
                        MapFull floor = getFloorBySequence(endSeq);

                        String moverLocationName = floor.map.name;
                        // The final direction compares the run's start and end sequences; equal
                        // sequences give Down.
                        if (startSeq < endSeq) {
                            thisTDInstruction.direction = "Up";
                        } else {
                            thisTDInstruction.direction = "Down";
                        }

                        thisTDInstruction.type = "mover";
                        thisTDInstruction.moverType = moverLabel;

                        ArrayList<String> thisText = new ArrayList<String>();
                        thisText.add("Take % %, to %");
                        thisText.add(moverLabel);
                        thisText.add(thisTDInstruction.direction);
                        thisText.add(moverLocationName);

                        output = helpers.stringWithFormat(thisText);

                    } else {

                        Destination theDest = thisTDInstruction.destination;

                        theOutputParts.add("Arrive at %");

                        if (theDest != null) {
                            theOutputParts.add(theDest.name);
                        } else {
                            theOutputParts.add("destination");
                        }

                        thisTDInstruction.type = "end";

                        output = helpers.stringWithFormat(theOutputParts);
                        // Arrival ends any mover skip, so the next floor in the array is processed
                        // normally.
                        nextFloor = null;
                    }

                    thisTDInstruction.output = output;
                    // -1 marks that no step follows this one on the floor.
                    thisTDInstruction.angleToNext = -1;

                    textDirectionsFloorArray.add(thisTDInstruction);
                } else {
                    nextFloor = null;
                }

                // Every filter gets the same input object holding this floor's instruction list
                // and runs in the fixed order below, so any change one filter makes to the list is
                // visible to the next.
                if (filter) {
                    MapFull theStartFloor = getMapById(thisFloor.mapId);

                    double xScale = theStartFloor.map.xScale;
                    double yScale = theStartFloor.map.yScale;

                    boolean enableDistanceFilters = false;

                    // Distance-based filtering is enabled only when both map scales are positive;
                    // a zero or negative scale leaves it off.
                    if (xScale > 0 && yScale > 0) {
                        enableDistanceFilters = true;
                    }

                    TDFilterInput filterInput = new TDFilterInput();
                    filterInput.textDirectionsFloorArray = textDirectionsFloorArray;
                    filterInput.useArrayOfFloorWaypoints = thisFloor;
                    filterInput.wayfindArray = pointArray;
                    filterInput.filterOn = filter;
                    filterInput.addTDifEmptyMeters = addTDifEmptyMeters;
                    filterInput.UTurnInMeters = UTurnInMeters;
                    filterInput.enableDistanceFilters = enableDistanceFilters;
                    filterInput.xScale = (float) xScale;
                    filterInput.yScale = (float) yScale;
                    filterInput.currentFloor = theStartFloor.map;
                    filterInput.curCanvas = xCanvas;

                    EndAsLandmark tdEndAsLandmark = new EndAsLandmark();
                    tdEndAsLandmark.endAsLandmark(filterInput);

                    StartAsLandmark tdStartAsLandmark = new StartAsLandmark();
                    tdStartAsLandmark.startAsLandmark(filterInput);

                    UTurn tdUTurn = new UTurn();
                    tdUTurn.uTurn(filterInput);

                    ConsecutiveForwards tdConsecutiveForwards = new ConsecutiveForwards();
                    tdConsecutiveForwards.consecutiveForwards(filterInput);

                    ComboDirections tdComboDirections = new ComboDirections();
                    tdComboDirections.comboDirections(filterInput);

                    ContinuePast tdContinuePast = new ContinuePast(model);
                    tdContinuePast.continuePast(filterInput);
                }
                k = 1;
                int arrlen = textDirectionsFloorArray.size()-1;

                // Starts at 1 and stops before the last entry, so the first and last instructions
                // keep their wording and only interior outputs are rewritten.
                for (k=1; k < arrlen; k++) {

                    thisTDInstruction = textDirectionsFloorArray.get(k);

                    if (thisTDInstruction.output != null) {

                        thisTDInstruction.output = languageFilters(thisTDInstruction.output);
                        textDirectionsFloorArray.set(k, thisTDInstruction);
                    }
                }

                processedTextDirections.add(textDirectionsFloorArray);
                processedFloors.add(thisFloor);
            }

            // Accumulates straight-line distances between consecutive instruction waypoints,
            // restarting at zero on each floor. Example: waypoints at (0,0), (30,40) and (30,100)
            // give steps of 50 and 60. distanceFromStartPixels is then 50 and 110, and the two
            // earlier instructions get distanceToNextPixels of 50 and 60.
            for (a=0; a<processedTextDirections.size(); a++) {

                i = 0;
                float pixels = 0;
                thisFloor = processedFloors.get(a);
                ArrayList<TDInstruction> thisFloorInstructions = processedTextDirections.get(a);
                MapFull curMap = getMapById(thisFloor.mapId);
                double xScale = curMap.map.xScale;
                double yScale = curMap.map.yScale;
                boolean enableDistanceFilters = false;

                if (xScale > 0 && yScale > 0) {
                    enableDistanceFilters = true;
                }

                for (i=1; i < thisFloorInstructions.size(); i++) {

                    thisTDInstruction = thisFloorInstructions.get(i);
                    TDInstruction lastTDInstruction = thisFloorInstructions.get(i-1);

                    Point thisWA = new Point(thisTDInstruction.wp.x, thisTDInstruction.wp.y, 0);

                    Point lastWA = new Point(lastTDInstruction.wp.x, lastTDInstruction.wp.y, 0);

                    double distance = helpers.distanceBetween(lastWA, thisWA);

                    pixels+=distance;

                    thisTDInstruction.distanceFromStartPixels = pixels;
                    lastTDInstruction.distanceToNextPixels = (float) distance;

                    if (enableDistanceFilters) {//convert from pixels using canvas scale
                        // Both meter values are converted using only the x scale.
                        thisTDInstruction.distanceFromStartMeters = (float) helpers.convertPixelsToMeters(thisTDInstruction.distanceFromStartPixels, (float) xScale);
                        lastTDInstruction.distanceToNextMeters = (float) helpers.convertPixelsToMeters(lastTDInstruction.distanceToNextPixels, (float) xScale);
                    }
                    lastWA.x = thisWA.x;
                    lastWA.y = thisWA.y;
                }
            }
        }

        return processedTextDirections;
    }


    /**
     *  Generates a TDInstruction containing all available data that needs to be known to output text for one step.
     *  Returns null if the current node has no waypoint.
     *  @param points - The raw pathfinder output list of floors.
     *  @param useArrayOfFloorWaypoints - The floor part of the pathfinder output that we are currently processing.
     *  @param theMap - The map of the current floor.
     *  @param useWPAstar - The A* node we are currently processing.
     *  @param nextWPAstar - The next A* node we are going to process, or null. Needed to determine bearing angle.
     *  @param useLastStepAngle - The angle of the previous step, or -1 for the first step.
     */
    public TDInstruction makeProcessedTextDirectionInstruction(
            PathPerFloor[] points,
            PathPerFloor useArrayOfFloorWaypoints,
            MapFull theMap,
            ASNode useWPAstar,
            ASNode nextWPAstar,
            double useLastStepAngle){

        TDInstruction thisTDInstruction = new TDInstruction();

        thisTDInstruction.floor = theMap.map.mapId;
        thisTDInstruction.floorName = theMap.map.name;

        thisTDInstruction.wp = getWPFromId(useWPAstar.id);

        if (thisTDInstruction.wp == null) {
            return null;
        }

        // Only the first destination tied to the waypoint is kept.
        Destination[] tempDestinationArray = getDestinationByWaypointId(useWPAstar.id);

        if (tempDestinationArray != null && tempDestinationArray.length != 0) {
            thisTDInstruction.destination = tempDestinationArray[0];
        }

        Point thisWPXY = new Point(useWPAstar.x, useWPAstar.y, 0);

        // Starts as a copy of the current point, so when there is no next node both ends of the
        // bearing coincide.
        Point nextWPXY = new Point(useWPAstar.x, useWPAstar.y, 0);

        if (nextWPAstar != null) {
            nextWPXY.x = nextWPAstar.x;
            nextWPXY.y = nextWPAstar.y;
        }

        thisTDInstruction.angleToNext = helpers.pointPairToBearingDegrees(thisWPXY, nextWPXY);

        // With the -1 marker, the previous direction is set to this step's own bearing.
        if (useLastStepAngle == -1) {
            thisTDInstruction.angleToNextOfPreviousDirection = thisTDInstruction.angleToNext;
        } else {
            thisTDInstruction.angleToNextOfPreviousDirection = useLastStepAngle;
        }

        // The turn is the previous bearing minus the new bearing, wrapped into -180..180. Example:
        // previous 350 and next 10 give 340, which wraps to -20.
        double diff = thisTDInstruction.angleToNextOfPreviousDirection - thisTDInstruction.angleToNext;

        while (diff < -180) {
            diff += 360.0;
        }

        while (diff > 180) {
            diff -= 360.0;
        }

        String direction = helpers.directionFromAngle(diff, null);

        thisTDInstruction.direction = direction;

        // Passed into the line-of-sight query and afterwards used as the landmark end of the
        // bearing to the landmark.
        Point landmarkIntercept = new Point(0,0,0);

        ArrayList<UnitLabel> unitLabelsListForLoc = new ArrayList<UnitLabel>(Arrays.asList(getLBoxesOnFloor(theMap.map.mapId)));

        Destination dest = lineOfSight.lineOfSightFromClosestLandmarkXY(thisWPXY, landmarkIntercept, thisTDInstruction.direction, thisTDInstruction.angleToNextOfPreviousDirection, unitLabelsListForLoc);

        if (dest != null) {

            thisTDInstruction.landmarkDestination = dest;

            Waypoint[] landmarkWaypoints = getWaypointFromDestination(thisTDInstruction.landmarkDestination.id);
            // A landmark only gets an angle and a side when a waypoint is linked to its
            // destination; the first such waypoint is used.
            Waypoint waypoint = landmarkWaypoints.length > 0 ? landmarkWaypoints[0] : null;

            if (waypoint != null) {

                thisTDInstruction.landmarkWP = waypoint;
                thisTDInstruction.angleToLandmark = (float)helpers.pointPairToBearingDegrees(thisWPXY, landmarkIntercept);

                // Same wrap as above, but measured from the previous direction to the landmark
                // instead of to the next node.
                diff = thisTDInstruction.angleToNextOfPreviousDirection - thisTDInstruction.angleToLandmark;

                while (diff < -180) {
                    diff += 360;
                }

                while (diff > 180) {
                    diff -= 360;
                }

                String theDir = helpers.directionFromAngle(diff, null);

                thisTDInstruction.directionToLandmark = theDir;
                // Drops "Slight " so the landmark's side reads as a plain side.
                thisTDInstruction.directionToLandmark = thisTDInstruction.directionToLandmark.replace("Slight ","");
            }

        } else {

            // No landmark: the landmark fields are cleared and the angle is marked with -1.
            thisTDInstruction.landmarkDestination = null;
            thisTDInstruction.landmarkWP = null;
            thisTDInstruction.angleToLandmark = -1;
        }

        return thisTDInstruction;
    }


    /**
     * Rewrites template phrasing into natural wording; for example, "With X on your Forward, go
     * Right" becomes "With X in Front, turn Right". replaceAll treats each pattern as a regular
     * expression, and these patterns hold no special characters.
     */
    public String languageFilters(String thisOutput){

        thisOutput = thisOutput.replaceAll("on your Forward", "in Front");
        thisOutput = thisOutput.replaceAll("on your Back", "behind you");
        thisOutput = thisOutput.replaceAll("go Right", "turn Right");
        thisOutput = thisOutput.replaceAll("go Left", "turn Left");

        return thisOutput;
    }

    /**
     * Linear scan with no early exit, so if ids repeat the last matching waypoint is returned;
     * returns null when none match.
     */
    public Waypoint getWPFromId(int theId){

        Waypoint theResult = null;

        int i = 0;

        while (i < model.venueData.waypoints.length) {
            if (model.venueData.waypoints[i].id == theId) {
                theResult = model.venueData.waypoints[i];
            }
            i++;
        }

        return theResult;
    }

    public Destination[] getDestinationByWaypointId(int waypointId){

        // Resolves the waypoint through Building and returns that waypoint's destinations from the
        // same class.
        Waypoint waypoint = Building.getWaypointsById(model, waypointId);
        return Building.getDestinationsOfWaypoint(model, waypoint);
    }

    /**
     * Collects every waypoint with a destination-type association to the given destination id, in
     * venue order. Waypoints without associations are skipped, and an empty array means no link.
     */
    public Waypoint[] getWaypointFromDestination(int theId) {

        ArrayList<Waypoint> arrWaypoints = new ArrayList<Waypoint>();

        int i = 0;

        while (i < model.venueData.waypoints.length) {

            if (model.venueData.waypoints[i].associations != null) {
                int j = 0;
                while (j < model.venueData.waypoints[i].associations.length) {

                    if (model.venueData.waypoints[i].associations[j].entityTypeId == WaypointEntityLink.EntityTypeID_Destination && model.venueData.waypoints[i].associations[j].entityId == theId) {
                        arrWaypoints.add(model.venueData.waypoints[i]);
                    }

                    j++;
                }
            }

            i++;
        }

        return arrWaypoints.toArray(new Waypoint[arrWaypoints.size()]);
    }


    /**
     * Returns the first map whose floorSequence matches, or null.
     */
    public MapFull getFloorBySequence(int theSeq){

        MapFull theResult = null;

        int i = 0;

        while (i < maps.length) {
            if (maps[i].map.floorSequence == theSeq) {
                theResult = maps[i];
                break;
            }
            i++;
        }

        return theResult;
    }

    /**
     * Returns the first map with the id, or null when none matches.
     */
    public MapFull getMapById(int mapId){
        MapFull theResult = null;
        MapFull mF;

        for (MapFull mapFull : this.maps) {
            mF = mapFull;
            if (mF.map.mapId == mapId) {
                theResult = mF;
                break;
            }
        }
        return theResult;
    }

    /**
     * Each label's level is used as an index into the venue map array, and the label is kept when
     * that map's id equals floorId.
     */
    public UnitLabel[] getLBoxesOnFloor(int floorId){

        UnitLabel unitLabel;
        ArrayList<UnitLabel> arrResult = new ArrayList<UnitLabel>();

        for (UnitLabel label : this.unitLabels) {
            unitLabel = label;
            int mapInt = unitLabel.getLevel();
            if(model.venueData.maps[mapInt].map.mapId==floorId){
                arrResult.add(unitLabel);
            }
        }

        return arrResult.toArray(new UnitLabel[arrResult.size()]);
    }
}
