/*
 * Single-line text whose size is picked to fill a fixed fraction of a target width. updateBounds
 * measures the string at a reference size, scales the size to the width and clamps it to the min
 * and max limits. It then remeasures and stores the vertical offset and bounding box that onDraw
 * relies on. Each setter reruns updateBounds, so the stored size and offset follow the latest
 * string, width, limits and alignment.
 */
package com.zentario.jibestreamandroidlibrary.shapes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

public class TextFit extends Text implements IShapeTextBox {
    /**
     * Static, so a change applies to every instance, and only at its next updateBounds.
     */
    public static float PADDING = 0.8f;
    private float width;
    private float height;
    private float textSize;
    private float textOffsetY;
    private float minTextSize = 1;
    /**
     * Limits applied after scaling: a fitted size below 1 becomes 1, and one above 22 becomes 22.
     */
    private float maxTextSize = 22;
    private Paint.Align textAlign = Paint.Align.CENTER;
    private Rect textBounds = new Rect();
    /**
     * Used only for measuring. The paint handed to onDraw receives the resulting size and
     * alignment.
     */
    private Paint textPaint = new Paint();

    public TextFit(String text) {
        super(text);
        // Width is still 0 here, so for a non-empty string the fitted size is 0 and is clamped up
        // to minTextSize.
        updateBounds();
    }

    public TextFit() {
        this("Text");
    }

    @Override
    public synchronized void setTextString(String textString) {
        super.setTextString(textString);
        this.textString = textString;
        // Refits with this class's own measuring after the base class has stored the string.
        updateBounds();
    }

    @Override
    public synchronized float getWidth() {
        return width;
    }

    @Override
    public synchronized void setWidth(float width) {
        this.width = width;
        updateBounds();
    }

    @Override
    public synchronized float getHeight() {
        return height;
    }

    @Override
    public synchronized void setHeight(float height) {
        this.height = height;
        updateBounds();
    }

    public synchronized float getMinTextSize() {
        return minTextSize;
    }

    public synchronized void setMinTextSize(float minTextSize) {
        this.minTextSize = minTextSize;
        updateBounds();
    }

    public synchronized float getMaxTextSize() {
        return maxTextSize;
    }

    public synchronized void setMaxTextSize(float maxTextSize) {
        this.maxTextSize = maxTextSize;
        updateBounds();
    }

    public synchronized Paint.Align getTextAlign() {
        return textAlign;
    }

    public synchronized void setTextAlign(Paint.Align textAlign) {
        this.textAlign = textAlign;
        updateBounds();
    }

    private void updateBounds() {

        if (textString != null) {
            textPaint.setTextAlign(textAlign);

            // measure at a reference size, then scale the text size to fit the width
            float textMeasureSize = 100.0f;
            textPaint.setTextSize(textMeasureSize);
            textPaint.setTextScaleX(1);
            textPaint.getTextBounds(textString, 0, textString.length(), textBounds);
            textSize = (width * PADDING) / textBounds.width() * textMeasureSize;
            textSize = Math.min(Math.max(minTextSize, textSize), maxTextSize);

            textPaint.setTextSize(textSize);
            textPaint.getTextBounds(textString, 0, textString.length(), textBounds);
            // Half the measured height becomes the baseline y in onDraw. This moves the glyphs
            // down so their middle sits near y=0.
            textOffsetY = textBounds.height() * 0.5f;


            RectF bbox = new RectF(textBounds);
            // Moves the box left according to textAlign and down by textOffsetY, matching where
            // onDraw draws.
            float offsetX = textBounds.width() * -0.5f;
            if (textAlign == Paint.Align.LEFT) {
                offsetX = 0;
            } else if (textAlign == Paint.Align.RIGHT) {
                // RIGHT uses the advance width from measureText rather than the bounds width.
                offsetX = -textPaint.measureText(textString);
            }
            bbox.offset(offsetX, textOffsetY);

            setBBox(bbox);

        }
    }

    @Override
    public void onDraw(Canvas g, Paint paint) {
        // Writes size and alignment into the caller's paint, which keeps them after drawing.
        paint.setTextSize(textSize);
        paint.setTextAlign(textAlign);
        g.drawText(textString, 0, textOffsetY, paint);
    }
}
