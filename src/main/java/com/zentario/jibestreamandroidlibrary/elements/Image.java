/*
 * Draws a bitmap marker on the map, with optional highlight and selection circles beneath it, all
 * sized from one value. The constructor installs a bitmap shape, makes the element selectable and
 * highlightable, and sets up idle and selected fill styles. updateSizes derives the bitmap box and
 * the three circle radii from size, and setSize reruns it so they stay in step. onRender draws
 * either the touch circle alone, when a touch-map paint is passed, or the highlight circle, the
 * selection circle and then the bitmap, in that order, so the bitmap lies on top.
 */
package com.zentario.jibestreamandroidlibrary.elements;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects.Waypoint;
import com.zentario.jibestreamandroidlibrary.shapes.Circle;
import com.zentario.jibestreamandroidlibrary.styles.RenderStyle;
import com.zentario.jibestreamandroidlibrary.utils.ColorsMaterialDesign;

public class Image extends ElementMap {
    public com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects.Amenity amenityComponent;
    public Waypoint waypoint;

    /**
     * Half the bitmap's side length, and every drawn dimension is a multiple of it. Example: 10
     * gives a 20 by 20 bitmap and radii of 15, 13 and 15.
     */
    private float size = 10f;
    private com.zentario.jibestreamandroidlibrary.shapes.Image bitmapShape = new com.zentario.jibestreamandroidlibrary.shapes.Image();

    private Circle touchCircle = new Circle();
    private Circle selectedCircle = new Circle();
    private Circle highlightedCircle = new Circle();

    public Image() {
        super();

        setShape(bitmapShape);
        setSelectable(true);
        setHighlightable(true);

        styleIdle = new RenderStyle(Paint.Style.FILL);
        styleIdle.paintFill.setAntiAlias(true);
        styleIdle.paintFill.setFilterBitmap(true);

        styleSelected = new RenderStyle(Paint.Style.FILL);
        styleSelected.paintFill.setAntiAlias(true);
        styleSelected.paintFill.setColor(ColorsMaterialDesign.RED3);

        setHeadsUp(true);

        updateSizes();
    }

    /**
     * Bitmap width and height are doubled and then truncated to int, so a size of 10.4 yields 20,
     * not 20.8.
     */
    private void updateSizes() {
        bitmapShape.setWidth((int)(size * 2));
        bitmapShape.setHeight((int)(size * 2f));
        touchCircle.setRadius(size * 1.5f);
        selectedCircle.setRadius(size * 1.3f);
        highlightedCircle.setRadius(size * 1.5f);
    }

    @Override
    public synchronized void onRender(Canvas canvas, Paint paintTouchMap) {
        // The global matrix followed by the element offset maps shape-local coordinates onto the
        // canvas; the restore at the end undoes both, so later elements are unaffected.
        canvas.save();
        canvas.concat(getTransform().getGlobalMatrix());
        canvas.translate(getOffsetX(), getOffsetY());

        // A non-null touch paint means a hit-testing pass. Only the touch circle is drawn, so the
        // hit area is a circle of radius 1.5 times size rather than the bitmap.
        if (paintTouchMap != null) {
            touchCircle.onDraw(canvas, paintTouchMap);
        }
        else {
            // If it's highlightable and in the highlighted state.
            if (isHighlightable() && isHighlightState()) {
                if (styleHighlighted != null) {
                    if (styleHighlighted.paintFill != null) {
                        highlightedCircle.onDraw(canvas, styleHighlighted.paintFill);
                    }
                    if (styleHighlighted.paintStroke != null) {
                        highlightedCircle.onDraw(canvas, styleHighlighted.paintStroke);
                    }
                }
            }

            // If it's selectable and in the selected state.
            if ((isSelectable() && isSelectState())) {
                if (styleSelected != null) {
                    if (styleSelected.paintFill != null) {
                            selectedCircle.onDraw(canvas, styleSelected.paintFill);
                    }
                    if (styleSelected.paintStroke != null) {
                        selectedCircle.onDraw(canvas, styleSelected.paintStroke);
                    }
                }
            }

            if (styleIdle != null) {
                if (styleIdle.paintFill != null) {
                    bitmapShape.onDraw(canvas, styleIdle.paintFill);
                }

                if (styleIdle.paintStroke != null) {
                    bitmapShape.onDraw(canvas, styleIdle.paintStroke);
                }
            }
        }

        if (isBoundingBoxVisible()) {
            canvas.drawRect(getShape().getBBox(), paintDebug);
        }

        canvas.restore();
    }

    public void setBitmap(Bitmap bitmap) {
        bitmapShape.setBitmap(bitmap);
    }

    public float getSize() {
        return size;
    }

    public void setSize(float size) {
        this.size = size;
        updateSizes();
    }
}
