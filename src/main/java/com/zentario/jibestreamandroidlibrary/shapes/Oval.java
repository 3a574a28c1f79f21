package com.zentario.jibestreamandroidlibrary.shapes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Oval class.
 *
 */
public class Oval extends Shape {

    private RectF rectF;

    public Oval() {
        // The default oval is 10 x 4, centred on the origin.
        this(new RectF(-5.0f, -2.0f, 5.0f, 2.0f));
    }

    public Oval(RectF rectF) {
        // The rect is kept by reference. Editing it later changes the drawing, but bbox only
        // follows on setRectF.
        this.rectF = rectF;
        updateBBox();
    }

    // Updates the BBox.
    private void updateBBox() {
        setBBox(rectF);
    }

    /**
     * Renders the oval.
     *
     * @param canvas to render to
     * @param paint  paint to use
     */
    @Override
    public void onDraw(Canvas canvas, Paint paint) {
        canvas.drawOval(rectF, paint);
    }

    public synchronized RectF getRectF() {
        return rectF;
    }

    public synchronized void setRectF(RectF rectF) {
        this.rectF = rectF;
        updateBBox();
    }
}
