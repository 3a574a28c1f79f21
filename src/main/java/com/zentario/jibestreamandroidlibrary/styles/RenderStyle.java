/*
 * Wraps up to two Paint objects, one for filling and one for stroking, and creates them according
 * to a Paint.Style. FILL creates only the fill paint, STROKE only the stroke paint, and
 * FILL_AND_STROKE both. The colour, alpha and width setters change the matching paint and return
 * it, or log an error and return null when the current style did not create that paint. set()
 * copies another style's paint references, so the two instances then share the same Paint objects.
 */
package com.zentario.jibestreamandroidlibrary.styles;

import android.graphics.Paint;
import android.util.Log;

public class RenderStyle {
    protected static final String TAG = "RenderStyle";

    public  Paint paintFill;
    public  Paint paintStroke;
    public  String name;
    /**
     * Decides which paints exist. When it is null, createPaints builds none.
     */
    private Paint.Style style;

    public RenderStyle(String name, Paint.Style style) {
        this.paintFill = null;
        this.paintStroke = null;

        this.name = "NoNameDefined";

        this.name = name;
        this.style = style;
        this.createPaints();
    }

    /**
     * With a null style no paints are created, so every colour setter returns null until setStyle
     * is called.
     */
    public RenderStyle() {
        this("NoNameDefined", null);
    }

    public RenderStyle(Paint.Style style) {
        this("NoNameDefined", style);
    }

    //**********************************************************************************************
    // Paint configuration methods.
    //**********************************************************************************************
    private void createPaints() {
        // A null style leaves the current paints untouched, so setStyle(null) keeps whatever
        // paints already exist.
        if (this.style != null) {
            // Clearing both paints first means a style change drops the paint the new style does
            // not use. For example, going from STROKE to FILL leaves paintStroke null.
            this.paintFill = null;
            this.paintStroke = null;

            switch (this.style) {
                case FILL:
                    this.paintFill = new Paint();
                    this.paintFill.setStyle(Paint.Style.FILL);
                    break;
                case STROKE:
                    this.paintStroke = new Paint();
                    this.paintStroke.setStyle(Paint.Style.STROKE);
                    break;
                case FILL_AND_STROKE:
                    this.paintFill = new Paint();
                    this.paintFill.setStyle(Paint.Style.FILL);

                    this.paintStroke = new Paint();
                    this.paintStroke.setStyle(Paint.Style.STROKE);

                    break;
            }
        }
    }

    //**********************************************************************************************
    // Color methods.
    //**********************************************************************************************
    public Paint setFillColor(int color) {
        // Takes a packed ARGB int and returns the fill paint, so calls can be chained.
        if (this.paintFill == null) {
            Log.e(TAG, "setFillColor: paintFill is null");
            return null;
        }

        this.paintFill.setColor(color);

        return this.paintFill;
    }

    /**
     * Uses Paint's 0 to 255 alpha range and overrides the alpha byte of any colour set earlier.
     */
    public Paint setFillAlpha(int alpha) {
        if (this.paintFill == null) {
            Log.e(TAG, "setFillColor: paintFill is null");
            return null;
        }

        this.paintFill.setAlpha(alpha);

        return this.paintFill;
    }

    public Paint setStrokeColor(int color) {
        if (this.paintStroke == null) {
            Log.e(TAG, "setFillColor: paintFill is null");
            return null;
        }

        this.paintStroke.setColor(color);

        return this.paintStroke;
    }

    public Paint setStrokeAlpha(int alpha) {
        if (this.paintStroke == null) {
            Log.e(TAG, "setFillColor: paintFill is null");
            return null;
        }

        this.paintStroke.setAlpha(alpha);

        return this.paintStroke;
    }

    public Paint setStrokeWidth(float width) {
        if (this.paintStroke == null) {
            Log.e(TAG, "setFillColor: paintFill is null");
            return null;
        }

        this.paintStroke.setStrokeWidth(width);

        return this.paintStroke;
    }

    //**********************************************************************************************
    // Setter / getter methods.
    //**********************************************************************************************
    public void set(RenderStyle renderStyle) {
        // Copies references, not Paint contents, so later edits through either RenderStyle affect
        // both. A null argument is ignored.
        if (renderStyle != null) {
            this.name = renderStyle.name;
            this.paintFill = renderStyle.paintFill;
            this.paintStroke = renderStyle.paintStroke;
            this.style = renderStyle.getStyle();
        }
    }

    public Paint.Style getStyle() {
        return this.style;
    }

    /**
     * Rebuilds the paints from scratch, discarding earlier colour, alpha and width. Call it before
     * the colour setters, not after.
     */
    public void setStyle(Paint.Style style) {
        this.style = style;
        this.createPaints();
    }
}
