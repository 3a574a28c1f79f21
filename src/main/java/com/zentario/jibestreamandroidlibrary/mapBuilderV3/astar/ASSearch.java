package com.zentario.jibestreamandroidlibrary.mapBuilderV3.astar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;

/**
 * A* search over an ASGrid. The heuristic is the 3D straight distance times the lowest cost per
 * unit of distance of any edge in the grid, so it never overestimates the cost left.
 */
public class ASSearch {
    private final ASGrid grid;
    private final float costPerDistance;

    public ASSearch(ASGrid grid) {
        this.grid = grid;

        float min = Float.MAX_VALUE;
        for (ASNode node : grid.nodes) {
            for (Neighbor n : node.neighbors) {
                if (n.distance > 0 && n.cost / n.distance < min) {
                    min = n.cost / n.distance;
                }
            }
        }
        costPerDistance = min == Float.MAX_VALUE ? 0 : Math.max(0, min);
    }

    /**
     * Finds the cheapest route between two waypoints. Edges whose path type accessibility is above
     * accessLevel are not taken (100 allows every path type, 50 leaves out those marked less
     * accessible, such as stairs).
     *
     * @return one PathPerFloor per run of route nodes on one map, in travel order, or null when
     * either waypoint is unknown or no route joins them
     */
    public PathPerFloor[] search(int fromWaypointId, int toWaypointId, int accessLevel) {
        grid.reset();

        ASNode start = grid.getNodeById(fromWaypointId);
        ASNode end = grid.getNodeById(toWaypointId);
        if (start == null || end == null) {
            return null;
        }

        PriorityQueue<ASNode> open = new PriorityQueue<>(11, new Comparator<ASNode>() {
            @Override
            public int compare(ASNode a, ASNode b) {
                return Float.compare(a.f, b.f);
            }
        });
        Point goal = new Point(end.x, end.y, end.z);
        start.h = heuristic(start, goal);
        start.f = start.h;
        start.visited = true;
        open.add(start);

        while (!open.isEmpty()) {
            ASNode current = open.poll();

            if (current == end) {
                return pathPerFloors(end);
            }
            current.closed = true;

            for (Neighbor n : current.neighbors) {
                if (n.acc > accessLevel) {
                    continue;
                }

                ASNode next = grid.getNeighborNodeObject(n.id);
                if (next == null || next.closed) {
                    continue;
                }

                float g = current.g + n.cost;
                if (!next.visited || g < next.g) {
                    // A node already in the queue is taken out and put back so its new f is used.
                    if (next.visited) {
                        open.remove(next);
                    }
                    next.visited = true;
                    next.parent = current;
                    next.usedEdgeTypeId = n.edgeTypeId;
                    next.g = g;
                    next.h = heuristic(next, goal);
                    next.f = g + next.h;
                    open.add(next);
                }
            }
        }

        return null;
    }

    private float heuristic(ASNode node, Point goal) {
        return (float) (costPerDistance * grid.distance3D(new Point(node.x, node.y, node.z), goal));
    }

    /**
     * Walks the parents back from the end node and cuts the route wherever the map changes.
     */
    private PathPerFloor[] pathPerFloors(ASNode end) {
        List<ASNode> route = new ArrayList<>();
        for (ASNode n = end; n != null; n = n.parent) {
            route.add(n);
        }
        Collections.reverse(route);

        List<PathPerFloor> floors = new ArrayList<>();
        int from = 0;
        for (int i = 1; i <= route.size(); i++) {
            if (i == route.size() || route.get(i).mapId != route.get(from).mapId) {
                PathPerFloor floor = new PathPerFloor();
                floor.points = route.subList(from, i).toArray(new ASNode[0]);
                ASNode last = floor.points[floor.points.length - 1];
                floor.cost = last.g;
                floor.mapId = last.mapId;
                // the grid set each node's z to its map's floorSequence times verticalScale
                floor.seq = (int) (last.z / grid.verticalScale);
                if (i < route.size()) {
                    // the connector that leaves this floor is the edge used to reach the next one
                    floor.pathType = grid.getPathTypeById(route.get(i).usedEdgeTypeId);
                }
                floors.add(floor);
                from = i;
            }
        }

        return floors.toArray(new PathPerFloor[0]);
    }
}
