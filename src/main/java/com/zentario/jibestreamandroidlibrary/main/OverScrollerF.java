package com.zentario.jibestreamandroidlibrary.main;

import android.content.Context;
import android.hardware.SensorManager;
import android.view.animation.AnimationUtils;

/**
 * Float version of OverScroller for the camera fling: the position glides from the start along the
 * fling velocity, slowing at a constant rate set by the friction, and stays inside the bounds.
 */
public class OverScrollerF {
    // Pixels per inch of the screen, to turn friction into a deceleration in pixels per second².
    private final float ppi;
    private float deceleration;

    private float startX, startY, finalX, finalY, currX, currY;
    private float minX, maxX, minY, maxY;
    private long startTime;
    private float duration;
    private boolean finished = true;

    public OverScrollerF(Context context) {
        ppi = context.getResources().getDisplayMetrics().density * 160.0f;
    }

    public void setFriction(float friction) {
        deceleration = SensorManager.GRAVITY_EARTH * 39.37f * ppi * friction;
    }

    public boolean isFinished() {
        return finished;
    }

    public void forceFinished(boolean finished) {
        this.finished = finished;
    }

    /**
     * Starts a fling. The travel is velocity² / (2 × deceleration) along the velocity, and the
     * position is clamped to min..max on each axis (the overscroll amounts are not used).
     */
    public void fling(float startX, float startY, float velocityX, float velocityY,
                      float minX, float maxX, float minY, float maxY, float overX, float overY) {
        float velocity = (float) Math.hypot(velocityX, velocityY);

        this.startX = currX = startX;
        this.startY = currY = startY;
        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;

        if (velocity == 0) {
            finalX = startX;
            finalY = startY;
            finished = true;
            return;
        }

        float distance = velocity * velocity / (2 * deceleration);
        finalX = startX + distance * velocityX / velocity;
        finalY = startY + distance * velocityY / velocity;
        duration = 1000 * velocity / deceleration;
        startTime = AnimationUtils.currentAnimationTimeMillis();
        finished = false;
    }

    /**
     * Moves the position to where the fling is now.
     *
     * @return false once the fling has finished
     */
    public boolean computeScrollOffset() {
        if (finished) {
            return false;
        }

        float t = (AnimationUtils.currentAnimationTimeMillis() - startTime) / duration;
        if (t >= 1) {
            t = 1;
            finished = true;
        }
        // Constant deceleration: the share of the distance covered is 2t - t².
        float covered = t * (2 - t);
        currX = Math.max(minX, Math.min(maxX, startX + (finalX - startX) * covered));
        currY = Math.max(minY, Math.min(maxY, startY + (finalY - startY) * covered));
        return true;
    }

    public float getCurrX() {
        return currX;
    }

    public float getCurrY() {
        return currY;
    }
}
