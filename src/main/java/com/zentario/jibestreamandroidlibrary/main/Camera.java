package com.zentario.jibestreamandroidlibrary.main;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Choreographer;
import android.view.ViewConfiguration;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * Camera state is changed on the thread of the looper given to the constructor: most public
 * setters post a message, and the matching private method applies it there. Floats sent in
 * arg1/arg2 travel as ints scaled by 10000. Four decimals survive (123.45678 arrives as 123.4567),
 * and magnitudes above about 214748 saturate at the int limits. Floats sent in obj are also scaled
 * by 10000, except the zoom amount of addS and the angle of the pivot addRoll.
 */
public class Camera implements Choreographer.FrameCallback {
    /**
     *Variable declarations.
     */
    private OverScrollerF scroller;
    public float deltaX;
    public float deltaY;
    private final Matrix contentToScreenMatrix = new Matrix();
    private final Matrix viewMatrix = new Matrix();
    private final Matrix previousViewMatrix = new Matrix();

    private float previousTranslateX;
    private float previousTranslateY;

    private float roll;
    private float scale;
    private float translateX;
    private float translateY;
    public float lastPivotX;
    public float lastPivotY;
    private float fitScale;
    private float zoomRange;
    private float scaleUnit;
    private float mapWidthScreenSpace;
    private float mapHeightScreenSpace;
    public float fovWidthScreenSpace;
    public float fovHeightScreenSpace;
    public final float[] normals = new float[4];
    public final double[] projectedMin = new double[4];
    public final double[] projectedMax = new double[4];
    private float zoom;
    private final float[] fieldOfView = new float[8];
    private RectF fieldOfViewBBox = new RectF();
    private float zoomInLimit = 32;
    private final Rect viewport = new Rect();
    private final RectF contentSize = new RectF();
    private final RectF availableCamRegion = new RectF();

    private final Handler handler;
    private Object matrixLock = new Object();
    private Object userInteractingLock = new Object();
    private Object flingLock = new Object();
    private Object transformationLock = new Object();
    private boolean userInteracting;
    private boolean flinging;
    private boolean transformationDirty;
    private long currentTimeMillis;
    private long lastTimeMillis;
    public static final float FRICTION_MULTIPLIER = 0.0625f;

    /**
     * Message callback to handle async operations.
     */
    private final Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Every case returns false, so the Handler's own handleMessage is also called after
            // this one.
            switch (msg.what) {
                case 1: {
                    resetState();
                    return false;
                }
                case 4: {
                    applyContentSize((RectF) msg.obj);
                    return false;
                }
                case 6: {
                    stopFling();
                    return false;
                }
                case 5: {
                    applyUserInteracting((Boolean) msg.obj);
                    return false;
                }
                case 105: {
                    _addTranslate(msg.arg1, msg.arg2);
                    return false;
                }
                case 110: {
                    _addTranslateGlbl(msg.arg1, msg.arg2);
                    return false;
                }
                case 102: {
                    applyTranslation(msg.arg1, msg.arg2);
                    return false;
                }
                case 100: {
                    applyScale((float) msg.obj);
                    return false;
                }
                case 103: {
                    addScaleInternal((float) msg.obj);
                    return false;
                }
                case 106: {
                    zoomAroundPivot((float) msg.obj, msg.arg1, msg.arg2);
                    return false;
                }
                case 101: {
                    applyRoll((float) msg.obj);
                    return false;
                }
                case 104: {
                    applyRollDelta((float) msg.obj);
                    return false;
                }
                case 107: {
                    rotateAroundPivot((float) msg.obj, msg.arg1, msg.arg2);
                    return false;
                }
                case 108: {
                    zoomToRegion((RectF) msg.obj, msg.arg1);
                    return false;
                }
                case 109: {
                    startFling(msg.arg1, msg.arg2);
                    return false;
                }
            }
            return false;
        }
    };

    /**
     * Camera Constructor
     * @param context
     * @param looper
     */
    public Camera(Context context, Looper looper) {
        this.scroller = new OverScrollerF(context);
        // Friction is one sixteenth of the system scroll friction, so flings travel further than a
        // standard scroll.
        scroller.setFriction(ViewConfiguration.getScrollFriction() * FRICTION_MULTIPLIER);
        this.handler = new Handler(looper, messageCallback);
        // This returns early because viewport and content are still empty.
        updateTransform();
    }

    /**
     * Updates the current position.
     */
    private void updateTransform() {
        // Nothing is computed until both the viewport and the content have a size; until then
        // zoom, matrices and field of view keep their previous values.
        if (viewport.isEmpty() || contentSize.isEmpty()) {
            return;
        }

        float width = viewport.width();
        float height = viewport.height();
        float distance = (float) Math.sqrt(width * width + height * height);
        // At zoom = fitScale the viewport diagonal spans the shorter content side, so the view
        // stays on the content at any roll. Example: a 1080x1920 viewport has a diagonal of about
        // 2203; with 1000x2000 content, fitScale is about 2.2.
        fitScale = distance / Math.min(contentSize.width(), contentSize.height());
        zoomRange = zoomInLimit - fitScale;
        // scale is content units per screen pixel, and zoom is its inverse. A scale of 0, as left
        // by init, gives an infinite zoom, which the next checks clamp to zoomInLimit.
        zoom = 1.0f / scale;

        // Zoom is held between fitScale and zoomInLimit, and scale is rewritten to match.
        if (zoom < fitScale) {
            scale = 1.0f / fitScale;
            zoom = fitScale;
        }

        if (zoom > zoomInLimit) {
            scale = 1.0f / zoomInLimit;
            zoom = 1.0f / scale;
        }
        // Normalizes roll into [0, 360).
        roll %= 360;
        if (roll < 0) {
            roll += 360;
        }

        // The inset is half the viewport diagonal in content units, so a camera centre inside this
        // region keeps the whole rotated view on the content. At zoom = fitScale the inset is half
        // the shorter side, and the region collapses to a line along the longer side.
        final float regionInset = distance * 0.5f * scale;
        availableCamRegion.left = regionInset;
        availableCamRegion.top = regionInset;
        availableCamRegion.right = contentSize.width() - regionInset;
        availableCamRegion.bottom = contentSize.height() - regionInset;

        // Keep the translation inside the content bounds.
        if (scroller.isFinished()) {
            if (translateX < availableCamRegion.left) {
                translateX = availableCamRegion.left;
            }
            if (translateY < availableCamRegion.top) {
                translateY = availableCamRegion.top;
            }
            if (translateX > availableCamRegion.right) {
                translateX = availableCamRegion.right;
            }
            if (translateY > availableCamRegion.bottom) {
                translateY = availableCamRegion.bottom;
            }
        }

        // Maps viewport pixels to content coordinates: centre the viewport on the origin, scale to
        // content units, rotate by roll, then move to the camera position.
        contentToScreenMatrix.reset();
        contentToScreenMatrix.postTranslate(-viewport.centerX(), -viewport.centerY());
        contentToScreenMatrix.postScale(scale, scale);
        contentToScreenMatrix.postRotate(roll);
        contentToScreenMatrix.postTranslate(translateX, translateY);

        // Compute the field of view edges and map the viewport bbox.
        fieldOfView[0] = viewport.left;
        fieldOfView[1] = viewport.top;
        fieldOfView[2] = viewport.right;
        fieldOfView[3] = viewport.top;
        fieldOfView[4] = viewport.right;
        fieldOfView[5] = viewport.bottom;
        fieldOfView[6] = viewport.left;
        fieldOfView[7] = viewport.bottom;
        // Afterwards fieldOfView holds the viewport corners in content coordinates, as x,y pairs
        // clockwise from top-left.
        contentToScreenMatrix.mapPoints(fieldOfView);
        // This is the axis-aligned bound of the rotated view, so it is larger than fieldOfView
        // unless roll is a multiple of 90.
        fieldOfViewBBox.set(viewport);
        contentToScreenMatrix.mapRect(fieldOfViewBBox);


        // viewMatrix is the inverse mapping, content to screen. It is rebuilt under matrixLock,
        // the lock getMatrix and copyMatrix read it under.
        synchronized (matrixLock) {
            previousViewMatrix.set(this.viewMatrix);
            this.viewMatrix.reset();
            this.viewMatrix.postTranslate(-translateX, -translateY);
            this.viewMatrix.postRotate(-roll);
            this.viewMatrix.postScale(zoom, zoom);
            viewMatrix.postTranslate(viewport.centerX(), viewport.centerY());
        }

        fovWidthScreenSpace = viewport.width() * zoom;
        fovHeightScreenSpace = viewport.height() * zoom;
        mapWidthScreenSpace = contentSize.width() * scale;
        mapHeightScreenSpace = contentSize.height() * scale;

        // Runs from 0 at fitScale to 1 at zoomInLimit; for example, fitScale 2, limit 32 and zoom
        // 17 give 0.5.
        scaleUnit = ((zoom - fitScale) / zoomRange);

        // Pre compute the normals of the field of view edges for visiblity tests.
        // Assumes the viewport is rectangular, so only two edges are needed.
        float dx = fieldOfView[2] - fieldOfView[0];
        float dy = fieldOfView[3] - fieldOfView[1];
        normals[0] = dy;
        normals[1] = -dx;
        dx = fieldOfView[4] - fieldOfView[2];
        dy = fieldOfView[5] - fieldOfView[3];
        normals[2] = dy;
        normals[3] = -dx;
        // For each of the two normals, stores the range of the four corners' projections at the
        // normal's even index; odd indices are not written here.
        for (int edge = 0; edge < 4; edge += 2) {
            projectedMin[edge] = Double.POSITIVE_INFINITY;
            projectedMax[edge] = Double.NEGATIVE_INFINITY;
            float nx = normals[edge];
            float ny = normals[edge + 1];
            for (int corner = 0; corner < 8; corner += 2) {
                double proj = fieldOfView[corner] * nx + fieldOfView[corner + 1] * ny;
                if (proj < projectedMin[edge]) {
                    projectedMin[edge] = proj;
                }
                if (proj > projectedMax[edge]) {
                    projectedMax[edge] = proj;
                }
            }
        }

        currentTimeMillis = TimeUnit.MILLISECONDS.convert(System.nanoTime(), TimeUnit.NANOSECONDS);
        float deltaT = lastTimeMillis - currentTimeMillis;
        lastTimeMillis = currentTimeMillis;
        // Movement of the camera centre in content units since the previous update.
        float deltaX = translateX - previousTranslateX;
        float deltaY = translateY - previousTranslateY;
        previousTranslateX = translateX;
        previousTranslateY = translateY;
        this.deltaX = deltaX;
        this.deltaY = deltaY;
        // Set on every completed update; readers clear it with setIsTransformationDirty(false).
        transformationDirty = true;
    }

    /**
     * Sends the async message that stops the fling action.
     */
    public void forceFinish() {
        Message msg = handler.obtainMessage(6);
        handler.sendMessage(msg);
    }

    /**
     * Stops the scroller and the fling action.
     */
    private void stopFling() {
        scroller.forceFinished(true);
        // Choreographer.getInstance() belongs to the calling thread, so this removes only a
        // callback posted from the same thread.
        Choreographer.getInstance().removeFrameCallback(this);
        flinging = false;
    }

    /**
     * Initialization.
     */
    protected void init() {
        // Drops all queued camera messages before clearing state.
        handler.removeCallbacksAndMessages(null);
        scroller.forceFinished(true);
        contentToScreenMatrix.reset();
        viewMatrix.reset();
        Arrays.fill(fieldOfView, 0);
        fieldOfViewBBox.set(0, 0, 0, 0);
        roll = 0;
        scale = 0;
        translateX = 0;
        translateY = 0;
        fitScale = 0;
        zoomInLimit = 32;
        zoomRange = 0;
        scaleUnit = 0;
        viewport.set(0, 0, 0, 0);
        contentSize.set(0, 0, 0, 0);
        availableCamRegion.set(0, 0, 0, 0);
        mapWidthScreenSpace = 0;
        mapHeightScreenSpace = 0;
        fovWidthScreenSpace = 0;
        fovHeightScreenSpace = 0;
        zoom = 0;
        lastPivotX = 0;
        lastPivotY = 0;

        transformationDirty = false;
        userInteracting = false;
        flinging = false;
        // With viewport and content empty this returns at once; the camera stays inert until
        // setViewport and setContentSize supply sizes.
        updateTransform();
    }

    /**
     * Starts async messaging for resetting the camera state.
     */
    public void reset() {
        Message msg = handler.obtainMessage(1);
        handler.sendMessage(msg);
    }

    /**
     * Resets the camera state.
     */
    private void resetState() {
        stopFling();
        contentToScreenMatrix.reset();
        viewMatrix.reset();
        // Centres on the content, or on the origin when no content size is known. Scale 1 is then
        // clamped into the allowed zoom.
        if (!contentSize.isEmpty()) {
            translateX = contentSize.centerX();
            translateY = contentSize.centerY();
        } else {
            translateX = 0;
            translateY = 0;
        }
        roll = 0;
        scale = 1.0f;
        updateTransform();
    }

    /**
     * Converts a screen point to a global world point (i.e. the web mercator units of the geojson).
     * Example passing in (0, 0) will convert the top left of the screen to the location in the
     * global world point coordinates.
     * @param viewportX
     * @param viewportY
     * @return
     */
    public float[] screenToGlobal(float viewportX, float viewportY) {
        float[] tmp = new float[2];
        // Computes the inverse of viewMatrix directly, in a new array each call. Example: viewport
        // centre (540, 960), zoom 2, roll 0 and camera at (500, 1000) map screen (640, 960) to
        // (550, 1000).
        float dx = viewportX - viewport.centerX();
        float dy = viewportY - viewport.centerY();
        dx /= zoom;
        dy /= zoom;
        double angle = Math.toRadians(roll);
        double sinTheta = Math.sin(angle);
        double cosTheta = Math.cos(angle);
        tmp[0] = (float) (dx * cosTheta - dy * sinTheta) + translateX;
        tmp[1] = (float) (dx * sinTheta + dy * cosTheta) + translateY;
        return tmp;
    }

    /**
     * Returns the viewMatrix.
     * @return
     */
    public Matrix getMatrix() {
        synchronized (matrixLock) {
            // Returns a copy, so callers may change it without affecting the camera.
            return new Matrix(viewMatrix);
        }
    }

    /**
     * Copies the viewMatrix to the passed in matrix.
     * @param matrix
     * @return
     */
    public Matrix copyMatrix(Matrix matrix) {
        synchronized (matrixLock) {
            // Fills the caller's matrix instead of allocating a new one.
            matrix.set(viewMatrix);
            return matrix;
        }
    }

    /**
     * Sets the scale.
     * @param value
     */
    public void setScale(float value) {
        // Send the message and call the applyScale method.
        Message msg = handler.obtainMessage(100, value * 10000f);
        handler.sendMessage(msg);
    }

    /**
     * Applies the scale.
     * @param value
     */
    private void applyScale(float value) {
        // Example: setScale(0.25) arrives as 2500 and becomes 0.25 again. Zero is ignored, and any
        // other value is clamped in updateTransform.
        float newScale = value * 0.0001f;
        if (newScale != 0) {
            stopFling();
            scale = newScale;
            updateTransform();
        }
    }

    /**
     * Sets addScale async by sending a message.
     * @param value
     */
    public void addScale(float value) {
        Message msg = handler.obtainMessage(103, value * 10000f);
        handler.sendMessage(msg);
    }

    /**
     * Adds Scale
     * @param value
     */
    private void addScaleInternal(float value) {
        float delta = value * 0.0001f;
        // A zero delta is ignored. A result below zero gives a negative zoom, which clamps to
        // fitScale.
        if (delta != 0) {
            stopFling();
            scale += delta;
            updateTransform();
        }
    }

    /**
     * Zooms in with the default zoom value (1.0/4).
     */
    public void zoomIn() {
        // Uses scale as read on the calling thread. A quarter less scale is a third more zoom: 0.4
        // becomes 0.3.
        float newScale = scale - (scale * 1.0f / 4.0f);
        this.setScale(newScale);
    }

    /**
     * Zooms out with the default zoom value (1.0/4).
     */
    public void zoomOut() {
        // A quarter more scale is a fifth less zoom: 0.4 becomes 0.5.
        float newScale = scale + (scale * 1.0f / 4.0f);
        this.setScale(newScale);
    }
    public void zoomTo(RectF region) {
        this.zoomTo(region, 0);
    }
    public void zoomTo(RectF region, int inset) {
        Message msg = handler.obtainMessage(108, inset, inset, region);
        handler.sendMessage(msg);
    }
    private void zoomToRegion(RectF region, int inset) {
        // A null region, or one with zero width or height, is ignored.
        if (region == null || region.width() == 0 || region.height() == 0) {
            return;
        }
        if (viewport.isEmpty()) {
            // With no viewport yet, the request is posted again and retried on each pass of the
            // looper until setViewport gives it a size.
            this.zoomTo(region, inset);
        } else {
            stopFling();
            RectF insetRegion = new RectF(region);
            // A negative inset grows the region by inset on every side, leaving a margin around
            // it.
            insetRegion.inset(-inset, -inset);
            RectF offsetViewport = new RectF(viewport);
            // The viewport is centred on the origin, so the matrix translation is measured from
            // the screen centre.
            offsetViewport.offset(-viewport.centerX(), -viewport.centerY());
            Matrix fitMatrix = new Matrix();
            if (fitMatrix.setRectToRect(insetRegion, offsetViewport, Matrix.ScaleToFit.CENTER)) {
                float[] m = new float[9];
                fitMatrix.getValues(m);
                // m[3] is the y skew, zero for this unrotated fit, so the root equals the fit
                // scale s in m[4], and scale becomes 1/s.
                float sx = m[3];
                float sy = m[4];
                scale = (float) (1.0f / Math.sqrt(sx * sx + sy * sy));
                // m[2] is minus the region centre times s, so this recovers the centre. Example:
                // region 0..200 x 0..100 in a 1000x1000 viewport gives s = 5, m[2] = -500 and
                // translateX = 100. Roll is kept, and the fit is computed as if it were 0.
                translateX = m[2] * -scale;
                translateY = m[5] * -scale;
                updateTransform();
            }
        }
    }

    /**
     * Sends the async message to scale around the pivot.
     * @param amount
     * @param pivotX
     * @param pivotY
     */
    public void addS(float amount, float pivotX, float pivotY) {
        // The pivot travels as scaled ints; the amount travels unscaled in obj.
        Message msg = handler.obtainMessage(106, (int) (pivotX * 10000.0f), (int) (pivotY * 10000.0f), amount);
        handler.sendMessage(msg);
    }

    /**
     * Divides the scale by the amount while keeping the pivot point in place.
     * @param amount
     * @param pivotX
     * @param pivotY
     */
    private void zoomAroundPivot(float amount, float pivotX, float pivotY) {
        pivotX *= 0.0001f;
        pivotY *= 0.0001f;
        // An amount above 1 zooms in, below 1 zooms out; 0 is ignored.
        if (amount != 0) {
            lastPivotX = pivotX;
            lastPivotY = pivotY;
            stopFling();
            scale /= amount;
            // The pivot is resolved with the zoom from before this call, since updateTransform has
            // not run yet.
            float[] tmpPoint = screenToGlobal(pivotX, pivotY);
            float dx = translateX - tmpPoint[0];
            float dy = translateY - tmpPoint[1];
            // This matches pivot + dx / amount to first order; amount 1.1 gives the factor 0.9
            // instead of 0.909.
            translateX = dx * (1.0f - amount) + translateX;
            translateY = dy * (1.0f - amount) + translateY;
            updateTransform();
        }
    }

    /**
     * Zooms to a percentage of the fitScale and zoomInLimit set.
     * @param percent
     */
    public void framePerCent(float percent) {
        // Percent 0 means fitScale and 100 means zoomInLimit; with fitScale 2 and limit 32, 50%
        // gives zoom 17 and scale 1/17.
        percent /= 100.0f;
        float zoom = (zoomRange * percent) + fitScale;
        this.setScale(1.0f / zoom);
    }

    /**
     * Returns the scale.
     * @return
     */
    public float getScale() {
        return scale;
    }

    /**
     * Returns the zoom.
     * @return
     */
    public float getZoom() {
        return zoom;
    }

    /**
     * Returns the zoomInLimit (default 32).
     * @return
     */
    public float getZoomInMax() {
        return zoomInLimit;
    }

    /**
     * Sets the zoomInMax.
     * @param zoomInMax
     */
    public void setZoomInMax(float zoomInMax) {
        // Applied at once on the calling thread, not through the handler.
        zoomInLimit = zoomInMax;
        updateTransform();
    }

    /**
     * Returns the scaleUnit.
     * @return
     */
    public float getScaleUnit() {
        return scaleUnit;
    }

    /**
     * Sets the scale to the zoomInLimit.
     */
    public void zoomOutMax() {
        // Sets scale directly on the calling thread; updateTransform then clamps the resulting
        // zoom into [fitScale, zoomInLimit].
        scale = zoomInLimit;
        updateTransform();
    }

    /**
     * Sets the zoom to the zoomInLimit.
     */
    public void zoomInMax() {
        scale = 1.0f / zoomInLimit;
        updateTransform();
    }

    /**
     * Returns the roll.
     * @return
     */
    public float getRoll() {
        return roll;
    }

    /**
     * Sets async messaging for the roll.
     * @param dgr
     */
    public void setRoll(float dgr) {
        // Degrees, scaled by 10000 in obj; the result is normalized to [0, 360).
        Message msg = handler.obtainMessage(101, dgr * 10000.0f);
        handler.sendMessage(msg);
    }

    /**
     * Applies the roll.
     * @param dgr
     */
    private void applyRoll(float dgr) {
        stopFling();
        roll = dgr * 0.0001f;
        updateTransform();
    }

    /**
     * Adds the roll.
     * @param dgr
     */
    public void addRoll(float dgr) {
        Message msg = handler.obtainMessage(104, dgr * 10000.0f);
        handler.sendMessage(msg);
    }

    /**
     * Applies the delta to the roll.
     * @param value
     */
    private void applyRollDelta(float value) {
        stopFling();
        // No pivot, so this turns the view about the screen centre.
        roll += (value * 0.0001f);
        updateTransform();
    }

    /**
     * Applies addRoll asynchronously with the pivot in mind.
     * @param dgr
     * @param pivotX
     * @param pivotY
     */
    public void addRoll(float dgr, float pivotX, float pivotY) {
        // dgr travels unscaled in obj.
        Message msg = handler.obtainMessage(107, (int) (pivotX * 10000.0f), (int) (pivotY * 10000.0f), dgr);
        handler.sendMessage(msg);
    }

    /**
     * Rotates the camera around the pivot.
     * @param dgr
     * @param pivotX
     * @param pivotY
     */
    private void rotateAroundPivot(float dgr, float pivotX, float pivotY) {
        // Convert the pivot points
        pivotX *= 0.0001f;
        pivotY *= 0.0001f;
        lastPivotX = pivotX;
        lastPivotY = pivotY;
        stopFling();
        // Rotates the camera centre about the pivot's content point by dgr and then adds dgr to
        // roll, so that point stays under the pivot on screen.
        float[] tmpPoint = screenToGlobal(pivotX, pivotY);
        float dx = translateX - tmpPoint[0];
        float dy = translateY - tmpPoint[1];
        double angle = Math.toRadians(dgr);
        double sinTheta = Math.sin(angle);
        double cosTheta = Math.cos(angle);
        translateX = (float) (dx * cosTheta - dy * sinTheta) + tmpPoint[0];
        translateY = (float) (dx * sinTheta + dy * cosTheta) + tmpPoint[1];
        roll += dgr;
        updateTransform();
    }

    /**
     * Sets the translation.
     * @param x
     * @param y
     */
    public void setTranslation(float x, float y) {
        Message msg = handler.obtainMessage(102, (int) (x * 10000.0f), (int) (y * 10000.0f));
        handler.sendMessage(msg);
    }

    /**
     * Sets the translation async.
     * @param x
     * @param y
     */
    private void applyTranslation(float x, float y) {
        // Absolute position in content units, limited to about ±214748 by the int transport. A
        // running fling is not stopped.
        translateX = (x) / 10000.0f;
        translateY = (y) / 10000.0f;
        updateTransform();
    }

    public void addTranslateGlbl(float x, float y) {
        Message msg = handler.obtainMessage(110, (int) (x * 10000.0f), (int) (y * 10000.0f));
        handler.sendMessage(msg);
    }
    /**
     * Expects x and y already multiplied by 10000. The offset is rotated by roll so it follows
     * screen axes, but it stays in content units and is not divided by zoom.
     */
    public void _addTranslateGlbl(float x, float y) {
        x *= 0.0001f;
        y *= 0.0001f;
        stopFling();
        double sinTheta = Math.sin(Math.toRadians(roll));
        double cosTheta = Math.cos(Math.toRadians(roll));
        translateX = (float) (translateX + (x * cosTheta - y * sinTheta));
        translateY = (float) (translateY + (x * sinTheta + y * cosTheta));
        updateTransform();
    }
    /**
     * Sends the async message to add the translation.
     * @param x
     * @param y
     */
    public void addTranslate(float x, float y) {
        Message msg = handler.obtainMessage(105, (int) (x * 10000.0f), (int) (y * 10000.0f));
        handler.sendMessage(msg);
    }
    /**
     * Expects x and y already multiplied by 10000, and adds them along content axes without
     * rotation.
     */
    public void _addTranslate(float x, float y) {
        stopFling();
        translateX += ((x) * 0.0001f);
        translateY += ((y) * 0.0001f);
        updateTransform();
    }
    /**
     * Camera centre in content coordinates.
     */
    public float getX() {
        return translateX;
    }
    public float getY() {
        return translateY;
    }

    /**
     * Starts fling with the appropriate velocities.
     * @param x
     * @param y
     */
    public void fling(float x, float y) {
        Message msg = handler.obtainMessage(109, (int) (x * 10000.0f), (int) (y * 10000.0f));
        handler.sendMessage(msg);
    }

    /**
     * Starts the fling action.
     * @param x
     * @param y
     */
    private void startFling(float x, float y) {
        x *= 0.0001f;
        y *= 0.0001f;
        stopFling();
        // Rotate the velocity by the current roll angle.
        float angle = (float) Math.toRadians(roll);
        double sinTheta = Math.sin(angle);
        double cosTheta = Math.cos(angle);
        double rotVx = x * cosTheta - y * sinTheta;
        double rotVy = x * sinTheta + y * cosTheta;
        // Scale the velocity by the current scale.
        double zoom = 0.5 * scale;
        // The velocity is negated because dragging moves the content opposite to the camera, and
        // 0.5 * scale turns pixels into content units at half strength. Overscroll is 10% of the
        // content per axis, such as 100 and 200 for 1000x2000 content.
        scroller.fling((translateX * 1.0f), (translateY * 1.0f),
                (float) (-rotVx * zoom), (float) (-rotVy * zoom),
                availableCamRegion.left, availableCamRegion.right,
                availableCamRegion.top, availableCamRegion.bottom,
                contentSize.width() * 0.1f, contentSize.height() * 0.1f);
        // Frame callbacks go to this thread's Choreographer, so doFrame runs on the handler
        // thread.
        flinging = true;
        // Post frame callback
        Choreographer.getInstance().postFrameCallback(this);
    }

    /**
     * Processes the next frame.
     * @param frameTimeNanos
     */
    @Override
    public void doFrame(long frameTimeNanos) {
        // A touch during a fling cancels it.
        if (userInteracting) {
            if (!scroller.isFinished()) {
                stopFling();
            }
        } else if (!scroller.isFinished()) {
            // Advances one step and reposts while the scroller runs. Once it has finished, the
            // callback is not reposted, and updateTransform clamps again.
            scroller.computeScrollOffset();
            translateX = scroller.getCurrX();
            translateY = scroller.getCurrY();
            updateTransform();

            Choreographer.getInstance().postFrameCallback(this);
        } else {
            flinging = false;
        }
    }

    /**
     * Set the async messaging for userInteracting.
     * @param touch
     */
    public void setIsUserInteracting(boolean touch) {
        // The flag is applied on the handler thread, so isUserInteracting reads the previous value
        // until this message runs.
        Message msg = handler.obtainMessage(5, touch);
        handler.sendMessage(msg);
    }

    /**
     * Applies if the user is touching the map or not.
     * @param interacting
     */
    private void applyUserInteracting(boolean interacting) {
        synchronized (userInteractingLock) {
            userInteracting = interacting;
        }
    }

    /**
     * Returns if the user is touching the map or not.
     * @return
     */
    public boolean isUserInteracting() {
        synchronized (userInteractingLock) {
            return userInteracting;
        }
    }

    /**
     * Sets the viewport with the passed in width and height.
     * @param width
     * @param height
     */
    public void setViewport(int width, int height) {
        // Applied at once on the calling thread; the viewport origin is always (0, 0).
        viewport.set(0, 0, width, height);
        updateTransform();
    }

    /**
     * Returns viewport.
     * @return
     */
    public Rect getViewport() {
        // This and the other RectF, Rect and array getters return the live objects, so changing
        // them changes camera state without running updateTransform.
        return viewport;
    }

    /**
     * Returns the mapWidthScreenSpace.
     * @return
     */
    public float getMapWidthScreenSpace() {
        return mapWidthScreenSpace;
    }

    /**
     * Returns the map height in screen space.
     * @return
     */
    public float getMapHeightSceenSpace() {
        return mapHeightScreenSpace;
    }

    /**
     * Returns the fieldOfView.
     * @return
     */
    public float[] getFieldOfView() {
        return fieldOfView;
    }

    /**
     * Returns the FOV bounding box.
     * @return
     */
    public RectF getFieldOfViewBBox() {
        return fieldOfViewBBox;
    }

    /**
     * Sets the async messaging call for the content size (i.e. boundary box of the geojson data).
     * @param contentSize
     */
    public void setContentSize(RectF contentSize) {
        // Only the reference is queued; applyContentSize copies the values on the handler thread,
        // so edits made before then are picked up.
        Message msg = handler.obtainMessage(4, contentSize);
        handler.sendMessage(msg);
    }

    /**
     * Applies the content size and updates the transform.
     * @param newSize
     */
    private void applyContentSize(RectF newSize) {
        contentSize.set(newSize);
        updateTransform();
    }

    public RectF getContentSize() {
        return contentSize;
    }

    public RectF getAvailableCamRegion() {
        return availableCamRegion;
    }
    public boolean isFling() {
        synchronized (flingLock) {
            return flinging;
        }
    }
    public boolean isTransformationDirty() {
        synchronized (transformationLock) {
            return transformationDirty;
        }
    }
    public void setIsTransformationDirty(boolean isTransformationDirty) {
        synchronized (transformationLock) {
            transformationDirty = isTransformationDirty;
        }
    }
    public float getDeltaX() {
        return deltaX;
    }
    public float getDeltaY() {
        return deltaY;
    }
}
