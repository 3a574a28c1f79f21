/*
 * Holds a label box's raw int data, its frame points, its rotated points and its unit id.
 */
package com.zentario.jibestreamandroidlibrary.mapBuilderV3.textDirections;

import com.zentario.jibestreamandroidlibrary.mapBuilderV3.astar.Point;

import java.util.List;

public class ParsedLBox{

	public int[] dataLBox;
	
	public List<Point> lBoxFrame;
	public List<Point> rotatedPoints;
	
	public int unitId;

}
