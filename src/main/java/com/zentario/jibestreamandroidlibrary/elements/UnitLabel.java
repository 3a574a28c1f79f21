/*
 * Map element that draws fitted text for a unit and keeps the same destination and waypoint link
 * fields as other preprocessed elements. The constructor increments a static counter, installs a
 * text-fit shape with a black, anti-aliased fill and enables heads-up flipping. setText, setWidth
 * and setHeight each store their value and forward it to the text shape. onCreate turns the four
 * lBox corners into line segments for visualisation and maps them by the inverse of the global
 * transform, so lBox must hold four non-null points before onCreate runs.
 */
package com.zentario.jibestreamandroidlibrary.elements;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.zentario.jibestreamandroidlibrary.main.Camera;
import com.zentario.jibestreamandroidlibrary.main.M;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.astar.Point;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects.Destination;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects.Waypoint;
import com.zentario.jibestreamandroidlibrary.shapes.IShapeTextBox;
import com.zentario.jibestreamandroidlibrary.shapes.TextFit;
import com.zentario.jibestreamandroidlibrary.styles.RenderStyle;

public class UnitLabel extends ElementMap implements IPreProcessedElem {
    /**
     * Static counter incremented by every constructor call and never reset here. It counts all
     * UnitLabels made in the process and is not an ID of this one.
     */
    public static int unitLabelsID = 0;

    protected int[] destinationIDs;
    protected int[] waypointIDs;
    protected Destination[] Destinations;
    protected Waypoint[] waypoints;
    protected String textString = "";
    protected float width;
    protected float height;

    /**
     * Four corner points. onCreate reads every entry, so a missing one throws a
     * NullPointerException there.
     */
    public Point[] lBox = new Point[4];
    /**
     * Four segments of four floats each (x0, y0, x1, y1), holding the box edges in the order 0-1,
     * 1-2, 2-3 and 3-0.
     */
    public final float[] lBoxLines = new float[16];
    public Matrix lBoxMatrix;

    private final IShapeTextBox textShape;

    public UnitLabel() {
        super();
        unitLabelsID++;
        textShape = new TextFit();
        setShape(textShape);
        styleIdle = new RenderStyle(Paint.Style.FILL);
        styleIdle.paintFill.setColor(Color.BLACK);
        styleIdle.paintFill.setAntiAlias(true);
        setHeadsUpFlip(true);
    }

    @Override
    public void onCreate(Context context, M m, long tElapsed, long tTotal, Camera camera){
        super.onCreate(context, m, tElapsed, tTotal, camera);


        //For visualiation
        lBoxLines[0] = (float) lBox[0].x;
        lBoxLines[1] = (float) lBox[0].y;

        lBoxLines[2] = (float) lBox[1].x;
        lBoxLines[3] = (float) lBox[1].y;

        lBoxLines[4] = (float) lBox[1].x;
        lBoxLines[5] = (float) lBox[1].y;

        lBoxLines[6] = (float) lBox[2].x;
        lBoxLines[7] = (float) lBox[2].y;


        lBoxLines[8] = (float) lBox[2].x;
        lBoxLines[9] = (float) lBox[2].y;

        lBoxLines[10] = (float) lBox[3].x;
        lBoxLines[11] = (float) lBox[3].y;


        lBoxLines[12] = (float) lBox[3].x;
        lBoxLines[13] = (float) lBox[3].y;

        lBoxLines[14] = (float) lBox[0].x;
        lBoxLines[15] = (float) lBox[0].y;

        // Copying the global matrix leaves the element's transform untouched. If that matrix is
        // singular, invert returns false and iMLL stays the identity, so the segment points are
        // left unmapped.
        Matrix mLL = new Matrix(getTransform().getGlobalMatrix());
        Matrix iMLL = new Matrix();
        mLL.invert(iMLL);

        iMLL.mapPoints(lBoxLines);
    }

    @Override
    public int[] getDestinationIDs() {
        return destinationIDs;
    }

    @Override
    public void setDestinationIDs(int[] destinationIDs) {
        this.destinationIDs = destinationIDs;
    }

    @Override
    public int[] getWaypointIDs() {
        return waypointIDs;
    }

    @Override
    public void setWaypointIDs(int[] waypointIDs) {
        this.waypointIDs = waypointIDs;
    }

    @Override
    public Destination[] getDestinations() {
        return Destinations;
    }

    @Override
    public void setDestinations(Destination[] destinations) {
        Destinations = destinations;
    }

    @Override
    public Waypoint[] getWaypoints() {
        return waypoints;
    }

    @Override
    public void setWaypoints(Waypoint[] waypoints) {
        this.waypoints = waypoints;
    }

    public String getText() {
        return textString;
    }

    public void setText(String text) {
        this.textString = text;

        textShape.setTextString(text);
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;

        textShape.setWidth(width);
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;

        textShape.setHeight(height);
    }
}
