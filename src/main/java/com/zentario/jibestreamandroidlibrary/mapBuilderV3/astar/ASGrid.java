package com.zentario.jibestreamandroidlibrary.mapBuilderV3.astar;

import com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects.MapFull;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects.Path;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects.PathType;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects.Waypoint;

import java.util.ArrayList;
import java.util.List;

/**
 * A wrapper for a graph which is composed of ASNode that can be traversed during the A* search
 */
public class ASGrid {
    /**
     * Turns a map's floorSequence into a z height, so floor 3 sits at z 300. That height then
     * feeds both distance and cost.
     */
    public final float verticalScale = 100f;
    public List<ASNode> nodes;
    public List<ASEdge> edges;
    public Waypoint[] waypoints;
    public Path[] paths;
    public PathType[] pathTypes;
    public MapFull[] mapFulls;

    /**
     * @param waypoints is an array of Waypoint[] objects representing nodes on a graph
     * @param paths is an array of Path[] objects representing edges connecting nodes on a graph "waypoints" array
     *
     */
    public ASGrid(Waypoint[] waypoints, Path[] paths, PathType[] pathTypes, MapFull[] mapFulls) {
        this.waypoints = waypoints;
        this.paths = paths;
        this.pathTypes = pathTypes;
        this.mapFulls = mapFulls;

        // The graph is built eagerly from the arrays as they are now. waypoints, paths, pathTypes
        // and mapFulls must all be non-null, since getFloorHeight iterates mapFulls without a
        // check.
        buildGraph();
    }


    /**
     * Build the graph structure which consists of a list of ASNode objects where
     * each ASNode object has an array of ASEdge objects connecting to other ASNode objects (neighboring nodes)
     */
    private void buildGraph() {

        this.nodes = new ArrayList<>();
        this.edges = new ArrayList<>();

        // Each waypoint becomes exactly one node. Edges and neighbours are found by scanning all
        // paths and waypoints per waypoint.
        for (int i = 0; i < waypoints.length; i++) {
            int id = waypoints[i].id;
            ASEdge[] edges = getEdgesForWaypoint(id);
            Neighbor[] neighbors = getNeighbors(id, edges);

            ASNode n = new ASNode(
                    waypoints[i].id,
                    waypoints[i].x,
                    waypoints[i].y,
                    getFloorHeight(waypoints[i].mapId),
                    waypoints[i].decisionPoint,
                    waypoints[i].mapId,
                    edges,
                    neighbors);

            this.nodes.add(n);
        }

    }

    /**
     * Get all the path objects from "paths" array that are connected to the waypoint with the matching "waypointId"
     *
     * @param waypointId is an integer value representing the ID of the required waypoint.
     * @return an array of Path[] objects for the given "waypointId"
     */
    private Path[] getPathsForWaypoint(int waypointId) {
        List<Path> connectedPaths = new ArrayList<>();

        for (int i = 0; i < this.paths.length; i++) {
            Path p = this.paths[i];
            for (int j = 0; j < p.waypoints.length; j++) {
                // A path that lists the same waypoint id twice is added twice, which yields
                // duplicate edges.
                if (p.waypoints[j] == waypointId) {
                    connectedPaths.add(p);
                }
            }
        }

        return connectedPaths.toArray(new Path[connectedPaths.size()]);
    }

    /**
     * Find and return a waypoint with the matching "id"
     *
     * @param id is an integer value representing the ID of the required waypoint.
     * @return the first occurrence of a match for the given "id"
     */
    private Waypoint getWaypointById(int id) {
        // Returns null when no waypoint has the id. getNeighbors dereferences the result, so every
        // id a path references must exist in waypoints.
        Waypoint matchingWaypoint = null;

        for (int i = 0; i < waypoints.length; i++) {
            if (waypoints[i].id == id) {
                matchingWaypoint = waypoints[i];
                break;
            }
        }

        return matchingWaypoint;
    }

    /**
     * Compile an array of ASEdge[] objects for given "waypointId"
     * @param waypointId is an integer value representing the ID of the required waypoint
     * @return an array of ASEdge[] objects for the given "waypointId"
     */
    private ASEdge[] getEdgesForWaypoint(int waypointId) {
        Path[] connectedPaths = getPathsForWaypoint(waypointId);
        List<ASEdge> connectedEdges = new ArrayList<>();

        for (int i = 0; i < connectedPaths.length; i++) {
            // paths with status 0 are skipped
            if (connectedPaths[i].status != 0) {
                // An unknown type id gives null, and the next line dereferences it. Every path
                // with non-zero status needs its type in pathTypes.
                PathType edgeType = getPathTypeById(connectedPaths[i].type);
                ASEdge e = new ASEdge(connectedPaths[i].id, connectedPaths[i].waypoints, connectedPaths[i].type, edgeType.weight, edgeType.accessibility, edgeType.speed, connectedPaths[i].direction);
                connectedEdges.add(e);
            }
        }

        return connectedEdges.toArray(new ASEdge[connectedEdges.size()]);
    }


    /**
     * Builds one Neighbor for every other waypoint on each connected edge. The cost combines 3D
     * distance, path type weight, map preference, and the floor change divided by speed. Ends an
     * edge may not travel to, because of its direction, are left out.
     */
    private Neighbor[] getNeighbors(int waypointId, ASEdge[] connectedEdges) {
        List<Neighbor> neighbors = new ArrayList<>();

        Waypoint currWP = getWaypointById(waypointId);
        Point currPoint = new Point(currWP.x, currWP.y, getFloorHeight(currWP.mapId));
        double straightLineDist;

        for (int i = 0; i < connectedEdges.length; i++) {
            ASEdge currentEdge = connectedEdges[i];

            for (int j = 0; j < currentEdge.nodes.length; j++) {
                if (currentEdge.nodes[j] != waypointId) {
                    // currWP now refers to the neighbour. currPoint still holds the starting
                    // waypoint's position.
                    currWP = getWaypointById(currentEdge.nodes[j]);

                    Point neighPoint = new Point(currWP.x, currWP.y, getFloorHeight(currWP.mapId));
                    straightLineDist = distance3D(neighPoint, currPoint);

                    float totalCost;
                    float mapCostFactor = 1;

                    // direction 1 only allows going up, direction 2 only going down
                    if (currPoint.z == neighPoint.z) {
                        // Map preference only applies when both ends are at the same height. Edges
                        // that change floor keep a factor of 1.
                        mapCostFactor = getMapCostFactor(currWP.mapId);
                    } else if (currentEdge.direction != 0) {
                        if (currentEdge.direction == 1) {
                            if (currPoint.z > neighPoint.z) {
                                // continue skips only this end of the edge, not the whole edge.
                                continue;
                            }
                        } else if (currentEdge.direction == 2) {
                            if (currPoint.z < neighPoint.z) {
                                continue;
                            }
                        }
                    }

                    //simple floor travel speed based cost
                    if (currentEdge.speed == 1) {
                        // With speed 1 the full height change multiplies the cost. Example: weight
                        // 1, a point 100 units straight above, factor 1 gives 1 × 100 × 1 × (1 +
                        // 100) = 10100. On one floor with weight 1.5 and distance 10, the cost is
                        // 15.
                        totalCost = (float) (currentEdge.cost * straightLineDist * mapCostFactor * (1 + (Math.abs(neighPoint.z - currPoint.z))));
                    } else {
                        // A higher speed shrinks the vertical penalty. With the same 100 units up
                        // and speed 4 the cost is 1 × 100 × (1 + 25) = 2600.
                        totalCost = (float) (currentEdge.cost * straightLineDist * mapCostFactor * (1 + (Math.abs(neighPoint.z - currPoint.z) / currentEdge.speed)));
                    }

                    // z is the scaled floor height, not a coordinate stored on the waypoint.
                    Neighbor neighbor = new Neighbor(currWP, currentEdge, totalCost, (float) straightLineDist, (float) neighPoint.z);
                    neighbors.add(neighbor);
                }
            }
        }

        return neighbors.toArray(new Neighbor[neighbors.size()]);
    }


    /**
     * Maps a map's preference to a multiplier. 0 gives 1, 1 gives 0.5 and -2 gives 3. The first map
     * with the id wins, and an unknown id or null mapFulls gives 1.
     */
    private float getMapCostFactor(int mapId) {
        float costFactor = 1;

        if (mapFulls != null) {
            for (int i = 0; i < mapFulls.length; i++) {
                if (mapFulls[i].map.mapId == mapId) {
                    if (mapFulls[i].map.preference == 0) {
                        costFactor = 1;
                        break;
                    } else if (mapFulls[i].map.preference > 0) {
                        costFactor = 1f / (mapFulls[i].map.preference + 1);
                        break;
                    } else if (mapFulls[i].map.preference < 0) {
                        costFactor = 1 * ((Math.abs(mapFulls[i].map.preference)+1));
                        break;
                    }
                }
            }
        }

        return costFactor;
    }


    /**
     * The first matching map decides. An unknown mapId gives 0, the same height as floorSequence
     * 0.
     */
    private float getFloorHeight(int mapId) {
        float zValue = 0f;

        for (int i = 0; i < mapFulls.length; i++) {
            if (mapFulls[i].map.mapId == mapId) {
                if (verticalScale != 0) {
                    zValue = mapFulls[i].map.floorSequence * verticalScale;
                } else {
                    zValue = mapFulls[i].map.floorSequence;
                }
                break;
            }
        }

        return zValue;
    }

    /**
     * Find and return the straight line distance between two points
     *
     * @param node     is a point
     * @param neighbor is another point
     * @return the 3D distance between the two points
     */
    double distance3D(Point node, Point neighbor) {
        double xDistance = neighbor.x - node.x;
        double yDistance = neighbor.y - node.y;
        double zDistance = neighbor.z - node.z;

        // Plain Euclidean distance. Since z is already scaled, one floor step alone adds 100.
        return Math.sqrt(Math.pow(xDistance, 2) + Math.pow(yDistance, 2) + Math.pow(zDistance, 2));
    }

    /**
     * Clears per-search state on every node so the same grid can be searched again without
     * rebuilding. Call it between searches.
     */
    public void reset() {
        for (int i = 0; i < this.nodes.size(); i++) {
            this.nodes.get(i).reset();
        }
    }

    /**
     * Get a node with the matching "id" in the grid structure
     *
     * @param id is the unique value that identifies the node to return
     * @return a matching node from the grid
     */
    public ASNode getNodeById(int id) {
        // Linear scan that returns the first node with the id, or null.
        for (int i = 0; i < this.nodes.size(); i++) {
            if (id == this.nodes.get(i).id) {
                return this.nodes.get(i);
            }
        }

        return null;
    }

    /**
     * Get a node with the matching "id" in the graph structure
     *
     * @param id is a value that identifies the node to be returned
     * @return the matching node from the grid, or null if there is none
     */
    public ASNode getNeighborNodeObject(int id) {

        // Same lookup as getNodeById: first match or null.
        for (int i = 0; i < this.nodes.size(); i++) {
            if (id == this.nodes.get(i).id) {
                return this.nodes.get(i);
            }
        }

        return null;
    }

    /**
     * Returns the first path type with the id, or null when none matches.
     */
    public PathType getPathTypeById(int id) {
        for (int i = 0; i < pathTypes.length; i++) {
            if (pathTypes[i].pathTypeId == id) {
                return pathTypes[i];
            }
        }

        return null;
    }

}
