/*
 * The base shape. It holds a bounding box with the current offset already applied, an id, and the
 * target to flag when geometry changes. Subclasses compute a box in local coordinates and pass it
 * to setBBox, which copies it, adds the offset and flags the target. The offset setters shift the
 * stored box by the change alone, so the subclass does not need to recompute it. lock guards the
 * box and the offsets.
 */
package com.zentario.jibestreamandroidlibrary.shapes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.zentario.jibestreamandroidlibrary.main.GUID;
import com.zentario.jibestreamandroidlibrary.main.IElementProxyDirty;

/**
 * Shape class.
 *
 */
public class Shape implements IShape {

    private IElementProxyDirty elementProxyDirty;

    private final RectF bbox = new RectF();
    private float offsetX;
    private float offsetY;

    private final Object lock = new Object();

    /**
     * This is taken from GUID.get() when each instance is created.
     */
    public final int id = GUID.get();

    public Shape() {
    }

    /**
     * Renders the shape.
     *
     * @param canvas canvas to render to
     * @param paint  paint to use
     */
    @Override
    public void onDraw(Canvas canvas, Paint paint) {
    }

    @Override
    public void setElementProxyDirty(IElementProxyDirty elementProxyDirty) {
        this.elementProxyDirty = elementProxyDirty;
    }

    public IElementProxyDirty getElementProxyDirty() {
        return elementProxyDirty;
    }

    @Override
    public void setBBox(RectF bbox) {
        synchronized (lock) {
            this.bbox.set(bbox);
            // Example: local (-10, -10, 10, 10) with offset (5, 0) is stored as (-5, -10, 15, 10).
            this.bbox.offset(offsetX, offsetY);
            IElementProxyDirty elemProxyDirty = getElementProxyDirty();
            if (elemProxyDirty != null) {
                elemProxyDirty.setDirtyShape(true);
            }
        }
    }

    @Override
    public RectF getBBox() {
        synchronized (bbox) {
            // This returns the stored rect itself, so callers see later updates in place.
            return bbox;
        }
    }

    @Override
    public float getOffsetX() {
        synchronized (lock) {
            return offsetX;
        }
    }

    @Override
    public void setOffsetX(float x) {
        synchronized (lock) {
            // The old offset is removed before the new one is added. For example, going from 5 to
            // 8 moves the box 3 to the right.
            this.bbox.offset(-offsetX, 0);
            this.bbox.offset(x, 0);
            offsetX = x;
            if (elementProxyDirty != null) {
                elementProxyDirty.setDirtyShape(true);
            }
        }
    }

    @Override
    public float getOffsetY() {
        synchronized (lock) {
            return offsetY;
        }
    }

    @Override
    public void setOffsetY(float y) {
        synchronized (lock) {
            // The same delta shift applies on the y axis, so the stored box always equals the
            // local box plus the current offset.
            this.bbox.offset(0, -offsetY);
            this.bbox.offset(0, y);
            offsetY = y;
            if (elementProxyDirty != null) {
                elementProxyDirty.setDirtyShape(true);
            }
        }
    }
}
