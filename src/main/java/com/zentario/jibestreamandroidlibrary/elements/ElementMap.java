/*
 * Map element that draws its shape with RenderStyle paints for idle, highlighted and selected
 * states. The constructor supplies defaults: grey fill when idle, red fill with a 2-wide grey
 * stroke when selected, and a lighter red fill when highlighted. onRender layers idle, then
 * highlighted, then selected, each drawn as fill then stroke, inside a canvas translated by the
 * element plus shape offsets. A touch paint replaces all layers with a single draw. The setters
 * swap the style object, and null turns that layer off.
 */
package com.zentario.jibestreamandroidlibrary.elements;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.zentario.jibestreamandroidlibrary.shapes.IShape;
import com.zentario.jibestreamandroidlibrary.styles.IRenderStyle;
import com.zentario.jibestreamandroidlibrary.styles.RenderStyle;
import com.zentario.jibestreamandroidlibrary.utils.ColorsMaterialDesign;

//--------ELEMENT MAP--------//

/**
 * Generic map elements will have this graphic signature
 */
public class ElementMap extends Element implements IRenderStyle {

    //--------RENDER STYLE--------//
    protected volatile RenderStyle styleIdle = null;
    protected volatile RenderStyle styleSelected = null;
    protected volatile RenderStyle styleHighlighted = null;

    public ElementMap() {
        super();

        // The idle colour is set directly on paintFill, while the other states use setter methods.
        styleIdle = new RenderStyle(Paint.Style.FILL);
        //--------IDLE--------//
        styleIdle.paintFill.setColor(ColorsMaterialDesign.GREY6);
        //--------SELECTED--------//
        styleSelected = new RenderStyle(Paint.Style.FILL_AND_STROKE);
        styleSelected.setFillColor(ColorsMaterialDesign.RED6);
        styleSelected.setStrokeColor(ColorsMaterialDesign.GREY8);
        styleSelected.setStrokeWidth(2);
        //--------HIGHLIGHTED--------//
        styleHighlighted = new RenderStyle(Paint.Style.FILL);
        styleHighlighted.setFillColor(ColorsMaterialDesign.RED3);
    }

    //--------OVERRIDDEN METHODS--------//
    @Override
    public void onRender(Canvas canvas, Paint touchPaint) {
        //Properties
        final IShape shape = getShape();

        if (shape != null) {
            final float elementOffsetX = this.getOffsetX();
            final float elementOffsetY = this.getOffsetY();
            final float shapeOffsetX = shape.getOffsetX();
            final float shapeOffsetY = shape.getOffsetY();

            //Position check
            final boolean offsetCheck = (elementOffsetX != 0 || elementOffsetY != 0 || shapeOffsetX != 0 || shapeOffsetY != 0);

            // Translates only when some offset is nonzero. The restore below tests the same flag,
            // so save and restore stay paired.
            if (offsetCheck) {
                canvas.save();
                canvas.translate(elementOffsetX + shapeOffsetX, elementOffsetY + shapeOffsetY);
            }

            // A touch paint replaces all state styles with one draw of the shape.
            if (touchPaint != null) {
                shape.onDraw(canvas, touchPaint);
            } else {
                //--------IDLE--------//
                if (styleIdle != null) {
                    //Fill
                    if (styleIdle.paintFill != null)
                        shape.onDraw(canvas, styleIdle.paintFill);
                    //Stroke
                    if (styleIdle.paintStroke != null)
                        shape.onDraw(canvas, styleIdle.paintStroke);
                }

                //--------HIGHLIGHTED--------//
                if (isHighlightable() && this.isHighlightState()) {
                    // The highlight layer draws only when the element is both highlightable and
                    // highlighted, and it lands over the idle layer.
                    if (styleHighlighted != null) {
                        //Fill
                        if (styleHighlighted.paintFill != null)
                            shape.onDraw(canvas, styleHighlighted.paintFill);
                        //Stroke
                        if (styleHighlighted.paintStroke != null)
                            shape.onDraw(canvas, styleHighlighted.paintStroke);
                    }
                }

                //--------SELECTED--------//
                if (isSelectable() && this.isSelectState()) {
                    // The selected layer comes last, so it paints over both idle and highlight;
                    // its fill is drawn first, with the stroke on top.
                    if (styleSelected != null) {
                        //Fill
                        if (styleSelected.paintFill != null) {
                            shape.onDraw(canvas, styleSelected.paintFill);
                        }
                        //Stroke
                        if (styleSelected.paintStroke != null) {
                            shape.onDraw(canvas, styleSelected.paintStroke);
                        }
                    }
                }
            }

            //--------DEBUG--------//
            final boolean debugBounds = this.isBoundingBoxVisible();
            if (debugBounds) {
                // The debug box is drawn in the translated canvas, so it moves with the offsets.
                canvas.drawRect(this.getShape().getBBox(), paintDebug);
            }

            if (offsetCheck) {
                canvas.restore();
            }
        }
    }

    //--------INTERFACE IMPLEMENTATION--------//
    @Override
    public RenderStyle getStyleIdle() {
        return styleIdle;
    }

    /**
     * Replaces the style reference; onRender skips this layer while it is null.
     */
    @Override
    public void setStyleIdle(RenderStyle style) {
        styleIdle = style;
    }

    @Override
    public RenderStyle getStyleSelected() {
        return styleSelected;
    }

    @Override
    public void setStyleSelected(RenderStyle style) {
        styleSelected = style;
    }

    @Override
    public RenderStyle getStyleHighlighted() {
        return styleHighlighted;
    }

    @Override
    public void setStyleHighlighted(RenderStyle style) {
        styleHighlighted = style;
    }
}
