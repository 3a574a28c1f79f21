/*
 * Draws a user-location marker: a filled confidence circle whose radius equals the confidence
 * value, a second circle that repeatedly grows from the centre to that radius while fading, and an
 * icon drawn on top. onCreate must run before setImageIcon or onRender, because it builds the
 * image shape those methods use. Each onUpdate first slides the marker toward a target set by
 * setMoveTo, then advances the pulse. onRender draws from the radius and paint state that onUpdate
 * left. Setters write volatile fields, while the pulse timing and radius are touched only in
 * onUpdate.
 */
package com.zentario.jibestreamandroidlibrary.elements;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.zentario.jibestreamandroidlibrary.main.Camera;
import com.zentario.jibestreamandroidlibrary.main.M;
import com.zentario.jibestreamandroidlibrary.math.Transform;
import com.zentario.jibestreamandroidlibrary.utils.Ninegrid;

/**
 * A class that encapsulates a pulsating confidence circle around a static image.
 * The class also include support for moving the element from a start to end point.
 * Positioning controlled via ElementMap base class implementation.
 */

public class UserLocation extends ElementMap {
    /**
     * Used directly as the circle radius in canvas units, so the default 100 draws a radius-100
     * circle.
     */
    private volatile float confidence = 100;
    private volatile String confidenceColor = "#3F87C7";
    private volatile String pulseColor = "#3F87C7";

    /**
     * Alphas run from 0 to 1 and are turned into paint alpha as (int)(255 * alpha), so 0.1 becomes
     * 25.
     */
    private volatile float confidenceAlpha = 0.1f;
    private volatile float startAlpha = 0.45f;
    private volatile float endAlpha = 0.0f;
    private volatile float imageAlpha = 1.0f;

    private volatile Bitmap userLocationIcon;

    /**
     * Both times are stored in milliseconds and compared with the summed timeElapsed from
     * onUpdate.
     */
    private volatile long pulseAnimationDuration = 1500;
    private volatile long delayBetweenPulseCycles = 0;

    private volatile float imageScale = 1.0f;

    /**
     * Stored as distance per millisecond; 50 per second becomes 0.05, so a 20 ms frame moves 1
     * unit.
     */
    private volatile float speed = 50f / 1000;

    private float confidenceRadius;
    /**
     * pulseElapsed counts milliseconds into the current pulse cycle, including the delay after the
     * expansion.
     */
    private float pulseProgress = 0.0f;
    private long pulseElapsed = 0;
    private float pulseRadius = 0.0f;

    private float moveToX;
    private float moveToY;

    private volatile boolean moving = false;

    /**
     * Created in onCreate; null until then.
     */
    private com.zentario.jibestreamandroidlibrary.shapes.Image userLocationImage;

    private Paint confidencePaint = new Paint();
    private Paint pulsePaint;
    private Paint imagePaint;

    private Camera camera;

    public UserLocation() {
        this.confidencePaint.setStyle(Paint.Style.FILL);
        this.confidencePaint.setAntiAlias(true);
        this.confidencePaint.setColor(Color.parseColor(confidenceColor));
        this.confidencePaint.setAlpha((int) (0xFF * confidenceAlpha));

        this.pulsePaint = new Paint();
        this.pulsePaint.setStyle(Paint.Style.FILL);
        this.pulsePaint.setAntiAlias(true);
        this.pulsePaint.setColor(Color.parseColor(pulseColor));
        this.pulsePaint.setAlpha((int) (0xFF * startAlpha));

        this.imagePaint = new Paint();
        this.imagePaint.setFilterBitmap(true);
        this.imagePaint.setAntiAlias(true);
        this.imagePaint.setAlpha((int) (0xFF * imageAlpha));

        this.confidenceRadius = this.confidence;
    }

    private void updateConfidenceRadius() {
        this.confidenceRadius = this.getConfidence();
    }

    public void setConfidence(float confidence) {
        this.confidence = confidence;
        this.updateConfidenceRadius();
    }

    public float getConfidence() {
        return confidence;
    }

    public void setConfidenceColor(String confidenceColor) {
        this.confidenceColor = confidenceColor;
        this.confidencePaint.setColor(Color.parseColor(confidenceColor));
    }

    public String getConfidenceColor() {
        return confidenceColor;
    }

    public void setPulseColor(String pulseColor) {
        this.pulseColor = pulseColor;
        this.pulsePaint.setColor(Color.parseColor(pulseColor));
    }

    public String getPulseColor() {
        return pulseColor;
    }

    public void setConfidenceAlpha(float alpha) {
        this.confidenceAlpha = alpha;
        this.confidencePaint.setAlpha((int) (0xFF * alpha));
    }

    public float getConfidenceAlpha() {
        return confidenceAlpha;
    }

    public void setStartAlpha(float alpha) {
        this.startAlpha = alpha;
    }

    public float getStartAlpha() {
        return startAlpha;
    }

    public void setEndAlpha(float alpha) {
        this.endAlpha = alpha;
    }

    public float getEndAlpha() {
        return endAlpha;
    }

    public void setImageAlpha(float alpha) {
        this.imageAlpha = alpha;
        this.imagePaint.setAlpha((int) (0xFF * alpha));
    }

    public float getImageAlpha() {
        return imageAlpha;
    }

    /**
     * Needs onCreate to have run first, since it updates the image built there.
     */
    public void setImageIcon(Bitmap icon) {
        this.userLocationIcon = icon;
        this.userLocationImage.setBitmap(this.userLocationIcon);
    }

    public Bitmap getImageIcon() {
        return userLocationIcon;
    }

    /**
     * Takes seconds and truncates to whole milliseconds; for example, 1.5 gives 1500.
     */
    public void setPulseAnimationDuration(float seconds) {
        this.pulseAnimationDuration = (long) (seconds * 1000);
    }

    public float getPulseAnimationDuration() {
        return (float) pulseAnimationDuration / 1000;
    }

    public void setDelayBetweenPulseCycles(float seconds) {
        this.delayBetweenPulseCycles = (long) (seconds * 1000);
    }

    public float getDelayBetweenPulseCycles() {
        return (float) delayBetweenPulseCycles / 1000;
    }

    /**
     * Marks the element as moving; onUpdate then glides it there at the current speed.
     */
    public void setMoveTo(float x, float y) {
        this.moveToX = x;
        this.moveToY = y;
        this.moving = true;
    }

    public float getMoveToX() {
        return moveToX;
    }

    public float getMoveToY() {
        return moveToY;
    }

    public float getSpeed() {
        return speed;
    }

    /**
     * Takes units per second, while getSpeed returns the stored per-millisecond value.
     */
    public void setSpeed(float speed) {
        this.speed = (speed / 1000);
    }

    public float getImageScale() {
        return imageScale;
    }

    public void setImageScale(float userLocationScale) {
        this.imageScale = userLocationScale;
    }

    /**
     * Takes the icon from the engine's bitmap library and wraps it in an Image of its own pixel
     * size, anchored by Ninegrid.MiddleMiddle.
     */
    @Override
    public void onCreate(Context context, M mapEngine, long timeElapsed, long timeTotal, Camera camera) {
        super.onCreate(context, mapEngine, timeElapsed, timeTotal, camera);

        this.camera = camera;

        userLocationIcon = mapEngine.bitmapLib.userLocationIcon;

        userLocationImage = new com.zentario.jibestreamandroidlibrary.shapes.Image(
                userLocationIcon,
                userLocationIcon.getWidth(),
                userLocationIcon.getHeight(),
                new Ninegrid(Ninegrid.MiddleMiddle)
        );
    }

    @Override
    public void onUpdate(M mapEngine, long timeElapsed, long timeTotal, int fps, Camera camera) {
        super.onUpdate(mapEngine, timeElapsed, timeTotal, fps, camera);

        this.camera = camera;

        if (moving) {
            // Moves along the straight line toward the target by speed * timeElapsed, using the
            // unit direction diff / dist.
            Transform transform = this.getTransform();
            float currX = transform.getTranslationX();
            float currY = transform.getTranslationY();
            float diffX = moveToX - currX;
            float diffY = moveToY - currY;
            float dist = (float) Math.sqrt(diffX * diffX + diffY * diffY);
            float normX = diffX / dist;
            float normY = diffY / dist;
            float move = speed * timeElapsed;

            // Clamping to dist keeps the marker from overshooting; the last step lands exactly on
            // the target.
            move = move > dist ? dist : move;

            // At the target, dist is 0, so normX and normY are NaN, but move clamps to 0, so no
            // translation is written and moving is switched off.
            if (move > 0) {
                transform.setTranslationX(currX + move * normX);
                transform.setTranslationY(currY + move * normY);
            } else if (dist <= 0) {
                moving = false;
            }
        }

        pulseElapsed += timeElapsed;

        // Animate circle expansion.
        if (pulseElapsed <= pulseAnimationDuration) {
            // The expansion uses a cubic ease-out, p = 1 - (1 - t)^3. With a 1500 ms duration at
            // 750 ms, t = 0.5, so p = 1 - 0.125 = 0.875.
            pulseProgress = ((float) pulseElapsed / pulseAnimationDuration);
            pulseProgress = 1f - pulseProgress;
            pulseProgress = 1f - pulseProgress * pulseProgress * pulseProgress;

            // Alpha blends from startAlpha toward endAlpha by p. With the defaults at p = 0.875,
            // 0.125 * 0.45 * 255 gives 14. The radius is then 87.5 for confidence 100.
            float pulseAlpha = (1f - pulseProgress) * startAlpha + pulseProgress * endAlpha;
            pulseAlpha *= 255;
            pulsePaint.setAlpha((int) pulseAlpha);

            pulseRadius = confidenceRadius * pulseProgress;
        } else {
            pulseRadius = 0.0f;
            pulsePaint.setAlpha((int) startAlpha);

            // The circle stays hidden until the duration plus the delay has passed. With no delay,
            // the cycle restarts on the first frame past the duration.
            if (pulseElapsed >= pulseAnimationDuration + delayBetweenPulseCycles) {
                pulseElapsed = 0;
            }
        }
    }

    @Override
    public void onRender(Canvas canvas, Paint touchPaint) {
        super.onRender(canvas, touchPaint);
        // Both circles are drawn at the canvas origin left by super.onRender, before any scaling,
        // so their radii are in unscaled units.
        canvas.drawCircle(0, 0, confidenceRadius, confidencePaint);
        canvas.drawCircle(0, 0, pulseRadius, pulsePaint);
        // The two scales multiply; camera scale 2 with imageScale 0.5 draws the icon at its native
        // size.
        canvas.scale(camera.getScale(), camera.getScale());
        canvas.scale(imageScale, imageScale);
        userLocationImage.onDraw(canvas, imagePaint);
    }
}
