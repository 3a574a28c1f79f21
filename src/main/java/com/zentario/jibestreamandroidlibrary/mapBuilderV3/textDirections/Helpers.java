package com.zentario.jibestreamandroidlibrary.mapBuilderV3.textDirections;

import com.zentario.jibestreamandroidlibrary.elements.UnitLabel;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.astar.ASNode;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.astar.PathPerFloor;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.astar.Point;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects.Path;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects.Waypoint;

import java.util.ArrayList;
import java.util.List;

public class Helpers {

	/*/////////////////////////////////////////////////////////////////
	////// POINT IN RECTANGLE CHECK //////////////////////////////////
	/////////////////////////////////////////////////////////////////
	 *//////////////// Check to see if a point is inside a rotated rectangle ///////////
    public Boolean isPointInsideRotatedRect(Point P, Point A, Point B, Point C, Point D) {
	    return
	        !(triangleArea(A,B,P) > 0.0)
	        && !(triangleArea(B,C,P) > 0.0)
	        && !(triangleArea(C,D,P) > 0.0)
	        && !(triangleArea(D,A,P) > 0.0);
    }
    
    /**
     * Returns twice the signed area with the sign flipped: (0,0),(1,0),(0,1) gives -1.
     */
    public double triangleArea(Point A, Point B, Point C) { return (
    	(C.x * B.y - B.x * C.y) - 
    	(C.x * A.y - A.x * C.y) +
    	(B.x * A.y - A.x * B.y)
    	);
    }

	/*/////////////////////////////////////////////////////////////////////////////////////
	////// SEE IF TWO LINE SEGMENTS INTERSECT
	/////////////////////////////////////////////////////////////////////////////////////
	 *////////////////////////////////////////////////////////////////////////////////////
	// Returns true if segment p1-p2 and segment p3-p4 intersect.
	public Boolean doLineSegmentsIntersect(Point p1, Point p2, Point p3, Point p4)
	{
		double s1_x, s1_y, s2_x, s2_y;
		s1_x = p2.x - p1.x;     s1_y = p2.y - p1.y;
		s2_x = p4.x - p3.x;     s2_y = p4.y - p3.y;

		// Zero for parallel lines, including collinear overlapping segments, so those never count
		// as intersecting.
		double denominator = -s2_x * s1_y + s1_x * s2_y;
		if (denominator == 0)
		{
			// Parallel or degenerate segments
			return false;
		}

		double s, t;
		s = (-s1_y * (p1.x - p3.x) + s1_x * (p1.y - p3.y)) / denominator;
		t = ( s2_x * (p1.y - p3.y) - s2_y * (p1.x - p3.x)) / denominator;

		// Bounds are inclusive, so segments that only touch at an endpoint count as intersecting.
		if (!(s < 0) && !(s > 1) && !(t < 0) && !(t > 1))
		{
			// Collision detected
			return true;
		}
		else
		{
			return false; // No collision
		}
	}

	 
	 public Point[] arrayOfRotatedPoints(UnitLabel myRect) 
	 {
		return(myRect.lBox);
	 }
	 
    
    // Rotates point p around center c by angle a (radians)
    public Point rotatePoint(Point p, Point c, double a)
  	{	
  		// Positive a turns from +x towards +y: p(1,0) around (0,0) by PI/2 gives about (0,1). The
  		// result's z is always 0.
  		double x = p.x - c.x;
  		double y = p.y - c.y;
  		double xnew = x * Math.cos(a) - y * Math.sin(a);
  		double ynew = x * Math.sin(a) + y * Math.cos(a);
  		x = c.x + xnew;	
  		y = c.y + ynew;
  		return(new Point(x, y, 0));
	}

	/*//////////////////////////////////////////////////////////////// 
	////// POINT TO LINE DISTANCE
	/////////////////////////////////////////////////////////////////
	 *////////////////////////////////////////////////////////////////
	public double distanceToLine(Point xy, Point p1, Point p2, Point thePointOfIntersect)
		{
			return(Math.sqrt(distToSegmentSquared(xy, p1, p2, thePointOfIntersect)));	
			
		}

	public double distToSegmentSquared(Point xy, Point p1, Point p2, Point pointOfIntersect)
	{
		double l2 = dist2(p1, p2);
		double distFromPoint1;
	   	if (l2 == 0) 
		{	
			// p1 == p2
			pointOfIntersect.x = p2.x;
			pointOfIntersect.y = p2.y;
			distFromPoint1 = (dist2(xy, p2));
		}
		else
		{
			// t is 0 at p1 and 1 at p2 and is clamped to the endpoints below. Example: p1(0,0),
			// p2(10,0), xy(4,3) gives t=0.4, closest point (4,0), result 9 (squared).
			double t = ((xy.x - p1.x) * (p2.x - p1.x) + (xy.y - p1.y) * (p2.y - p1.y)) / l2;
			if(t < 0)
			{
   				pointOfIntersect.x = p1.x;
   				pointOfIntersect.y = p1.y;
				distFromPoint1 = (dist2(xy, p1)); // p1 is CLOSEST
			}
			else
			{	
				if(t > 1)
			    {
					// p2 is CLOSEST				
					pointOfIntersect.x = p2.x;
					pointOfIntersect.y = p2.y;
			    	distFromPoint1 = (dist2(xy, p2));
			    }  
			   	else
				{
					pointOfIntersect.x = p1.x + t * (p2.x - p1.x);
					pointOfIntersect.y = p1.y + t * (p2.y - p1.y);
					distFromPoint1 = dist2(xy, pointOfIntersect );
				}
			} // if else	
		} // if else	
		return(distFromPoint1);
	} // function

	public double dist2(Point P1, Point P2)
	{	
		return (Math.pow((P1.x - P2.x), 2) + Math.pow((P1.y - P2.y), 2));
	}

	public double sqr(double x)
	{ 
		return (x * x);
	}

	/*//////////////////////////////////////////////////////////////// 
	////// POINT TO LINE BEARING
	/////////////////////////////////////////////////////////////////
	 */
	public double pointPairToBearingDegrees(Point startingGPSPoint, Point endingGPSPoint)
	{
		// Degrees in (0, 360], counterclockwise from +x with y growing downward. dx=0,dy=-1 gives
		// 90, dx=-1,dy=0 gives 180, and dx=1,dy=0 gives 360 rather than 0.
		Point startingPoint = new Point((endingGPSPoint.x - startingGPSPoint.x), (endingGPSPoint.y - startingGPSPoint.y), 0 );
		double bearing = 0;
		if(startingPoint.y < 0)
		{
			bearing = Math.atan2((-1 * startingPoint.y), startingPoint.x);
		}
		else
		{
			bearing = Math.PI + Math.atan2(startingPoint.y, (-1 * startingPoint.x));
		}
		bearing *= (180.00/Math.PI); // double back to Degrees
		return(bearing);
	}


	/*//////////////////////////////////////////////////////////////// 
	////// POINT ON LINE USING DISTANCE FROM START POINT
	/////////////////////////////////////////////////////////////////
	 *////////////////////////////////////////////////////////////////
	public Point pointOnLineUsingDistanceFromStart(Point p1, Point p2, double x)
	{ // x is the distance from p1 along the line towards p2
	    double deltaX = p2.x - p1.x;
	    double deltaY = p2.y - p1.y;
	    // x may be negative or past p2. If p1 equals p2, atan2(0,0) is 0, so the point moves along
	    // +x.
	    double theta = Math.atan2(deltaY, deltaX);
	    double tempX = p1.x + x * Math.cos(theta);
	    double tempY = p1.y + x * Math.sin(theta);
		return(new Point(tempX, tempY, 0));
	}
	
	public double distanceBetween(Point xy, Point yx) 
	{
	double deltaX = yx.x - xy.x;
	double deltaY = yx.y - xy.y;
	return (Math.sqrt(deltaX * deltaX + deltaY * deltaY));
	}

	public boolean stringContainsString(String str, String con)
	{
		return str.contains(con);
	}

	// Returns -1 when no scale is set
	public double convertMetersToPixels(float meters, float xyscale)
	{
		// Example: 2 meters at xyscale 4 gives 500, and convertPixelsToMeters(500, 4) gives 2
		// back.
		return xyscale == 0 ? -1 : meters * 1000.0 / xyscale;
	}

	// Returns -1 when no scale is set
	public double convertPixelsToMeters(float pixels, float xyscale)
	{
		return xyscale == 0 ? -1 : pixels * xyscale / 1000.0F;
	}
	
	/*//////////////////////////////////////////////////////////////// 
	////// RETURN DIRECTION TO POINT
	/////////////////////////////////////////////////////////////////
	 *////////////////////////////////////////////////////////////////
	public String returnDirectionToPoint(Point prev, Point curr, double prevHeading)
	{
		double calFlip = pointPairToBearingDegrees(prev, curr);
		// Normalized to [-180, 180], where positive means a right turn. Example: heading 90 and
		// bearing 360 give -270, which normalizes to 90, "Right".
		double userPointAngle = prevHeading - calFlip;
		while (userPointAngle < -180)		    	
			userPointAngle += 360;	    	
		while (userPointAngle > 180) 
			userPointAngle -= 360;
		return(directionFromAngle(userPointAngle, null));
	}
	
	/**
	 * The void return type makes this an ordinary method, so new Helpers() does not run it.
	 */
	public void Helpers() 
	{

	}
	
	/*//////////////////////////////////////////////////////////////// 
	///// stringWithFormat (simulates swift function) 
	/////////////////////////////////////////////////////////////////
	 *////////////////////////////////////////////////////////////////
	public String stringWithFormat(List<String> stringsToJoinWithPercent) 
	{
		// The first entry is split on '%'; each following entry is appended after the matching part.
		String newString = "";
		// Example: ["Turn % at %", "left", "door"] gives "Turn left at door", and ["% % times",
		// "left", "2"] gives "left 2 times". An empty list throws on get(0), and more values than
		// parts throws ArrayIndexOutOfBoundsException.
		String[] parts = stringsToJoinWithPercent.get(0).split("%");
		for(int c = 1; c < stringsToJoinWithPercent.size(); c++)
		{
			newString += parts[c-1];	
			newString += stringsToJoinWithPercent.get(c);
		}
		if (parts.length >= stringsToJoinWithPercent.size()) {
			newString += parts[stringsToJoinWithPercent.size() - 1];
		}
		
		return(newString);
	} // stringWithFormat

	

	/*//////////////////////////////////////////////////////////////// 
	// directionFromAngle
	/////////////////////////////////////////////////////////////////
	 *////////////////////////////////////////////////////////////////
	public String directionFromAngle(Double angle, Object turnConstants)
	{

		String direction = "";

		double leftMostForwardAngle = -25.00;
		double rightMostForwardAngle = 25.00;

		double leftMostRightAngle = 45.00;
		double rightMostRightAngle = 135.00;

		double leftMostBackAngle = -180.00;
		double rightMostBackAngle = 180.00;

		double leftMostLeftAngle = -135;
		double rightMostLeftAngle = -45.00;

		// Ranges share their edges and the first match wins: 25 is Forward, 45 Slight Right, -45
		// Slight Left, -135 Left. NaN or angles outside [-180, 180] give an empty string.
		if(leftMostForwardAngle <= angle && angle <=  rightMostForwardAngle)
		{ 
			direction =  "Forward";
		} 
		else
		if(rightMostForwardAngle <= angle && angle <=  leftMostRightAngle)
		{ 
			direction =  "Slight Right";
		} 
		else
		if(leftMostRightAngle <= angle && angle <=  rightMostRightAngle) 
		{ 
			direction =  "Right";
		} 
		else 
		if(rightMostLeftAngle <= angle && angle <= leftMostForwardAngle) 
		{ 
			direction =  "Slight Left";
		} 
		else 
		if(leftMostLeftAngle <= angle && angle <= rightMostLeftAngle)
		{ 
			direction =  "Left";
		} else 
		if((leftMostBackAngle <= angle && angle <= leftMostLeftAngle) || (rightMostRightAngle <= angle && angle <= rightMostBackAngle))
		{ 
			direction = "Back";
		} 
		return(direction);
	}

	 public String landmarkDirectionFromDeltaAngle(Double angle, Object turnConstants)
	 {
		return "";
	}

	/*
	 Snapping to the path
	 1) When to snap to the nearest path
	 2) Only snap to the nearest path if the user is less than [MAX_SNAPPING_DISTANCE] away
	 3) Snap to the closest waypoint with that [MAX_SNAPPING DISTANCE] IF available. 
	 Else, snap to the closest point on the measurable line 
	 we should pass in max map dimension (so that starting point is the biggest number)
	 */
	public Point correctPathUsingWayfindPath(PathPerFloor setOfPoints, Point currentPoint, float noFurtherThan) 
	{
		// With fewer than two path points no segment is checked, so (0,0) is returned unless the
		// distance limit below replaces it.
		Point safeFallbackPoint = new Point(0, 0, 0);
		double currNearestDistance = -1;
		Point nearestPoint = safeFallbackPoint;

		// For each point on the line segment, determine which is closest, and return the closest point.
		for ( int i = 0; i < setOfPoints.points.length - 1; i++) 
		{
			ASNode node1 = setOfPoints.points[i];
			Point p1 = new Point(node1.x, node1.y, 0);
			ASNode node2 = setOfPoints.points[i + 1];
			Point p2 = new Point (node2.x, node2.y, 0);

			Point pointOfIntersect = new Point(0, 0, 0);
			double possiblyNearest = distanceToLine(currentPoint, p1, p2, pointOfIntersect);

			// Set the nearest point based on distance from the current point
			if(currNearestDistance == -1 || possiblyNearest < currNearestDistance)
			{
				currNearestDistance = possiblyNearest;
				nearestPoint = pointOfIntersect;
			}

		}
		// If too far away from nearest waypoint, return current point (no correct)
		if(0 < noFurtherThan)
		{
			// A limit of 0 or less disables this check. When it applies, the currentPoint object
			// itself is returned. A distance exactly equal to the limit still snaps.
			if(noFurtherThan < Math.sqrt(sqr(nearestPoint.x - currentPoint.x)+sqr(nearestPoint.y - currentPoint.y))) 
				nearestPoint = currentPoint; 
		}

		return(nearestPoint);
	}
	
	/*
	Confirm if we should correct to reroute path
	Finds the nearest point on the path; no reroute is needed if it is within maxDistanceThreshold
	*/
	
	public boolean shouldCorrectToRerouteWayfindPath(PathPerFloor setOfPoints, Point currentPoint, float maxDistanceThreshold, float max_map_width)
	{
		// A threshold of 0 or less always reports a reroute.
		boolean isReroute = true;
		/* Reroute is false if the distance between the nearest point on the line segment and the
		 original point is less than or equal to maxDistanceThreshold */
		if(0 < maxDistanceThreshold)
		{
			// max_map_width is the snap limit, so the nearest point is kept unless it lies farther
			// than the map width. If currentPoint comes back instead, the distance is 0 and no
			// reroute is reported.
			Point nearestPointOnLineSegment = correctPathUsingWayfindPath(setOfPoints, currentPoint, max_map_width);
			float deltaX = (float)(nearestPointOnLineSegment.x - currentPoint.x);
			float deltaY = (float)(nearestPointOnLineSegment.y - currentPoint.y);
			float distance = (float)Math.sqrt(deltaY * deltaY + deltaX * deltaX);
			if(!(maxDistanceThreshold < distance))
				isReroute = false;
		}
		return(isReroute);
	}
	 
	/*
	 Snapping to the path
	 1) When to snap to the nearest path
	 2) Only snap to the nearest path if the user is less than [MAX_SNAPPING_DISTANCE] away
	 3) Snap to the closest waypoint with that [MAX_SNAPPING DISTANCE] IF available. 
	 Else, snap to the closest point on the measurable line 
	 we should pass in max map dimension (so that starting point is the biggest number)
	 */
	 public Point correctPointUsingPaths(Path[] setOfPaths, Waypoint[] wayfindingWaypoints, int currentFloor, Point currentPoint, float noFurtherThan) 
	 {
		double currNearestDistance = -1;
		Point safeFallbackPoint = new Point(0, 0, 0);
		Point nearestPoint = safeFallbackPoint;

		 // Each id in a path is looked up in wayfindingWaypoints. Ids with no match, duplicate
		 // matches, or another floor are dropped, and only paths left with exactly two waypoints
		 // become segments.
		 int totalWaypoints = wayfindingWaypoints.length;
		 for(Path pathToCheck : setOfPaths) // for each path
		 {
			 ArrayList<Waypoint> waypointsToWhichPathIsAlignedArray = new ArrayList<Waypoint>();
			 for(int lookForThisWp : pathToCheck.waypoints) 
			 {
				 ArrayList<Waypoint> waypointsToWhichPathIsAligned = new ArrayList<Waypoint>();
				 for(int otherwpNumber = 0; otherwpNumber < totalWaypoints; otherwpNumber++)
				 {
					 Waypoint otherwp = wayfindingWaypoints[otherwpNumber];
					 if(lookForThisWp == otherwp.id)
					 {
						 waypointsToWhichPathIsAligned.add(otherwp);
					 }

				 }	
				 // Only uniquely matched waypoints on the current floor are used
				 if(waypointsToWhichPathIsAligned.size() == 1) 
				 {
					 if(waypointsToWhichPathIsAligned.get(0).mapId == currentFloor)
					 {
						 waypointsToWhichPathIsAlignedArray.add(waypointsToWhichPathIsAligned.get(0));
					 }
				 }
			 }
			 if(waypointsToWhichPathIsAlignedArray.size() == 2)
			 {
				 Waypoint tempWp = waypointsToWhichPathIsAlignedArray.get(0);
				 Point p1 = new Point(tempWp.x, tempWp.y, 0);
				 tempWp = waypointsToWhichPathIsAlignedArray.get(waypointsToWhichPathIsAlignedArray.size()-1);
				 Point p2 = new Point(tempWp.x, tempWp.y, 0);

				 Point pointOfIntersect = new Point(0, 0, 0);
				 double possiblyNearest = distanceToLine(currentPoint, p1, p2, pointOfIntersect);
				 // Set the nearest point based on distance from the current point
				 if(currNearestDistance == -1 || possiblyNearest < currNearestDistance)
				 {
					currNearestDistance = possiblyNearest;
					nearestPoint = pointOfIntersect;
				} // If nearestdistance
			} //  if alignedToPath 
		 } // for each path
		 
		// If too far away from nearest waypoint, return current point
		if(0 < noFurtherThan)
		{
			// A limit of 0 or less disables this check. If no path qualified, (0,0) is returned
			// unless this replaces it.
			if(noFurtherThan < Math.sqrt(sqr(nearestPoint.x - currentPoint.x)+sqr(nearestPoint.y - currentPoint.y))) 
			{ 
				nearestPoint = currentPoint;
			}
		}
		return(nearestPoint);
	 }
	
}
