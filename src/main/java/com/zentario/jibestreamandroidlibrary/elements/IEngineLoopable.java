package com.zentario.jibestreamandroidlibrary.elements;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.zentario.jibestreamandroidlibrary.intents.IntentTouch;
import com.zentario.jibestreamandroidlibrary.main.Camera;
import com.zentario.jibestreamandroidlibrary.main.M;

import java.util.ArrayList;

/**
 * Main Interface that keeps the common engine loop methods.
 */

public interface IEngineLoopable {
    /**
     * Called when the element is created, can be used for element setup.
     *
     * @param context
     * @param engine
     * @param lastFrameTimeMs
     * @param timeElapsedMs
     * @param camera
     */
    public void onCreate(Context context, M engine, long lastFrameTimeMs, long timeElapsedMs, Camera camera);

    /**
     * Called with the elements this element collides with.
     *
     * @param engine
     * @param collidesWith
     * @param lastFrameTimeMs
     * @param timeElapsedMs
     * @param FPS
     * @param camera
     */
    public void onCollision(M engine, ArrayList<Element> collidesWith, long lastFrameTimeMs, long timeElapsedMs, int FPS, Camera camera);

    /**
     * Used for any logic processing outside of collision detection.
     *
     * @param engine
     * @param lastFrameTimeMs
     * @param timeElapsedMs
     * @param FPS
     * @param camera
     */
    public void onUpdate(M engine, long lastFrameTimeMs, long timeElapsedMs, int FPS, Camera camera);

    /**
     * Pre process call before onRender.
     *
     * @param engine
     * @param lastFrameTimeMs
     * @param timeElapsedMs
     * @param FPS
     * @param camera
     */
    public void onPreRender(M engine, long lastFrameTimeMs, long timeElapsedMs, int FPS, Camera camera);

    /**
     * Actual rendering of the object to the canvas.
     *
     * @param canvas
     * @param touchPaint
     */
    public void onRender(Canvas canvas, Paint touchPaint);

    /**
     * Called when the object is cleaned up.
     *
     * @param context
     */
    public void onDestroy(Context context);

    //--------CALLBACKS--------//

    /**
     * Returns details of the touch that occurred to this element.
     *
     * @param interTouch     The Touch Event
     */
    public void onTouchEvent(IntentTouch interTouch);
}
