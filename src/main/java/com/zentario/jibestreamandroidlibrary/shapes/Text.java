package com.zentario.jibestreamandroidlibrary.shapes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

public class Text extends Shape implements IShapeText {
    protected String textString = "Text";
    private Paint paint;

    /**
     * @param textString Text to display; the default is kept when null
     */
    public Text(String textString) {
        if (textString != null)
            this.textString = textString;
    }

    public Text() {
        this(null);
    }

    /**
     * Updates text-bounds
     */
    private void updateBounds() {
        // Bounds can only be measured once a paint is known, and onDraw supplies the first one.
        if (paint != null) {
            Rect boundsOfText = new Rect();
            paint.getTextBounds(textString, 0, textString.length(), boundsOfText);

            RectF bboxText = new RectF(boundsOfText);
            Paint.Align align = paint.getTextAlign();
            // getTextBounds measures as for left-aligned text. The box is shifted so it lines up
            // with where drawText places right- or center-aligned text. LEFT needs no shift.
            switch (align) {
                case RIGHT:
                    bboxText.offset(-bboxText
                            .width(), 0);
                    break;
                case CENTER:
                    bboxText.offset(-bboxText
                            .centerX(), 0);
                    break;
            }
            setBBox(bboxText);
        }
    }

    @Override
    public String getTextString() {
        return textString;
    }

    /**
     * Sets the text string attribute of the ShapeText object
     *
     * @param textString The new textString value
     */
    @Override
    public synchronized void setTextString(String textString) {
        this.textString = textString;
        updateBounds();
    }

    /**
     * Draws text
     *
     * @param g     Canvas to render text to
     * @param paint Paint to be used in rendering text
     */
    @Override
    public void onDraw(Canvas g, Paint paint) {
        // Re-measures only when a different paint object arrives. Changes made to the same paint
        // object do not refresh the bounds.
        if (this.paint != paint) {
            this.paint = paint;
            updateBounds();
        }
        g.drawText(textString, 0, 0, paint);
    }


}
