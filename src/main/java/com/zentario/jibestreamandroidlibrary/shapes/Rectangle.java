/*
 * An axis-aligned rectangle, drawn with square or rounded corners. Each edge setter stores its
 * value and rebuilds the bounding box through Shape.setBBox, which adds the offset and flags the
 * dirty target. The corner settings only affect drawing. The default is 4 by 3, centered on the
 * origin.
 */
package com.zentario.jibestreamandroidlibrary.shapes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Rectangle class.
 *
 */
public class Rectangle extends Shape {

    private float left;
    private float top;
    private float right;
    private float bottom;

    /**
     * round, rx and ry only affect drawing; their setters neither rebuild the box nor flag the
     * shape dirty.
     */
    private boolean round;
    private float rx;
    private float ry;

    public Rectangle() {
        this(-2.0f, -1.5f, 2.0f, 1.5f);
    }

    public Rectangle(float left, float top, float right, float bottom) {
        this(left, top, right, bottom, false, 0.0f, 0.0f);
    }

    public Rectangle(float left, float top, float right, float bottom, boolean round, float rx, float ry) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.round = round;
        this.rx = rx;
        this.ry = ry;
        updateBBox();
    }

    // Updates the BBox.
    private void updateBBox() {
        // Edges are used as given, not sorted. With left > right the RectF is empty, and a
        // parent's union skips it.
        setBBox(new RectF(left, top, right, bottom));
    }

    /**
     * Renders the rectangle.
     *
     * @param canvas to render to
     * @param paint  paint to use
     */
    @Override
    public void onDraw(Canvas canvas, Paint paint) {
        if (round) {
            // rx and ry are the corner radii on each axis, so unequal values give elliptical
            // corners.
            canvas.drawRoundRect(left, top, right, bottom, rx, ry, paint);
        } else {
            canvas.drawRect(left, top, right, bottom, paint);
        }
    }

    @Override
    public String toString() {

        return getClass().getName() + " left: " + left + " top: " + top + " right: " + right + " bottom: " + bottom;
    }

    /**
     * Setting all four edges costs one rebuild and one dirty flag instead of four.
     */
    public synchronized void set(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        updateBBox();
    }

    /**
     * Only the four values are copied, so later changes to rectF don't move this rectangle.
     */
    public synchronized void set(RectF rectF) {
        this.left = rectF.left;
        this.top = rectF.top;
        this.right = rectF.right;
        this.bottom = rectF.bottom;
        updateBBox();
    }

    public synchronized float getLeft() {
        return left;
    }

    public synchronized void setLeft(float left) {
        this.left = left;
        updateBBox();
    }

    public synchronized float getTop() {
        return top;
    }

    public synchronized void setTop(float top) {
        this.top = top;
        updateBBox();
    }

    public synchronized float getBottom() {
        return bottom;
    }

    public synchronized void setBottom(float bottom) {
        this.bottom = bottom;
        updateBBox();
    }

    public synchronized float getRight() {
        return right;
    }

    public synchronized void setRight(float right) {
        this.right = right;
        updateBBox();
    }

    public synchronized boolean isRound() {
        return round;
    }

    public synchronized void setRound(boolean round) {
        this.round = round;
    }

    public synchronized float getRx() {
        return rx;
    }

    public synchronized void setRx(float rx) {
        this.rx = rx;
    }

    public synchronized float getRy() {
        return ry;
    }

    public synchronized void setRy(float ry) {
        this.ry = ry;
    }
}
