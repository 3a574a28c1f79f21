package com.zentario.jibestreamandroidlibrary.shapes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.zentario.jibestreamandroidlibrary.math.Vec;

/**
 * Draws polygonal stars.
 * <p>
 */
public class Star extends Shape {
    private float radius = 0.0f;
    private float radiusInner = 0.0f;
    private int rays = 0;
    private final Path path = new Path();

    /**
     * @param radius      Star radius
     * @param radiusInner Inner radius
     * @param rays        Number of rays
     */
    public Star(float radius, float radiusInner, int rays) {
        super();
        this.radius = radius;
        this.radiusInner = radiusInner;
        this.rays = rays;

        buildPath();
    }

    public Star() {
        this(10, 6, 5);
    }

    /**
     * Converts polar coordinates into a path
     */
    private void buildPath() {
        path.reset();
        Vec vec = new Vec();
        // Angle between neighbouring rays. With 5 rays this is 2π/5, which is 72 degrees.
        float deltaAngle = (float) (Math.PI * 2) / (float) rays;
        // This is half a step back, so inner vertices sit midway between rays. With 5 rays, inner
        // points fall at ±36 degrees around each tip.
        float angleC = (float) (-deltaAngle / 2.0f);

        // Starting at the inner point before ray 0 lets the loop alternate tip and inner point.
        // close() then joins the last inner point back to this start.
        vec.setFromPolar(angleC, radiusInner);
        path.moveTo(vec.getX(), vec.getY());

        for (int i = 0; i < rays; i++) {
            // Outer tip of ray i sits at i steps from angle zero.
            vec.setFromPolar(deltaAngle * i, radius);
            path.lineTo(vec.getX(), vec.getY());

            // angleC is negative, so subtracting it puts this inner point half a step after tip i.
            vec.setFromPolar(deltaAngle * i - angleC, radiusInner);
            path.lineTo(vec.getX(), vec.getY());
        }
        path.close();


        // Bounds are computed from the finished path, so the box follows radius, inner radius and
        // ray count together.
        RectF bbox = new RectF();
        path.computeBounds(bbox, true);
        setBBox(bbox);
    }

    /**
     * Renders star
     *
     * @param g     Canvas to render star to
     * @param paint Paint to be used in rendering star
     */
    @Override
    public void onDraw(Canvas g, Paint paint) {
        g.drawPath(path, paint);
    }

    public synchronized float getRadius() {
        return radius;
    }

    /**
     * Sets the star radius
     *
     * @param radius Star radius
     */
    public synchronized void setRadius(float radius) {
        this.radius = radius;
        buildPath();
    }

    public synchronized float getRadiusInner() {
        return radiusInner;
    }

    /**
     * Sets the inner radius
     *
     * @param radiusInner Inner radius
     */
    public synchronized void setRadiusInner(float radiusInner) {
        this.radiusInner = radiusInner;
        buildPath();
    }

    public synchronized int getRays() {
        return rays;
    }

    /**
     * Sets number of rays
     *
     * @param rays Number of rays
     */
    public synchronized void setRays(int rays) {
        this.rays = rays;
        buildPath();
    }
}
