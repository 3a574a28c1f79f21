/*
 * Draws an icon shape in layers: idle first, then highlighted, then selected. Each layer draws
 * only when its style is set, so later layers paint over earlier ones. A non-null touch paint
 * replaces every style with a single pass. The canvas is moved by the summed element and shape
 * offsets only when one of them is nonzero, and restored under the same test. The style setters
 * raise the style dirty flag.
 */
package com.zentario.jibestreamandroidlibrary.elements;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.zentario.jibestreamandroidlibrary.shapes.IconShape;
import com.zentario.jibestreamandroidlibrary.styles.IRenderStyleIcon;
import com.zentario.jibestreamandroidlibrary.styles.RenderStyleIcon;

//--------ELEMENT ICON--------//

/**
 * Element drawn with an {@link IconShape} using icon render styles.
 */
public class ElementIcon extends Element implements IRenderStyleIcon {

    //--------RENDER STYLE--------//
    public volatile RenderStyleIcon renderStyleIconIdle = null;
    public volatile RenderStyleIcon renderStyleIconSelected = null;
    public volatile RenderStyleIcon renderStyleIconHighlighted = null;

    //--------OVERRIDDEN METHODS--------//
    @Override
    public void onRender(Canvas canvas, Paint touchPaint) {
        // The cast requires the shape to be an IconShape; any other shape type throws
        // ClassCastException.
        final IconShape shape = (IconShape) getShape();

        if (shape != null) {
            final float elementOffsetX = this.getOffsetX();
            final float elementOffsetY = this.getOffsetY();
            final float shapeOffsetX = shape.getOffsetX();
            final float shapeOffsetY = shape.getOffsetY();

            //Position check
            final boolean offsetCheck = (elementOffsetX != 0 || elementOffsetY != 0 || shapeOffsetX != 0 || shapeOffsetY != 0);

            // Offsets add: element (5, 0) with shape (0, -3) translates by (5, -3). The same flag
            // pairs this save with the restore below.
            if (offsetCheck) {
                canvas.save();
                canvas.translate(elementOffsetX + shapeOffsetX, elementOffsetY + shapeOffsetY);
            }

            // With a touch paint the shape is drawn once with no style, and all state styles are
            // skipped.
            if (touchPaint != null) {
                shape.onDraw(canvas, null, touchPaint);
            } else {
                //--------IDLE--------//
                if (renderStyleIconIdle != null) {
                    shape.onDraw(canvas, renderStyleIconIdle, null);
                }

                //--------HIGHLIGHTED--------//
                if (isHighlightable() && this.isHighlightState() && renderStyleIconHighlighted != null) {
                    shape.onDraw(canvas, renderStyleIconHighlighted, null);
                }

                //--------SELECTED--------//
                if (isSelectable() && this.isSelectState() && renderStyleIconSelected != null) {
                    shape.onDraw(canvas, renderStyleIconSelected, null);
                }
            }

            //--------DEBUG--------//
            final boolean debugBounds = this.isBoundingBoxVisible();
            if (debugBounds) {
                // Drawn inside the translated canvas, so the debug box moves with the offsets.
                canvas.drawRect(this.getShape().getBBox(), paintDebug);
            }

            if (offsetCheck) {
                canvas.restore();
            }
        }
    }

    //--------INTERFACE IMPLEMENTATION--------//
    @Override
    public RenderStyleIcon getStyleIdle() {
        return renderStyleIconIdle;
    }

    @Override
    public void setStyleIdle(RenderStyleIcon style) {
        renderStyleIconIdle = style;
        setDirtyStyle(true);
    }

    @Override
    public RenderStyleIcon getStyleSelected() {
        return renderStyleIconSelected;
    }

    @Override
    public void setStyleSelected(RenderStyleIcon style) {
        renderStyleIconSelected = style;
        setDirtyStyle(true);
    }

    @Override
    public RenderStyleIcon getStyleHighlighted() {
        return renderStyleIconHighlighted;
    }

    @Override
    public void setStyleHighlighted(RenderStyleIcon style) {
        renderStyleIconHighlighted = style;
        setDirtyStyle(true);
    }
}
