/*
 * Carries one text-direction step: its waypoints, direction and angles, landmark, output text,
 * distances and type, plus lists into which neighbouring steps can be folded.
 */
package com.zentario.jibestreamandroidlibrary.mapBuilderV3.textDirections;

import com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects.Destination;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects.Waypoint;

import java.util.ArrayList;

public class TDInstruction{

	public String direction;
	public Destination destination;
	public Destination landmarkDestination;
	public int floor;
	public String floorName;
	public Waypoint wp;
	public Waypoint nextWp;
	public Waypoint landmarkWP;
	public String output;
	public double angleToNext;
	public double angleToLandmark;
	public String directionToLandmark;
	public float distanceFromStartPixels;
	public float distanceToNextPixels;
	public float distanceFromStartMeters;
	public float distanceToNextMeters;
	/**
	 * Bearing of the previous step, or this step's own bearing when it is the first step.
	 */
	public double angleToNextOfPreviousDirection;
	public ArrayList<TDInstruction> foldedPointsFront;
	public ArrayList<TDInstruction> foldedPointsBack;
	public String moverType;
	public String type;
	public ArrayList<TDConsecutive> secondaryDirections;

	/**
	 * Creates the front list on first use, so it stays null until a step is folded in.
	 */
	public void foldInFront(TDInstruction thisPoint){

		if (this.foldedPointsFront == null) {

			this.foldedPointsFront = new ArrayList<TDInstruction>();
		}
		
		this.foldedPointsFront.add(thisPoint);
	}

	public void foldToBack(TDInstruction thisPoint){
		
		if (this.foldedPointsBack == null) {
			
			this.foldedPointsBack = new ArrayList<TDInstruction>();
		}
		
		this.foldedPointsBack.add(thisPoint);
	}
	
}
