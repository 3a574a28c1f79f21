/*
 * Picks a landmark to name in a text direction. Each labelled shape on the canvas is treated as a
 * rotated rectangle: lineOfSightFromClosestLandmarkXY measures the viewer's distance to each of
 * its four edges and sorts each nearest edge point into one of six relative directions through the
 * Helpers classifier. Per direction it keeps the closest point that lineOfSight finds unblocked by
 * the edges of other shapes. A second stage picks among those winners by the requested direction
 * and by distance, copies the chosen edge point into the caller's intercept, and looks the winning
 * ID up in the destinations list. Both methods read the same forCanvas list and the shared Helpers
 * instance, and no state survives between calls except the constructor's fields.
 */
package com.zentario.jibestreamandroidlibrary.mapBuilderV3.textDirections;

import com.zentario.jibestreamandroidlibrary.elements.UnitLabel;
import com.zentario.jibestreamandroidlibrary.main.M;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.astar.Point;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects.Destination;

import java.util.List;

public class LineOfSight {

	/**
	 * Geometry helper used for corner lists, edge distances, direction labels and segment tests;
	 * one instance serves both methods.
	 */
	public Helpers hlp = new Helpers();
	public M m;
	/**
	 * Searched by id at the very end to turn the chosen landmark ID into a result; the first entry
	 * whose id matches wins.
	 */
	public List<Destination> destinations;
	
	/**
	 * Stores both references as given, so later changes to the list are seen by later calls.
	 */
	public LineOfSight(List<Destination> destinationsIn, M mapContextIn) {
		m = mapContextIn;
		destinations = destinationsIn;
	}
	
	/**
	 * Returns the Destination whose id matches the chosen landmark, or null when no direction
	 * found a visible shape, the direction string is not one of the six labels, or no destination
	 * has that id. As a side effect the chosen edge point's x and y are written into intercept;
	 * when nothing is chosen intercept may be left as passed in. direction is compared in lower
	 * case, so "Forward" and "forward" behave alike, and angle is only handed to the direction
	 * classifier.
	 */
	public Destination lineOfSightFromClosestLandmarkXY(Point thisXY, Point intercept, String direction, double angle, List<UnitLabel> forCanvas) {
		// Per-direction nearest edge points, each a single holder whose x and y are overwritten;
		// only x and y are ever copied, so z stays 0.
		Point forwardIntercept = new Point(0, 0, 0);
		Point slightLeftIntercept = new Point(0, 0, 0);
		Point leftIntercept = new Point(0, 0, 0);
		Point slightRightIntercept = new Point(0, 0, 0);
		Point rightIntercept = new Point(0, 0, 0);
		Point backIntercept = new Point(0, 0, 0);
		
		// Landmark ID accepted for each direction, -1 meaning none yet; after the loop these
		// double as working slots for the selection stage.
		int forward = -1;
		int left = -1;
		int right = -1;
		int slightLeft = -1;
		int slightRight = -1;
		int back = -1;
		
		// Distance of the accepted landmark per direction; -1 means unset, which is why the
		// selection stage also checks the matching ID before trusting a smaller value.
		double forwardDistance = -1;
		double leftDistance = -1;
		double rightDistance = -1;
		double slightLeftDistance = -1;
		double slightRightDistance = -1;
		double backDistance = -1;
		
		// One pass over all shapes; a shape can raise each of the six directions at most once,
		// after all four of its edges have been measured.
		for (int i = 0; i < forCanvas.size(); i++) {
			UnitLabel flatShape = forCanvas.get(i);
			if (flatShape == null) {
				continue;
			}
			
			int[] destinationIDs = flatShape.getDestinationIDs();
			if (destinationIDs == null || destinationIDs.length == 0) {
				continue;
			}
			
			// Only the first ID is used as this shape's landmark; a -1 there marks a shape with no
			// landmark, which is skipped just like one with no IDs.
			int closestLandmarkID = destinationIDs[0];
			if (closestLandmarkID == -1) {
				continue;
			}
			
			// Indices 0 to 3 are read below, so the helper must return at least four corners in
			// order around the rectangle.
			Point[] rectangle = hlp.arrayOfRotatedPoints(flatShape);
			double distance;
			// Filled by each distanceToLine call and then read as the point on that edge nearest
			// to thisXY; each edge's point is copied out before the next call reuses it.
			Point currentIntercept = new Point(0, 0, 0);
			
			// closest edge distance of this shape per direction, and whether this shape improved it
			boolean forwardFound = false;
			boolean slightLeftFound = false;
			boolean leftFound = false;
			boolean slightRightFound = false;
			boolean rightFound = false;
			boolean backFound = false;
			double forwardCandidate = -1;
			double slightLeftCandidate = -1;
			double leftCandidate = -1;
			double slightRightCandidate = -1;
			double rightCandidate = -1;
			double backCandidate = -1;
			
			// The four edges checked are 1-2, 2-3, 3-4 and 1-4; each runs the same
			// classify-and-compare block.
			Point corner1 = rectangle[0];	Point corner2 = rectangle[1]; Point corner3 = rectangle[2]; Point corner4 = rectangle[3];
			distance = hlp.distanceToLine(thisXY, corner1, corner2, currentIntercept);
			String classification = hlp.returnDirectionToPoint(thisXY, currentIntercept, angle);
			// Classification strings are lower-cased before matching; a label other than the six
			// known ones leaves this edge unused.
			if (classification.toLowerCase().equals("forward")) {
				// The outer test keeps only edges closer than what an earlier shape already won
				// for this direction; the inner test keeps only this shape's closest edge in that
				// direction. Example: an earlier shape won forward at 8, and this shape's edges
				// give forward distances 6 and then 5, so the candidate ends at 5 with its point
				// in forwardIntercept. The shared point is overwritten here, before the visibility
				// check runs.
				if (distance < forwardDistance || forwardDistance == -1) {
					if (forwardCandidate == -1 || distance < forwardCandidate) {
						forwardFound = true;
						forwardIntercept.x = currentIntercept.x; forwardIntercept.y = currentIntercept.y;
						forwardCandidate = distance;
					}
				}
			} else if (classification.toLowerCase().equals("slight left")) {
				if (distance < slightLeftDistance || slightLeftDistance == -1) {
					if (slightLeftCandidate == -1 || distance < slightLeftCandidate) {
						slightLeftFound = true;
						slightLeftIntercept.x = currentIntercept.x; slightLeftIntercept.y = currentIntercept.y;
						slightLeftCandidate = distance;
					}
				}
			} else if (classification.toLowerCase().equals("left")) {
				if (distance < leftDistance || leftDistance == -1) {
					if (leftCandidate == -1 || distance < leftCandidate) {
						leftFound = true;
						leftIntercept.x = currentIntercept.x; leftIntercept.y = currentIntercept.y;
						leftCandidate = distance;
					}
				}
			} else if (classification.toLowerCase().equals("slight right")) {
				if (distance < slightRightDistance || slightRightDistance == -1) {
					if (slightRightCandidate == -1 || distance < slightRightCandidate) {
						slightRightFound = true;
						slightRightIntercept.x = currentIntercept.x; slightRightIntercept.y = currentIntercept.y;
						slightRightCandidate = distance;
					}
				}
			} else if (classification.toLowerCase().equals("right")) {
				if (distance < rightDistance || rightDistance == -1) {
					if (rightCandidate == -1 || distance < rightCandidate) {
						rightFound = true;
						rightIntercept.x = currentIntercept.x; rightIntercept.y = currentIntercept.y;
						rightCandidate = distance;
					}
				}
			} else if (classification.toLowerCase().equals("back")) {
				if (distance < backDistance || backDistance == -1) {
					if (backCandidate == -1 || distance < backCandidate) {
						backFound = true;
						backIntercept.x = currentIntercept.x; backIntercept.y = currentIntercept.y;
						backCandidate = distance;
					}
				}
			}
			
			// Second edge, corner 2 to corner 3; the candidate values carry over, so only a
			// strictly smaller distance replaces the first edge's.
			distance = hlp.distanceToLine(thisXY, corner2, corner3, currentIntercept);
			classification = hlp.returnDirectionToPoint(thisXY, currentIntercept, angle);
			if (classification.toLowerCase().equals("forward")) {
				if (distance < forwardDistance || forwardDistance == -1) {
					if (forwardCandidate == -1 || distance < forwardCandidate) {
						forwardFound = true;
						forwardIntercept.x = currentIntercept.x; forwardIntercept.y = currentIntercept.y;
						forwardCandidate = distance;
					}
				}
			} else if (classification.toLowerCase().equals("slight left")) {
				if (distance < slightLeftDistance || slightLeftDistance == -1) {
					if (slightLeftCandidate == -1 || distance < slightLeftCandidate) {
						slightLeftFound = true;
						slightLeftIntercept.x = currentIntercept.x; slightLeftIntercept.y = currentIntercept.y;
						slightLeftCandidate = distance;
					}
				}
			} else if (classification.toLowerCase().equals("left")) {
				if (distance < leftDistance || leftDistance == -1) {
					if (leftCandidate == -1 || distance < leftCandidate) {
						leftFound = true;
						leftIntercept.x = currentIntercept.x; leftIntercept.y = currentIntercept.y;
						leftCandidate = distance;
					}
				}
			} else if (classification.toLowerCase().equals("slight right")) {
				if (distance < slightRightDistance || slightRightDistance == -1) {
					if (slightRightCandidate == -1 || distance < slightRightCandidate) {
						slightRightFound = true;
						slightRightIntercept.x = currentIntercept.x; slightRightIntercept.y = currentIntercept.y;
						slightRightCandidate = distance;
					}
				}
			} else if (classification.toLowerCase().equals("right")) {
				if (distance < rightDistance || rightDistance == -1) {
					if (rightCandidate == -1 || distance < rightCandidate) {
						rightFound = true;
						rightIntercept.x = currentIntercept.x; rightIntercept.y = currentIntercept.y;
						rightCandidate = distance;
					}
				}
			} else if (classification.toLowerCase().equals("back")) {
				if (distance < backDistance || backDistance == -1) {
					if (backCandidate == -1 || distance < backCandidate) {
						backFound = true;
						backIntercept.x = currentIntercept.x; backIntercept.y = currentIntercept.y;
						backCandidate = distance;
					}
				}
			}
			
			// Third edge, corner 3 to corner 4, compared the same way.
			distance = hlp.distanceToLine(thisXY, corner3, corner4, currentIntercept);
			classification = hlp.returnDirectionToPoint(thisXY, currentIntercept, angle);
			if (classification.toLowerCase().equals("forward")) {
				if (distance < forwardDistance || forwardDistance == -1) {
					if (forwardCandidate == -1 || distance < forwardCandidate) {
						forwardFound = true;
						forwardIntercept.x = currentIntercept.x; forwardIntercept.y = currentIntercept.y;
						forwardCandidate = distance;
					}
				}
			} else if (classification.toLowerCase().equals("slight left")) {
				if (distance < slightLeftDistance || slightLeftDistance == -1) {
					if (slightLeftCandidate == -1 || distance < slightLeftCandidate) {
						slightLeftFound = true;
						slightLeftIntercept.x = currentIntercept.x; slightLeftIntercept.y = currentIntercept.y;
						slightLeftCandidate = distance;
					}
				}
			} else if (classification.toLowerCase().equals("left")) {
				if (distance < leftDistance || leftDistance == -1) {
					if (leftCandidate == -1 || distance < leftCandidate) {
						leftFound = true;
						leftIntercept.x = currentIntercept.x; leftIntercept.y = currentIntercept.y;
						leftCandidate = distance;
					}
				}
			} else if (classification.toLowerCase().equals("slight right")) {
				if (distance < slightRightDistance || slightRightDistance == -1) {
					if (slightRightCandidate == -1 || distance < slightRightCandidate) {
						slightRightFound = true;
						slightRightIntercept.x = currentIntercept.x; slightRightIntercept.y = currentIntercept.y;
						slightRightCandidate = distance;
					}
				}
			} else if (classification.toLowerCase().equals("right")) {
				if (distance < rightDistance || rightDistance == -1) {
					if (rightCandidate == -1 || distance < rightCandidate) {
						rightFound = true;
						rightIntercept.x = currentIntercept.x; rightIntercept.y = currentIntercept.y;
						rightCandidate = distance;
					}
				}
			} else if (classification.toLowerCase().equals("back")) {
				if (distance < backDistance || backDistance == -1) {
					if (backCandidate == -1 || distance < backCandidate) {
						backFound = true;
						backIntercept.x = currentIntercept.x; backIntercept.y = currentIntercept.y;
						backCandidate = distance;
					}
				}
			}
			
			// Fourth edge runs from corner 1 to corner 4, closing the rectangle.
			distance = hlp.distanceToLine(thisXY, corner1, corner4, currentIntercept);
			classification = hlp.returnDirectionToPoint(thisXY, currentIntercept, angle);
			if (classification.toLowerCase().equals("forward")) {
				if (distance < forwardDistance || forwardDistance == -1) {
					if (forwardCandidate == -1 || distance < forwardCandidate) {
						forwardFound = true;
						forwardIntercept.x = currentIntercept.x; forwardIntercept.y = currentIntercept.y;
						forwardCandidate = distance;
					}
				}
			} else if (classification.toLowerCase().equals("slight left")) {
				if (distance < slightLeftDistance || slightLeftDistance == -1) {
					if (slightLeftCandidate == -1 || distance < slightLeftCandidate) {
						slightLeftFound = true;
						slightLeftIntercept.x = currentIntercept.x; slightLeftIntercept.y = currentIntercept.y;
						slightLeftCandidate = distance;
					}
				}
			} else if (classification.toLowerCase().equals("left")) {
				if (distance < leftDistance || leftDistance == -1) {
					if (leftCandidate == -1 || distance < leftCandidate) {
						leftFound = true;
						leftIntercept.x = currentIntercept.x; leftIntercept.y = currentIntercept.y;
						leftCandidate = distance;
					}
				}
			} else if (classification.toLowerCase().equals("slight right")) {
				if (distance < slightRightDistance || slightRightDistance == -1) {
					if (slightRightCandidate == -1 || distance < slightRightCandidate) {
						slightRightFound = true;
						slightRightIntercept.x = currentIntercept.x; slightRightIntercept.y = currentIntercept.y;
						slightRightCandidate = distance;
					}
				}
			} else if (classification.toLowerCase().equals("right")) {
				if (distance < rightDistance || rightDistance == -1) {
					if (rightCandidate == -1 || distance < rightCandidate) {
						rightFound = true;
						rightIntercept.x = currentIntercept.x; rightIntercept.y = currentIntercept.y;
						rightCandidate = distance;
					}
				}
			} else if (classification.toLowerCase().equals("back")) {
				if (distance < backDistance || backDistance == -1) {
					if (backCandidate == -1 || distance < backCandidate) {
						backFound = true;
						backIntercept.x = currentIntercept.x; backIntercept.y = currentIntercept.y;
						backCandidate = distance;
					}
				}
			}
			
			boolean visible = false;
			// Each direction this shape improved is tested for visibility toward that direction's
			// nearest point. The test passes this shape's own landmark ID as the start ID so the
			// shape's own edges never count as blockers.
			
			visible = forwardFound && lineOfSight(closestLandmarkID, thisXY, closestLandmarkID, forwardIntercept, forCanvas);
			// Only a visible candidate becomes the accepted ID and distance, raising the bar later
			// shapes must beat; if it is blocked the earlier ID and distance stay.
			if (forwardFound && visible) {
				forward = closestLandmarkID;
				forwardDistance = forwardCandidate;
			}
			
			visible = leftFound && lineOfSight(closestLandmarkID, thisXY, closestLandmarkID, leftIntercept, forCanvas);
			if (leftFound && visible) {
				left = closestLandmarkID;
				leftDistance = leftCandidate;
			}
			
			visible = slightLeftFound && lineOfSight(closestLandmarkID, thisXY, closestLandmarkID, slightLeftIntercept, forCanvas);
			if (slightLeftFound && visible) {
				slightLeft = closestLandmarkID;
				slightLeftDistance = slightLeftCandidate;
			}
			
			visible = rightFound && lineOfSight(closestLandmarkID, thisXY, closestLandmarkID, rightIntercept, forCanvas);
			if (rightFound && visible) {
				right = closestLandmarkID;
				rightDistance = rightCandidate;
			}
			
			visible = slightRightFound && lineOfSight(closestLandmarkID, thisXY, closestLandmarkID, slightRightIntercept, forCanvas);
			if (slightRightFound && visible) {
				slightRight = closestLandmarkID;
				slightRightDistance = slightRightCandidate;
			}
			
			visible = backFound && lineOfSight(closestLandmarkID, thisXY, closestLandmarkID, backIntercept, forCanvas);
			if (backFound && visible) {
				back = closestLandmarkID;
				backDistance = backCandidate;
			}
		}

		// the chosen landmark ends up in "right" for every direction
		if (direction.toLowerCase().equals("forward")) {
			// Forward fallback order is forward, slight left, slight right, left, right, back,
			// with the fallback ID held in forward.
			if (forward != -1) {
				intercept.x = forwardIntercept.x; intercept.y = forwardIntercept.y;
			} else if (slightLeft != -1) {
				intercept.x = slightLeftIntercept.x; intercept.y = slightLeftIntercept.y;
				forward = slightLeft;
			} else if (slightRight != -1) {
				intercept.x = slightRightIntercept.x; intercept.y = slightRightIntercept.y;
				forward = slightRight;
			} else if (left != -1) {
				intercept.x = leftIntercept.x; intercept.y = leftIntercept.y;
				forward = left;
			} else if (right != -1) {
				intercept.x = rightIntercept.x; intercept.y = rightIntercept.y;
				forward = right;
			} else if (back != -1) {
				intercept.x = backIntercept.x; intercept.y = backIntercept.y;
				forward = back;
			} else {
				forward = -1;
			}
			
			// From here the nearest visible landmark among these directions wins, carried as a
			// running distance. Example: forward at 10 with ID 7 and left at 3 with ID 9, nothing
			// else: slightLeftDistance becomes 10, then 10 > 3 takes left's point with left still
			// 9, and since right is -1, right becomes 9.
			if (forwardDistance > slightLeftDistance && slightLeft != -1) {
				intercept.x = slightLeftIntercept.x; intercept.y = slightLeftIntercept.y;
				forward = slightLeft;
			} else {
				// When slight left does not win, its slot takes forward's distance so the next
				// test sees the best so far; an unset -1 here makes every later greater-than test
				// fail, which keeps the fallback.
				slightLeftDistance = forwardDistance;
			}
			
			if (slightLeftDistance > slightRightDistance && slightRight != -1) {
				intercept.x = slightRightIntercept.x; intercept.y = slightRightIntercept.y;
				slightLeftDistance = slightRightDistance;
				forward = slightRight;
			}
			
			// If left is nearer, its point is taken and left already holds its own ID; otherwise
			// left takes the running distance and the current forward choice.
			if (slightLeftDistance > leftDistance && left != -1) {
				intercept.x = leftIntercept.x; intercept.y = leftIntercept.y;
			} else {
				leftDistance = slightLeftDistance;
				left = forward;
			}
			
			// The last step moves the winner into right, the slot the lookup reads; a nearer right
			// keeps its own ID.
			if (leftDistance > rightDistance && right != -1) {
				intercept.x = rightIntercept.x; intercept.y = rightIntercept.y;
			} else {
				right = left;
			}
		} else if (direction.toLowerCase().equals("slight left")) {
			// Slight left fallback order is slight left, left, forward, back, right, slight right;
			// the ID is held in right, which already holds it when right itself is the fallback.
			if (slightLeft != -1) {
				intercept.x = slightLeftIntercept.x; intercept.y = slightLeftIntercept.y;
				right = slightLeft;
			} else if (left != -1) {
				intercept.x = leftIntercept.x; intercept.y = leftIntercept.y;
				right = left;
			} else if (forward != -1) {
				intercept.x = forwardIntercept.x; intercept.y = forwardIntercept.y;
				right = forward;
			} else if (back != -1) {
				intercept.x = backIntercept.x; intercept.y = backIntercept.y;
				right = back;
			} else if (right != -1) {
				intercept.x = rightIntercept.x; intercept.y = rightIntercept.y;
			} else if (slightRight != -1) {
				intercept.x = slightRightIntercept.x; intercept.y = slightRightIntercept.y;
				right = slightRight;
			} else {
				right = -1;
			}
			
			// A nearer forward landmark overrides, and its distance becomes the bar for the left
			// test; with slight left unset its distance is -1, so both tests fail and the fallback
			// stands.
			if (slightLeftDistance > forwardDistance && forward != -1) {
				intercept.x = forwardIntercept.x; intercept.y = forwardIntercept.y;
				slightLeftDistance = forwardDistance;
				right = forward;
			}
			
			// A nearer left overrides last, so the nearest of slight left, forward and left is
			// chosen.
			if (slightLeftDistance > leftDistance && left != -1) {
				intercept.x = leftIntercept.x; intercept.y = leftIntercept.y;
				right = left;
			}
		} else if (direction.toLowerCase().equals("left")) {
			// Same scheme as slight left, with left and slight left swapped in the fallback order
			// and in the checks.
			if (left != -1) {
				intercept.x = leftIntercept.x; intercept.y = leftIntercept.y;
				right = left;
			} else if (slightLeft != -1) {
				intercept.x = slightLeftIntercept.x; intercept.y = slightLeftIntercept.y;
				right = slightLeft;
			} else if (forward != -1) {
				intercept.x = forwardIntercept.x; intercept.y = forwardIntercept.y;
				right = forward;
			} else if (back != -1) {
				intercept.x = backIntercept.x; intercept.y = backIntercept.y;
				right = back;
			} else if (right != -1) {
				intercept.x = rightIntercept.x; intercept.y = rightIntercept.y;
			} else if (slightRight != -1) {
				intercept.x = slightRightIntercept.x; intercept.y = slightRightIntercept.y;
				right = slightRight;
			} else {
				right = -1;
			}
			
			// Forward is tested before slight left, and once it wins its distance becomes the bar.
			if (leftDistance > forwardDistance && forward != -1) {
				intercept.x = forwardIntercept.x; intercept.y = forwardIntercept.y;
				leftDistance = forwardDistance;
				right = forward;
			}
			
			if (leftDistance > slightLeftDistance && slightLeft != -1) {
				intercept.x = slightLeftIntercept.x; intercept.y = slightLeftIntercept.y;
				right = slightLeft;
			}
		} else if (direction.toLowerCase().equals("slight right")) {
			// Mirror of slight left for the right side, but the choice is held in left until the
			// end because right is itself a candidate.
			if (slightRight != -1) {
				intercept.x = slightRightIntercept.x; intercept.y = slightRightIntercept.y;
				left = slightRight;
			} else if (right != -1) {
				intercept.x = rightIntercept.x; intercept.y = rightIntercept.y;
				left = right;
			} else if (forward != -1) {
				intercept.x = forwardIntercept.x; intercept.y = forwardIntercept.y;
				left = forward;
			} else if (back != -1) {
				intercept.x = backIntercept.x; intercept.y = backIntercept.y;
				left = back;
			} else if (left != -1) {
				intercept.x = leftIntercept.x; intercept.y = leftIntercept.y;
			} else if (slightLeft != -1) {
				intercept.x = slightLeftIntercept.x; intercept.y = slightLeftIntercept.y;
				left = slightLeft;
			} else {
				left = -1;
			}
			
			if (slightRightDistance > forwardDistance && forward != -1) {
				intercept.x = forwardIntercept.x; intercept.y = forwardIntercept.y;
				slightRightDistance = forwardDistance;
				left = forward;
			}
			
			// If right is nearer than the running best, right keeps its own ID; otherwise the held
			// choice moves into right for the lookup.
			if (slightRightDistance > rightDistance && right != -1) {
				intercept.x = rightIntercept.x; intercept.y = rightIntercept.y;
			} else {
				right = left;
			}
		} else if (direction.toLowerCase().equals("right")) {
			// A found right needs no copy, since right already holds the ID.
			if (right != -1) {
				intercept.x = rightIntercept.x; intercept.y = rightIntercept.y;
			} else if (slightRight != -1) {
				intercept.x = slightRightIntercept.x; intercept.y = slightRightIntercept.y;
				right = slightRight;
			} else if (forward != -1) {
				intercept.x = forwardIntercept.x; intercept.y = forwardIntercept.y;
				right = forward;
			} else if (back != -1) {
				intercept.x = backIntercept.x; intercept.y = backIntercept.y;
				right = back;
			} else if (left != -1) {
				intercept.x = leftIntercept.x; intercept.y = leftIntercept.y;
				right = left;
			} else if (slightLeft != -1) {
				intercept.x = slightLeftIntercept.x; intercept.y = slightLeftIntercept.y;
				right = slightLeft;
			} else {
				right = -1;
			}
			
			// Forward, then slight right, override only when strictly nearer; an unset
			// rightDistance of -1 fails both tests.
			if (rightDistance > forwardDistance && forward != -1) {
				intercept.x = forwardIntercept.x; intercept.y = forwardIntercept.y;
				rightDistance = forwardDistance;
				right = forward;
			}
			
			if (rightDistance > slightRightDistance && slightRight != -1) {
				intercept.x = slightRightIntercept.x; intercept.y = slightRightIntercept.y;
				right = slightRight;
			}
		} else if (direction.toLowerCase().equals("back")) {
			// The back choice is written first, but the chain below replaces it with any other
			// direction that was found.
			if (back != -1) {
				intercept.x = backIntercept.x; intercept.y = backIntercept.y;
			} else {
				back = -1;
			}
			
			// Order here is slight left, slight right, left, right, forward; the back landmark
			// survives only when none of them was found.
			if (slightLeft != -1) {
				intercept.x = slightLeftIntercept.x; intercept.y = slightLeftIntercept.y;
				back = slightLeft;
			} else if (slightRight != -1) {
				intercept.x = slightRightIntercept.x; intercept.y = slightRightIntercept.y;
				back = slightRight;
			} else if (left != -1) {
				intercept.x = leftIntercept.x; intercept.y = leftIntercept.y;
				back = left;
			} else if (right != -1) {
				intercept.x = rightIntercept.x; intercept.y = rightIntercept.y;
				back = right;
			} else if (forward != -1) {
				intercept.x = forwardIntercept.x; intercept.y = forwardIntercept.y;
				back = forward;
			}
			
			// These two tests compare against forwardDistance; when slight left is nearer,
			// forwardDistance is lowered to its distance before slight right is tested.
			if (forwardDistance > slightLeftDistance && slightLeft != -1) {
				intercept.x = slightLeftIntercept.x; intercept.y = slightLeftIntercept.y;
				forwardDistance = slightLeftDistance;
				back = slightLeft;
			}
			
			if (forwardDistance > slightRightDistance && slightRight != -1) {
				intercept.x = slightRightIntercept.x; intercept.y = slightRightIntercept.y;
				back = slightRight;
			}
			
			// The left and right tests compare against backDistance; a nearer visible left or
			// right keeps its own ID in its slot, otherwise the current choice is passed along
			// into right.
			if (backDistance > leftDistance && left != -1) {
				intercept.x = leftIntercept.x; intercept.y = leftIntercept.y;
			} else {
				left = back;
			}
			
			if (backDistance > rightDistance && right != -1) {
				intercept.x = rightIntercept.x; intercept.y = rightIntercept.y;
			} else {
				right = left;
			}
		} else {
			// An unrecognised direction selects nothing, so the method returns null.
			right = -1;
		}
		
		// Linear search; with duplicate ids the first in list order is returned.
		if (right != -1) {
			for (int i = 0; i < destinations.size(); i++) {
				if (destinations.get(i).id == right) {
					return destinations.get(i);
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Returns false as soon as any edge of a counted shape crosses the segment from startPoint to
	 * endPoint, and true when none does, including for an empty list.
	 */
	public boolean lineOfSight(int startID, Point startPoint, int endID, Point endPoint, List<UnitLabel> forCanvas) {
		for (int i = 0; i < forCanvas.size(); i++) {
			UnitLabel flatShape = forCanvas.get(i);
			if (flatShape == null) {
				continue;
			}
            
			int[] destinationIDs = flatShape.getDestinationIDs();
			
            // Corners are copied into new points with z set to 0, so the segment tests work on
            // fresh 2D points rather than the helper's array.
            Point[] array = hlp.arrayOfRotatedPoints(flatShape);
			Point point1 = new Point(array[0].x, array[0].y, 0);
			Point point2 = new Point(array[1].x, array[1].y, 0);
			Point point3 = new Point(array[2].x, array[2].y, 0);
			Point point4 = new Point(array[3].x, array[3].y, 0);
			
			// shapes belonging to the start destination never block the view
			boolean validStart = true;
			// Every ID of the shape is checked, not only the first, so any shape that lists
			// startID is ignored.
			if (destinationIDs != null) {
				for (int j = 0; j < destinationIDs.length; j++) {
					if (destinationIDs[j] == startID) {
						validStart = false;
						break;
					}
				}
			}
			
			// && binds tighter than ||, so a shape with IDs is counted wherever startPoint lies,
			// while a shape with no IDs counts only when startPoint is outside it; a viewer
			// standing inside an unlabelled shape can see out of it.
			if (validStart && (destinationIDs != null && destinationIDs.length != 0 || !hlp.isPointInsideRotatedRect(startPoint, point1, point2, point3, point4))) {
				// Edges are tested in ring order 1-2, 2-3, 3-4, 4-1, and the first crossing ends
				// the whole check.
				if (hlp.doLineSegmentsIntersect(startPoint, endPoint, point1, point2)) {
					return false;
				} else if (hlp.doLineSegmentsIntersect(startPoint, endPoint, point2, point3)) {
					return false;
				} else if (hlp.doLineSegmentsIntersect(startPoint, endPoint, point3, point4)) {
					return false;
				} else if (hlp.doLineSegmentsIntersect(startPoint, endPoint, point4, point1)) {
					return false;
				}
			}
		}
		
		// Reached only when no counted shape's edge crosses the segment.
		return true;
	}
}
