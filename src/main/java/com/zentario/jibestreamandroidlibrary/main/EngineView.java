/*
 * A SurfaceView that renders at a fixed DPI and republishes its surface lifecycle and touch
 * gestures as local broadcasts tagged with this view's id. setUp computes densityScale as DPI over
 * the device's densityDpi. onSizeChanged uses it to size the surface and to build matrixDPI, and
 * surfaceChanged keeps the buffer at that size. Each touch event is mapped into surface
 * coordinates before it is broadcast and passed to the gesture, rotation and scale detectors,
 * whose callbacks broadcast their own intents. In edit mode setUp does nothing, so the detectors
 * and broadcast manager stay null.
 */
package com.zentario.jibestreamandroidlibrary.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.zentario.jibestreamandroidlibrary.gestureListeners.RotationGestureDetector;

public class EngineView extends SurfaceView
        implements
        ScaleGestureDetector.OnScaleGestureListener,
        SurfaceHolder.Callback,
        RotationGestureDetector.OnRotationGestureListener {

    public static final float DPI_240 = 240f;
    public static final float DPI_320 = 320f;
    public static final float DPI_400 = 400f;
    public static final float DPI_480 = 480f;
    public static final float DPI_560 = 560f;

    /**
     * Mutable and shared by all instances, but read only in setUp, so a change affects views
     * constructed afterwards, not existing ones.
     */
    static public float DPI = DPI_320;
    public int dpi;
    /**
     * Surface pixels per view pixel; for example DPI 320 on a 640 dpi device gives 0.5.
     */
    private float densityScale;

    public static final String SURFACE_CREATED = "com.zentario.engineview.surface_created";
    public static final String SURFACE_CHANGED = "com.zentario.engineview.surface_changed";
    public static final String SURFACE_DESTROYED = "com.zentario.engineview.surface_destroyed";
    public static final String ON_TOUCH_EVENT = "com.zentario.engineview.on_touch_event";
    public static final String ON_ROTATION = "com.zentario.engineview.on_rotation";
    public static final String ON_SCALE = "com.zentario.engineview.on_scale";
    public static final String ON_DOWN = "com.zentario.engineview.on_down";
    public static final String ON_SINGLE_TAP_UP = "com.zentario.engineview.on_single_tap_up";
    public static final String ON_SINGLE_TAP_CONFIRMED = "com.zentario.engineview.on_single_tap_confirmed";
    public static final String ON_DOUBLE_TAP = "com.zentario.engineview.on_double_tap";
    public static final String ON_SCROLL = "com.zentario.engineview.on_scroll";
    public static final String ON_LONGPRESS = "com.zentario.engineview.on_longpress";
    public static final String ON_FLING = "com.zentario.engineview.on_fling";

    /**
     * Put in every broadcast as the "id" extra so receivers can tell several views apart; see GUID
     * for how ids are issued.
     */
    public final int id = GUID.get();

    private int viewWidth;
    private int viewHeight;

    /**
     * Rebuilt on each size change to scale view coordinates by densityScale, then applied to touch
     * events in place.
     */
    public Matrix matrixDPI = new Matrix();
    public LocalBroadcastManager localBroadcastManager;

    private ScaleGestureDetector scaleGestureDetector;
    private GestureDetectorCompat gestureDetector;
    private RotationGestureDetector rotationGestureDetector;

    public EngineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The application context is passed so the broadcast manager and detectors do not hold the
        // activity context.
        setUp(context.getApplicationContext());
    }

    public EngineView(Context context) {
        super(context);
        setUp(context.getApplicationContext());
    }

    private void setUp(Context context) {
        // Skips all setup in layout previews, where window and broadcast services are not
        // available.
        if (!isInEditMode()) {
            SurfaceHolder holder = this.getHolder();
            holder.addCallback(this);
            DisplayMetrics dm = new DisplayMetrics();

            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(dm);

            Log.i("EngineView", "density: " + dm.density);
            Log.i("EngineView", "densityDpi: " + dm.densityDpi);
            Log.i("EngineView", "scaledDensity: " + dm.scaledDensity);
            Log.i("EngineView", "xdpi: " + dm.xdpi);
            Log.i("EngineView", "ydpi: " + dm.ydpi);

            // densityDpi is the bucketed density, not the physical xdpi or ydpi, so the scale
            // follows the device's density class.
            dpi = dm.densityDpi;
            // ratio between the fixed rendering DPI and the screen's DPI
            densityScale = DPI / dpi;

            scaleGestureDetector = new ScaleGestureDetector(context, this);
            rotationGestureDetector = new RotationGestureDetector(this);
            gestureDetector = new GestureDetectorCompat(context, new TouchGestureListener());

            localBroadcastManager = LocalBroadcastManager.getInstance(context);
        }
    }

    public int width() {
        return viewWidth;
    }

    public int height() {
        return viewHeight;
    }

    public float getScaleFactor() {
        return densityScale;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The cast truncates; at scale 0.5 a 1080x1920 view gives a 540x960 surface, and odd sizes
        // lose half a pixel.
        viewWidth = (int) (w * densityScale);
        viewHeight = (int) (h * densityScale);
        matrixDPI.reset();
        matrixDPI.setScale(densityScale, densityScale);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        // Receivers get only the id here; size arrives with SURFACE_CHANGED.
        Log.i("EngineView", ">>> surface created");
        Intent intent = new Intent(SURFACE_CREATED);
        intent.putExtra("id", id);
        localBroadcastManager.sendBroadcast(intent);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.i("EngineView", "surface destroyed");
        Intent intent = new Intent(SURFACE_DESTROYED);
        intent.putExtra("id", id);
        localBroadcastManager.sendBroadcast(intent);
    }

    @Override
    public void surfaceChanged(
            SurfaceHolder holder,
            int format,
            int width,
            int height) {
        // the surface buffer is kept at the scaled size; only report once it matches
        if (viewWidth != width || viewHeight != height)
            holder.setFixedSize(viewWidth, viewHeight);
        else {
            // Reached once the holder reports the fixed size; until then the size is forced and
            // nothing is broadcast, so receivers see only the scaled dimensions.
            Log.i("EngineView", "surface change, w: " + width + " h: " + height);
            Intent intent = new Intent(SURFACE_CHANGED);
            intent.putExtra("id", id);
            intent.putExtra("width", width);
            intent.putExtra("height", height);
            localBroadcastManager.sendBroadcast(intent);
        }
    }


    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Transforming in place means the broadcast copy and all three detectors see surface
        // coordinates, so gesture positions and distances match the scaled surface.
        event.transform(matrixDPI);

        Intent intent = new Intent(ON_TOUCH_EVENT);
        intent.putExtra("id", id);
        // A copy is attached, so the broadcast does not hold the framework's own event instance.
        intent.putExtra("motionEvent", MotionEvent.obtain(event));
        // getAction keeps pointer-index bits, so multi-touch pointer actions, like cancel, carry
        // no IsUserInteracting extra.
        if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_SCROLL) {
            intent.putExtra("IsUserInteracting", true);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            intent.putExtra("IsUserInteracting", false);
        }
        localBroadcastManager.sendBroadcast(intent);

        // All three detectors get the same event, so a two-finger gesture can produce scroll,
        // rotation and scale broadcasts together.
        gestureDetector.onTouchEvent(event);
        rotationGestureDetector.onTouchEvent(event);
        scaleGestureDetector.onTouchEvent(event);

        // Returning true claims the whole gesture, so later events of the sequence keep arriving
        // here.
        return true;
    }




    /**
     * Turns each GestureDetector callback into a broadcast with the matching action string and the
     * view id.
     */
    private class TouchGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            Intent intent = new Intent(ON_DOWN);
            intent.putExtra("id", id);
            intent.putExtra("motionEvent", e);
            localBroadcastManager.sendBroadcast(intent);
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            Intent intent = new Intent(ON_SINGLE_TAP_UP);
            intent.putExtra("id", id);
            intent.putExtra("motionEvent", MotionEvent.obtain(e));
            localBroadcastManager.sendBroadcast(intent);
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            Intent intent = new Intent(ON_SINGLE_TAP_CONFIRMED);
            intent.putExtra("id", id);
            intent.putExtra("motionEvent", MotionEvent.obtain(e));
            localBroadcastManager.sendBroadcast(intent);
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            Intent intent = new Intent(ON_DOUBLE_TAP);
            intent.putExtra("id", id);
            intent.putExtra("motionEvent", MotionEvent.obtain(e));
            localBroadcastManager.sendBroadcast(intent);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            Intent intent = new Intent(ON_SCROLL);
            intent.putExtra("id", id);
            intent.putExtra("motionEvent", e1);
            intent.putExtra("motionEvent2", e2);
            intent.putExtra("distanceX", distanceX);
            intent.putExtra("distanceY", distanceY);
            localBroadcastManager.sendBroadcast(intent);
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            Intent intent = new Intent(ON_LONGPRESS);
            intent.putExtra("id", id);
            intent.putExtra("motionEvent", MotionEvent.obtain(e));
            localBroadcastManager.sendBroadcast(intent);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            Intent intent = new Intent(ON_FLING);
            intent.putExtra("id", id);
            intent.putExtra("motionEvent", e1);
            intent.putExtra("motionEvent2", e2);
            intent.putExtra("velocityX", velocityX);
            intent.putExtra("velocityY", velocityY);
            localBroadcastManager.sendBroadcast(intent);
            return true;
        }
    }

    @Override
    public boolean onRotation(RotationGestureDetector rotationDetector, float pivotX, float pivotY) {
        // The pivot passed in is forwarded as the "x" and "y" extras alongside this angle.
        float angle = rotationDetector.getAngle();

        // Angles smaller than 0.0625 in magnitude are dropped without a broadcast.
        if (Math.abs(angle) < 0.0625f) return false;
        Intent intent = new Intent(ON_ROTATION);
        intent.putExtra("id", id);
        intent.putExtra("rotation", angle);
        intent.putExtra("x", pivotX);
        intent.putExtra("y", pivotY);
        localBroadcastManager.sendBroadcast(intent);

        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float scaleFactor = detector.getScaleFactor();

        // Factors within 0.00025 of 1 are skipped, e.g. 1.0002 is dropped but 1.001 is sent;
        // returning false leaves the detector accumulating from the last accepted event.
        if (Math.abs(1 - scaleFactor) < 0.00025f) return false;
        float focusX = detector.getFocusX();
        float focusY = detector.getFocusY();

        Intent intent = new Intent(ON_SCALE);
        intent.putExtra("id", id);
        intent.putExtra("scale", scaleFactor);
        intent.putExtra("focusX", focusX);
        intent.putExtra("focusY", focusY);
        localBroadcastManager.sendBroadcast(intent);

        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }
}
