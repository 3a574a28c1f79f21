/*
 * A closed polygon path built from a flat list of x, y coordinates. Its bounding box is recomputed
 * from the path after each change, and Shape.setBBox adds the offset.
 */
package com.zentario.jibestreamandroidlibrary.shapes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;

/**
 * Polygon class.
 *
 */
public class Polygon extends Shape {

    private Path path = new Path();

    /**
     * A null list leaves an empty path and an empty bounding box.
     */
    public Polygon(ArrayList<Float> polyPoints) {
        if (polyPoints != null) {
            setPathFromPoints(polyPoints);
        }
    }

    public Polygon() {
        this(null);
    }

    public synchronized Path getPath() {
        return path;
    }

    public synchronized void setPath(Path path) {
        // The caller's Path object is kept itself, so setPathFromPoints later rewrites that same
        // object.
        this.path = path;
        updateBBox();
    }

    /**
     * Values are pairs: x0, y0, x1, y1, and so on. The first pair starts the path, each later pair
     * adds an edge, and close() joins back to the start. For example, 0,0, 4,0, 4,3 gives a
     * triangle with bounds (0, 0, 4, 3). At least two values and an even count are required,
     * otherwise get() throws.
     */
    public synchronized void setPathFromPoints(ArrayList<Float> points) {
        path.reset();

        path.moveTo(points.get(0), points.get(1)); // used for first point

        for (int i = 2; i < points.size(); i = i + 2) {
            final float pX = points.get(i);
            final float pY = points.get(i + 1);

            path.lineTo(pX, pY);
        }
        path.close();

        updateBBox();
    }

    /**
     * This follows the same rules as the list version; an odd length throws on points[i + 1].
     */
    public synchronized void setPathFromPoints(float[] points) {
        path.reset();

        path.moveTo(points[0], points[1]); // used for first point

        int shapesSize = points.length;
        for (int i = 2; i < shapesSize; i = i + 2) {
            float pX = points[i];
            float pY = points[i + 1];
            path.lineTo(pX, pY);
        }

        path.close();

        updateBBox();
    }

    // Updates the BBox.
    private void updateBBox() {
        RectF newBBox = new RectF();

        path.computeBounds(newBBox, true);
        setBBox(newBBox);
    }

    @Override
    public String toString() {

        return getClass().getName() + " path: " + path;
    }

    /**
     * Renders the polygon.
     *
     * @param canvas to render to
     * @param paint  paint to use
     */
    @Override
    public void onDraw(Canvas canvas, Paint paint) {
        canvas.drawPath(path, paint);
    }
}
