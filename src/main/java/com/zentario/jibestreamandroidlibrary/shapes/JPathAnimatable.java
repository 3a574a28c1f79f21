/*
 * Draws a JPath as a trail of dots that grows along the path on each onDraw call. Each frame draws
 * dots from the start up to position and then advances position, and the cycle restarts once it
 * passes the path length. The PathMeasure supplies the length and the points. Setting the path,
 * speed or dot size recomputes length and step and restarts the trail.
 */
package com.zentario.jibestreamandroidlibrary.shapes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;

import com.zentario.jibestreamandroidlibrary.main.IElementProxyDirty;

/**
 * JPathAnimatable class. Animates along path.
 *
 */
public class JPathAnimatable extends JPath {

    /**
     * This is the dot radius. step is half of it, so the default 1.5 places dots 0.75 apart.
     */
    private float circleSize = 1.5f;
    /**
     * Each frame, position advances by step * speedScale, e.g. 0.75 * 15 = 11.25 with the
     * defaults.
     */
    private float speedScale = 15.0f;

    private float length;
    private float step;
    private float position = 0f;
    private PathMeasure pathMeasure = new PathMeasure(null, false);

    private float[] point = {0.0f, 0.0f};

    public JPathAnimatable(Path path) {
        super(path);
        pathMeasure.setPath(path, false);
        // This runs after JPath has set its bounds. It only reads the measured length, resets step
        // and position, and flags the shape dirty.
        updateBBox();
    }

    public JPathAnimatable() {
        this(null);
    }

    private void updateBBox() {
        length = pathMeasure.getLength();
        step = circleSize * 0.5f;
        position = 0f;

        IElementProxyDirty elemProxyDirty = getElementProxyDirty();
        if (elemProxyDirty != null) {
            elemProxyDirty.setDirtyShape(true);
        }
    }

    @Override
    public synchronized void setPath(Path path) {
        super.setPath(path);
        pathMeasure.setPath(path, false);
        updateBBox();
    }

    /**
     * Renders the animated path.
     *
     * @param canvas to render to
     * @param paint  paint to use
     */
    @Override
    public void onDraw(Canvas canvas, Paint paint) {
        // Draw origin point.
        canvas.drawCircle(0, 0, 5, paint);

        // Once position passes the length, that frame draws only the origin dot and restarts the
        // trail from zero.
        if (position <= length) {
            // Draw small circles
            for (float distance = 0; distance < position; distance += step) {
                // point is filled with the x, y at this distance along the path; no tangent is
                // needed, hence null.
                pathMeasure.getPosTan(distance, point, null);
                canvas.drawCircle(point[0], point[1], circleSize, paint);
            }
            position += step * speedScale;

        } else {
            position = 0;
        }
    }

    public synchronized float getSpeedScale() {
        return speedScale;
    }

    public synchronized void setSpeedScale(float speedScale) {
        this.speedScale = speedScale;
        updateBBox();
    }

    public synchronized float getCircleSize() {
        return circleSize;
    }

    public synchronized void setCircleSize(float circleSize) {
        this.circleSize = circleSize;
        updateBBox();
    }
}
