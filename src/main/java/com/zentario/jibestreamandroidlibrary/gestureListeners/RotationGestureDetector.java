/*
 * Turns a stream of touch events into rotation steps for a listener. Down events record the
 * pointer ids, and the second finger's arrival also snapshots both start positions. Each move with
 * two tracked pointers measures the angle from the starting finger-to-finger line to the current
 * line. It reports the change since the previous move, along with the pointers' midpoint. Lift and
 * cancel events reset the stored previous angle, so the next gesture starts from zero.
 */
package com.zentario.jibestreamandroidlibrary.gestureListeners;

import android.view.MotionEvent;

/**
 * RotationGestureDetector contains logic to calculate the rotation given two pointers (fingers). The
 * rotation angle is calculated using atan2 between the two pointers and comparing it to the previous
 * calculation.
 */
public class RotationGestureDetector {
    private OnRotationGestureListener mListener;

    /**
     * angleRaw is the total rotation since the second finger went down. angle is the per-event
     * step reported to the listener.
     */
    private float angleRaw;
    private float angle;
    private float previousAngle;

    private float firstPointerStartX, secondPointerStartX;
    private float firstPointerStartY, secondPointerStartY;
    private int firstPointerId, secondPointerId;

    /**
     * An id of -1 means no pointer is tracked; ACTION_MOVE only measures when both ids are set.
     */
    public RotationGestureDetector(OnRotationGestureListener listener) {
        mListener = listener;
        this.firstPointerId = -1;
        this.secondPointerId = -1;
    }

    public interface OnRotationGestureListener {
        boolean onRotation(RotationGestureDetector rotationDetector, float focusX, float focusY);
    }

    public float getAngle() {
        return angle;
    }

    public float getAngleRaw() {
        return angleRaw;
    }

    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;

        try {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    this.firstPointerId = event.getPointerId(event.getActionIndex());
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:
                    this.secondPointerId = event.getPointerId(event.getActionIndex());

                    // Start positions are refreshed only when this check passes; otherwise the
                    // earlier snapshot stays in use.
                    if (this.firstPointerId <= event.getPointerCount() - 1) {
                        this.firstPointerStartX = event.getX(event.findPointerIndex(this.firstPointerId));
                        this.firstPointerStartY = event.getY(event.findPointerIndex(this.firstPointerId));

                        this.secondPointerStartX = event.getX(event.findPointerIndex(this.secondPointerId));
                        this.secondPointerStartY = event.getY(event.findPointerIndex(this.secondPointerId));
                    }
                    break;

                case MotionEvent.ACTION_CANCEL:
                    this.previousAngle = 0f;
                    this.firstPointerId = -1;
                    this.secondPointerId = -1;
                    break;

                // ACTION_UP clears only the first id and POINTER_UP only the second, while CANCEL
                // clears both.
                case MotionEvent.ACTION_UP:
                    this.previousAngle = 0f;
                    this.firstPointerId = -1;
                    break;

                case MotionEvent.ACTION_POINTER_UP:
                    this.previousAngle = 0f;
                    this.secondPointerId = -1;
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (this.firstPointerId != -1 && this.secondPointerId != -1) {
                        float fx = event.getX(event.findPointerIndex(this.firstPointerId));
                        float fy = event.getY(event.findPointerIndex(this.firstPointerId));

                        float sx = event.getX(event.findPointerIndex(this.secondPointerId));
                        float sy = event.getY(event.findPointerIndex(this.secondPointerId));

                        // The second pointer is passed as point 1, so each line runs from the
                        // first finger to the second.
                        this.angleRaw = calculateAngle(
                                this.secondPointerStartX, this.secondPointerStartY, this.firstPointerStartX, this.firstPointerStartY,
                                sx, sy,
                                fx, fy
                        );

                        // The step is the previous total minus the new total. For totals 10 then
                        // 15, the listener sees -5.
                        this.angle = this.previousAngle - this.angleRaw;
                        this.previousAngle = this.angleRaw;

                        if (mListener != null) {
                            // The focus passed to the listener is the midpoint between the two
                            // fingers.
                            float rx = (sx + fx) * 0.5f;
                            float ry = (sy + fy) * 0.5f;

                            handled = mListener.onRotation(this, rx, ry);
                        }
                    }
                    break;
            }
        } catch (IllegalArgumentException ex) {
            // Invalid pointer index; the event is ignored.
        }
        return handled;
    }

    /**
     * Returns, in degrees, the start line's atan2 angle minus the current line's, taken % 360
     * (sign kept) and folded into -180 to 180. For example, 350 becomes -10 and -350 becomes 10.
     */
    private float calculateAngle(float startX1, float startY1, float startX2, float startY2, float pX1, float pY1, float pX2, float pY2) {
        float angle = (float) Math.toDegrees((float) Math.atan2(startY1 - startY2, startX1 - startX2) - (float) Math.atan2(pY1 - pY2, pX1 - pX2)) % 360;

        if (angle < -180.f) {
            angle += 360.0f;
        }

        if (angle > 180.f) {
            angle -= 360.0f;
        }

        return angle;
    }
}
