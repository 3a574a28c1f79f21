/*
 * Draws with three stroke paints shared by all instances and ignores the paint passed to onDraw.
 * Its box matches the circle's radius of 5.
 */
package com.zentario.jibestreamandroidlibrary.shapes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Utility glyph to visualize the origin: a blue circle with a red X axis line and a green Y axis line.
 */
public class TwoDent extends Shape {


    private final static Paint redPaint;
    private final static Paint greenPaint;
    private final static Paint bluePaint;

    static {
        // Built once when the class loads, so every instance draws with the same three 1-px stroke
        // paints.
        redPaint = new Paint();
        redPaint.setStyle(Paint.Style.STROKE);
        redPaint.setColor(0xFFFF0000);
        redPaint.setStrokeWidth(1);

        greenPaint = new Paint();
        greenPaint.setStyle(Paint.Style.STROKE);
        greenPaint.setColor(0xFF00FF00);
        greenPaint.setStrokeWidth(1);

        bluePaint = new Paint();
        bluePaint.setStyle(Paint.Style.STROKE);
        bluePaint.setColor(0xFF0000FF);
        bluePaint.setStrokeWidth(1);
    }

    public TwoDent() {
        // A box of plus or minus 5 encloses the circle and both 5-unit axis lines.
        setBBox(new RectF(-5, -5, 5, 5));
    }

    @Override
    public void onDraw(Canvas g, Paint paint) {
        g.drawCircle(0, 0, 5, bluePaint);
        g.drawLine(0, 0, 0, 5, greenPaint);
        g.drawLine(0, 0, 5, 0, redPaint);
    }

}
