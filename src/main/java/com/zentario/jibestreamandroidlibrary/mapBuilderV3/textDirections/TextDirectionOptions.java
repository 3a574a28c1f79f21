/*
 * Bundles the floor-by-floor path with the filter switch and the U-turn and forward-joining
 * distances read by makeProcessedTextDirections.
 */
package com.zentario.jibestreamandroidlibrary.mapBuilderV3.textDirections;

import com.zentario.jibestreamandroidlibrary.main.M;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.astar.PathPerFloor;

public class TextDirectionOptions
{
	public boolean filter;
	public double uTurnMeters;
	public int joinForwardInstructionWithinMeters;
	public PathPerFloor[] pointArray;
	public M model;
	
	public TextDirectionOptions()
	{}
}
