/*
 * Holds one traversable connection as ASGrid builds it from a Path and its PathType: the weight as
 * cost, accessibility as acc, plus speed and direction.
 */
package com.zentario.jibestreamandroidlibrary.mapBuilderV3.astar;

public class ASEdge {
    public int id;
    public int[] nodes;
    public int type;
    public float cost;
    public int acc;
    public float speed;
    public int direction;

    public ASEdge(int id, int[] nodes, int type, float cost, int acc, float speed, int direction) {
        this.id = id;
        this.nodes = nodes;

        this.type = type;
        this.cost = cost;
        this.acc = acc;
        this.speed = speed;

        this.direction = direction;
    }
}
