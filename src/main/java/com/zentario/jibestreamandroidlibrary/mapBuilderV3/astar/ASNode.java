/*
 * Represents one waypoint in the A* graph. It pairs fixed geometry and connections, set once by
 * ASGrid, with mutable search state that reset clears between searches.
 */
package com.zentario.jibestreamandroidlibrary.mapBuilderV3.astar;

public class ASNode {
    public int id;
    public double x;
    public double y;
    public double z;
    public int decisionPoint;
    public int mapId;
    public ASEdge[] edges;
    public Neighbor[] neighbors;

    public float f, g, h;

    public boolean visited, closed;
    public ASNode parent;
    public int usedEdgeTypeId;

    public ASNode(int id, double x, double y, double z, int decisionPoint, int mapId, ASEdge[] edges, Neighbor[] neighbors) {
        this.id = id;
        this.x = x;
        this.y = y;
        this.z = z;

        this.decisionPoint = decisionPoint;
        this.mapId = mapId;

        this.edges = edges;
        this.neighbors = neighbors;

        // Calling resetState from the constructor makes every new node start unvisited and
        // unparented, with zero scores and usedEdgeTypeId -1.
        resetState();
    }

    private void resetState() {
        this.f = 0;
        this.g = 0;
        this.h = 0;

        this.visited = false;
        this.closed = false;
        this.parent = null;
        this.usedEdgeTypeId = -1;
    }

    /**
     * Reset the weight properties of this node
     */
    public void reset() {
        resetState();
    }

    /**
     * @return a copy of the ASNode object
     */
    @Override
    public ASNode clone() {
        // Array clone copies the arrays but not the ASEdge and Neighbor objects inside them, and
        // parent on the copy still points at the original's parent node.
        ASNode n = new ASNode(this.id, this.x, this.y, this.z, this.decisionPoint, this.mapId, this.edges.clone(), this.neighbors.clone());
        n.f = this.f;
        n.g = this.g;
        n.h = this.h;

        n.visited = this.visited;
        n.closed = this.closed;
        n.parent = this.parent;
        n.usedEdgeTypeId = this.usedEdgeTypeId;
        return n;
    }
}
