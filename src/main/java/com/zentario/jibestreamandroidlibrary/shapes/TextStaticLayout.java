/*
 * Multi-line text wrapped to a pixel width by an Android StaticLayout. The layout is rebuilt
 * whenever the string, paint or width changes. The bounding box runs from the origin to the
 * layout's width and height, so it tracks the wrapped line count.
 */
package com.zentario.jibestreamandroidlibrary.shapes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * Multi-line text shape laid out with a {@link StaticLayout}.
 */
public class TextStaticLayout extends Shape implements IShapeText {
    private String text = "Text";
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
    private int width = 100;
    private TextPaint textPaint = new TextPaint();
    private StaticLayout layout;

    public TextStaticLayout() {
        // White text by default. It must be set before the first layout is built, because that
        // layout reads this paint.
        textPaint.setColor(0xffffffff);
        rebuildLayout();
    }

    private void rebuildLayout() {
        // Spacing multiplier 1 and extra 0 keep normal line spacing, and true adds the font's top
        // and bottom padding.
        layout = new StaticLayout(text, textPaint, width, alignment, 1.0f, 0.0f, true);
        setBBox(new RectF(0, 0, layout.getWidth(), layout.getHeight()));
    }

    /**
     * @param g     Canvas to render text to
     * @param paint Ignored; the layout's own text paint is used
     */
    @Override
    public void onDraw(Canvas g, Paint paint) {
        layout.draw(g);
    }

    @Override
    public synchronized String getTextString() {
        return text;
    }

    @Override
    public synchronized void setTextString(String text) {
        this.text = text;
        rebuildLayout();
    }

    public synchronized TextPaint getTextPaint() {
        return textPaint;
    }

    public synchronized void setTextPaint(TextPaint textPaint) {
        this.textPaint = textPaint;
        // Rebuilds so wrapping and bounds reflect the new paint's metrics.
        rebuildLayout();
    }

    public synchronized int getWidth() {
        return width;
    }

    public synchronized void setWidth(int width) {
        this.width = width;
        rebuildLayout();
    }

    /**
     * Not synchronized. The value changes after any rebuild triggered by the text, paint or width
     * setters.
     */
    public float getHeight() {
        return layout.getHeight();
    }
}
