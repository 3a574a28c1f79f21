/*
 * HUD element that shows the latest frame rate as text. onUpdate turns the FPS argument into the
 * string s. Once s is set, onRender draws the bounding box filled with the inherited idle style,
 * then the text, both at a fixed canvas offset of (50, 160). The box is sized once, in the
 * constructor, from a two-digit sample.
 */
package com.zentario.jibestreamandroidlibrary.elements;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.zentario.jibestreamandroidlibrary.main.Camera;
import com.zentario.jibestreamandroidlibrary.main.M;
import com.zentario.jibestreamandroidlibrary.utils.ColorsMaterialDesign;

public class FrameRatePerSecond extends ElementHUD {

    // ---------------------------------------------
    // Class Variables
    // ---------------------------------------------
    public String s;

    private final Paint textPaint;

    // ---------------------------------------------
    // Constructors
    // ---------------------------------------------
    public FrameRatePerSecond() {
        super();
        textPaint = new Paint();
        setInViewSpace(true);

        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(30.0f);
        textPaint.setColor(ColorsMaterialDesign.BLUE05);

        // The bounding box of the displayed frame rate text.
        final Rect textBounds = new Rect();

        final String sampleDoubleDigitNum = "00";
        // The text box is measured around the baseline origin, so its top is negative and lines up
        // with drawText at y 0.
        textPaint.getTextBounds(sampleDoubleDigitNum, 0, sampleDoubleDigitNum.length(), textBounds);

        // A negative inset grows the box by 10 on each side: 30 wide becomes 50.
        textBounds.inset(-10, -10);
        setBBox(new RectF(textBounds));
    }

    // ---------------------------------------------
    // Engine Methods
    // ---------------------------------------------

    @Override
    public void onUpdate(M engine, long lastFrameTimeMs, long timeElapsedMs, int FPS, Camera camera) {
        super.onUpdate(engine, lastFrameTimeMs, timeElapsedMs, FPS, camera);

        this.s = Integer.toString(FPS);
    }

    @Override
    public void onRender(Canvas canvas, Paint touchPaint) {
        // Nothing is drawn until the first onUpdate sets s.
        if (s != null) {
            canvas.save();
            canvas.translate(50, 160);
            canvas.drawRect(this.getBBox(), styleIdle.paintFill);
            canvas.drawText(this.s, 0, 0, textPaint);
            canvas.restore();
        }
    }
}
