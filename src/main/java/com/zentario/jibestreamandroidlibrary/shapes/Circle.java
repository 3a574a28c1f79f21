/*
 * A circle centered at (x, y). Each setter stores its value and then rebuilds the bounding box,
 * and Shape.setBBox adds the shape's offset and flags the dirty target. The default radius is 10.
 */
package com.zentario.jibestreamandroidlibrary.shapes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Circle class.
 *
 */
public class Circle extends Shape {

    private float x;
    private float y;
    private float radius;

    public Circle() {
        this(10);
    }

    public Circle(float radius) {
        this.radius = radius;
        updateBBox();
    }

    // Updates the BBox.
    private void updateBBox() {
        // The box is a square of side 2 * radius around the origin, moved to the center. For
        // example, radius 10 at (3, 4) gives (-7, -6, 13, 14) before setBBox adds the offset.
        RectF newBBox = new RectF(-radius, -radius, radius, radius);
        newBBox.offset(x, y);

        setBBox(newBBox);
    }

    /**
     * Renders the circle.
     * @param canvas to render to
     * @param paint paint to use
     */
    @Override
    public void onDraw(Canvas canvas, Paint paint) {
        canvas.drawCircle(x, y, radius, paint);
    }

    public synchronized float getRadius() {
        return radius;
    }

    public synchronized void setRadius(float radius) {
        this.radius = radius;
        updateBBox();
    }

    public synchronized float getX() {
        return x;
    }

    public synchronized void setX(float x) {
        this.x = x;
        updateBBox();
    }

    public synchronized float getY() {
        return y;
    }

    public synchronized void setY(float y) {
        this.y = y;
        updateBBox();
    }
}
