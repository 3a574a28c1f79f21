/*
 * Plain holder for a run of ASNode points on one map with its cost, path type and sequence number.
 */
package com.zentario.jibestreamandroidlibrary.mapBuilderV3.astar;

import com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects.PathType;

public class PathPerFloor {
    public ASNode[] points;
    public float cost;
    public int mapId;
    public PathType pathType;
    public int seq;
}
