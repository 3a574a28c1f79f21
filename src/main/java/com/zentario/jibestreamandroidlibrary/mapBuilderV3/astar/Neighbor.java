/*
 * Caches one reachable waypoint for a node, together with the edge used and the precomputed
 * traversal cost, so a search can read it without recomputing.
 */
package com.zentario.jibestreamandroidlibrary.mapBuilderV3.astar;

import com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects.Waypoint;

public class Neighbor {
    public int id;
    public float cost;
    public int acc;
    public int edgeId;
    public int edgeTypeId;
    public float distance;
    public double x;
    public double y;
    public float z;

    public Neighbor(Waypoint wp, ASEdge e,  float cost, float distance, float z) {
        this.id = wp.id;
        this.cost = cost;
        this.acc = e.acc;

        this.edgeId = e.id;
        this.edgeTypeId = e.type;
        this.distance = distance;

        this.x = wp.x;
        this.y = wp.y;
        // z comes from the caller rather than the waypoint; ASGrid passes the scaled floor height.
        this.z = z;
    }
}
