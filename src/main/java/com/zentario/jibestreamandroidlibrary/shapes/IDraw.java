package com.zentario.jibestreamandroidlibrary.shapes;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * IDraw interface.
 *
 */
public interface IDraw {
    /**
     * Draws onto the given canvas.
     *
     * @param canvas to render to
     * @param paint  to use when rendering
     */
    void onDraw(Canvas canvas, Paint paint);
}
