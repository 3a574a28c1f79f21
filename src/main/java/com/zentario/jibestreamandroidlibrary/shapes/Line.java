package com.zentario.jibestreamandroidlibrary.shapes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Line class.
 */
public class Line extends Shape {

    private float startX;
    private float startY;
    private float stopX;
    private float stopY;

    public Line(float startX) {
        // The other coordinates stay 0.
        this.startX = startX;
        updateBBox();
    }

    public Line() {
        this(0, 0, 0, 0);
    }

    public Line(float startX, float startY, float stopX, float stopY) {
        this.startX = startX;
        this.startY = startY;
        this.stopX = stopX;
        this.stopY = stopY;
        updateBBox();
    }

    private void updateBBox() {
        // Endpoints are sorted. (0,0)-(10,5) gives (0,0,10,5), and a line going left or up
        // still has left <= right and top <= bottom. A horizontal line has zero height, which
        // RectF.union skips.
        RectF bbox = new RectF(startX, startY, stopX, stopY);
        bbox.sort();
        setBBox(bbox);
    }

    /**
     * Renders the line.
     *
     * @param canvas to render to
     * @param paint  paint to use
     */
    @Override
    public void onDraw(Canvas canvas, Paint paint) {
        canvas.drawLine(startX, startY, stopX, stopY, paint);
    }

    public synchronized float getStartX() {
        return startX;
    }

    public synchronized void setStartX(float startX) {
        this.startX = startX;
        updateBBox();
    }

    public synchronized float getStartY() {
        return startY;
    }

    public synchronized void setStartY(float startY) {
        this.startY = startY;
        updateBBox();
    }

    public synchronized float getStopY() {
        return stopY;
    }

    public synchronized void setStopY(float stopY) {
        this.stopY = stopY;
        updateBBox();
    }

    public synchronized float getStopX() {
        return stopX;
    }

    public synchronized void setStopX(float stopX) {
        this.stopX = stopX;
        updateBBox();
    }
}
