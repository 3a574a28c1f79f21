/*
 * Off the route's first floor, looks for a U-turn at the floor's start node and, if it finds one,
 * merges the first three directions into one "Left UTurn" or "Right UTurn" instruction. The start
 * node must have exactly one normal-path edge. Both turns must be within 95 degrees, with the
 * second on the same side as the first. The first leg must be over 2 meters and the second and
 * third legs over 5 meters. Any failed check leaves the list unchanged.
 */
package com.zentario.jibestreamandroidlibrary.mapBuilderV3.textDirections.filter;

import com.zentario.jibestreamandroidlibrary.mapBuilderV3.astar.Point;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects.PathType;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.textDirections.Helpers;

import java.util.ArrayList;

public class UTurn {
    public void uTurn(TDFilterInput filterInput) {

        // variables:
        var helpers = new Helpers();


        if (!filterInput.enableDistanceFilters) {
            return;
        }

        // Only the sign of UTurnInMeters is used: zero or below disables the filter.
        var UTurnWidthInMeters = filterInput.UTurnInMeters;


        if (UTurnWidthInMeters <= 0) {
            return;
        }

        // not on the first floor of the route
        if (filterInput.useArrayOfFloorWaypoints != filterInput.wayfindArray[0]) {
            var t = filterInput.textDirectionsFloorArray.get(0);

            // getDirection
            var direction = t.direction;
            var foundUTurn = false;

            // the start node must have exactly one edge of type 1
            var edges = filterInput.useArrayOfFloorWaypoints.points[0].edges;

            // Counts the normal-path edges at the start node; other edge types are ignored. This
            // assumes points holds at least one node.
            var edgeIndex = 0;

            for (var i = 0; i < edges.length; i++) {
                if (edges[i].type == PathType.PATH_TYPE_NORMAL_PATH) {
                    edgeIndex += 1;
                }
            }

            // For example, a start node with two normal-path edges is not treated as the start of
            // a U-turn.
            if (edgeIndex == 1) {
                foundUTurn = true;
            }


            // a U turn needs at least four directions
            if (foundUTurn == true && filterInput.textDirectionsFloorArray.size() >= 4) {
                // Needing four directions guarantees that indices 1 to 3 exist for the checks
                // below.
                var tRNext = filterInput.textDirectionsFloorArray.get(1);

                //angle around degrees
                double degOfTurn1 = t.angleToNext - tRNext.angleToNext;
                // Wraps the difference into [-180, 180]. For example, 10 - 350 = -340 becomes 20,
                // which counts as a right turn.
                while (degOfTurn1 < -180) {
                    degOfTurn1 += 360;
                }
                while (degOfTurn1 > 180) {
                    degOfTurn1 -= 360;
                }

                // side of the turn, true is right
                var turnsRight = degOfTurn1 >= 0;


                // For the first turn, the side check always agrees with turnsRight, so only the
                // 95-degree bound can reject it here.
                if (95 < Math.abs(degOfTurn1) || (turnsRight == (degOfTurn1 >= 0)) == false) { // if over 95 degrees it isn't a U turn
                    // not U road
                    foundUTurn = false;
                } else // is first turn needlessly short
                {
                    var distP1 = new Point(t.wp.x, t.wp.y, 0);
                    var distP2 = new Point(tRNext.wp.x, tRNext.wp.y, 0);
                    var distFromP1 = helpers.distanceBetween(distP1, distP2);
                    var distFromConvert = helpers.convertPixelsToMeters((float) distFromP1, filterInput.xScale);

                    // A first leg of 2 meters or less ends the filter at once, with nothing
                    // changed.
                    if (distFromConvert <= 2) {
                        return;
                    }

                }

                // is second turn needlessly short
                if (foundUTurn == true) {
                    var tRNext2 = filterInput.textDirectionsFloorArray.get(2);

                    //angle around degrees
                    double degOfTurn2 = tRNext.angleToNext - tRNext2.angleToNext;
                    while (degOfTurn2 < -180) {
                        degOfTurn2 += 360;
                    }
                    while (degOfTurn2 > 180) {
                        degOfTurn2 -= 360;
                    }

                    // The second turn must stay within 95 degrees and bend to the same side as the
                    // first, or the path is not a U-turn.
                    if (95 < Math.abs(degOfTurn2) || (turnsRight == (degOfTurn2 >= 0)) == false) { // if over 95 degrees it isn't a U, or the turn goes to the other side
                        // not U road
                        foundUTurn = false;
                    } else //check if tRNext2 is short
                    {
                        var distP1 = new Point(tRNext.wp.x, tRNext.wp.y, 0);
                        var distP2 = new Point(tRNext2.wp.x, tRNext2.wp.y, 0);

                        var distFromP1 = helpers.distanceBetween(distP1, distP2);
                        var distFromConvert = helpers.convertPixelsToMeters((float) distFromP1, filterInput.xScale);

                        // A second leg of 5 meters or less leaves the list as it is.
                        if (distFromConvert <= 5) {

                        } else {

                            // is third turn needlessly short
                            var tRNext3 = filterInput.textDirectionsFloorArray.get(3);

                            var thirdP1 = new Point(tRNext2.wp.x, tRNext2.wp.y, 0);
                            var thirdP2 = new Point(tRNext3.wp.x, tRNext3.wp.y, 0);
                            var thirdDist = helpers.distanceBetween(thirdP1, thirdP2);
                            var thirdDistConvert = helpers.convertPixelsToMeters((float) thirdDist, filterInput.xScale);


                            // The third leg must also be over 5 meters before anything is
                            // rewritten.
                            if (thirdDistConvert <= 5) {

                            } else {

                                if (turnsRight) {
                                    direction = "Right";
                                } else {
                                    direction = "Left";
                                }

                                direction += " UTurn";
                                t.direction = direction;

                                var formatStr = new ArrayList<String>();
                                formatStr.add("With % on your %, make %");
                                // The new text uses the first direction's landmark name and side,
                                // so a landmark is expected to be set on it.
                                formatStr.add(t.landmarkDestination.name);
                                formatStr.add(t.directionToLandmark);
                                formatStr.add(t.direction);
                                t.output = helpers.stringWithFormat(formatStr);

                                // Sums the three legs into the merged instruction. For example, 40
                                // + 30 + 50 pixels gives 120, which is then converted to meters.
                                t.distanceToNextPixels = t.distanceToNextPixels + tRNext.distanceToNextPixels + tRNext2.distanceToNextPixels;
                                t.distanceToNextMeters = (float) helpers.convertPixelsToMeters(t.distanceToNextPixels, filterInput.xScale);
                                t.foldInFront(tRNext);
                                filterInput.textDirectionsFloorArray.remove(1);

                                t.foldInFront(tRNext2);
                                // Index 1 is removed twice: after the first removal, tRNext2 has
                                // moved down into index 1.
                                filterInput.textDirectionsFloorArray.remove(1);

                            }


                        }


                    }
                }
            }
        }
    }
}
