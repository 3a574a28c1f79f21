package com.zentario.jibestreamandroidlibrary.mapBuilderV3.astar;

/**
 * Plain mutable 3D point. In the search graph z is the scaled floor height.
 */
public class Point {
    public double x;
    public double y;
    public double z;

    public Point(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
