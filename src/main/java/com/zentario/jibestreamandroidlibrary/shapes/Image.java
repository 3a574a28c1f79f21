/*
 * Draws a bitmap stretched into a width-by-height box, which is shifted by the offset and then
 * pulled back by the Ninegrid fractions of its size. It implements IShape directly, so it keeps
 * its own box and offsets instead of using Shape's. Every size, anchor, offset or bitmap change
 * recomputes the box and flags the dirty target. Without a bitmap, a solid placeholder of the
 * chosen size is created.
 */
package com.zentario.jibestreamandroidlibrary.shapes;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.zentario.jibestreamandroidlibrary.main.IElementProxyDirty;
import com.zentario.jibestreamandroidlibrary.utils.ColorsMaterialDesign;
import com.zentario.jibestreamandroidlibrary.utils.Ninegrid;

/**
 * This class represents a Bitmap with a ninegrid.
 */

public class Image implements IShape {

    private IElementProxyDirty elementProxyDirty;
    private Bitmap bitmap;

    /**
     * These defaults are used when the constructor gets a non-positive size; the setters accept
     * any value.
     */
    private int width = 100;
    private int height = 100;

    /**
     * Its x and y scale the width and height to shift the box, which sets the point of the image
     * that sits at the offset.
     */
    private Ninegrid ninegrid = new Ninegrid(Ninegrid.MiddleMiddle);

    private final RectF bbox = new RectF();

    private float offsetX;
    private float offsetY;

    public Image(Bitmap bitmap, int width, int height, Ninegrid ninegrid) {

        if (width > 0) this.width = width;
        if (height > 0) this.height = height;

        if (bitmap != null) {
            this.bitmap = bitmap;
        } else {
            // The placeholder is an ARGB_8888 bitmap of the final size, filled with one random
            // color.
            this.bitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
            this.bitmap.eraseColor(ColorsMaterialDesign.getRandomColor());
        }

        if (ninegrid != null) {
            this.ninegrid = ninegrid;
        }
        updateBBox();
    }

    public Image() {
        // this(null) resolves to Image(Bitmap), the only one-argument constructor, so the
        // no-argument image is a 24 x 24 placeholder.
        this(null);
    }

    public Image(Bitmap bitmap) {
        this(bitmap, 24, 24);
    }

    public Image(int width, int height) {
        this(null, width, height, null);
    }

    public Image(Bitmap bitmap, int width, int height) {
        this(bitmap, width, height, null);
    }

    /**
     * Renders the bitmap.
     *
     * @param canvas to render to
     * @param paint  paint to use
     */
    @Override
    public void onDraw(Canvas canvas, Paint paint) {
        // A null source rect draws the whole bitmap scaled into bbox, so the drawn size follows
        // width and height, not the bitmap's pixel size.
        canvas.drawBitmap(bitmap, null, bbox, paint);
    }

    // Updates the BBox.
    private void updateBBox() {
        // Example: 24 x 24 with anchor fractions 0.5 and 1 and offset (10, 20) goes to (10, 20,
        // 34, 44), then is moved back by (12, 24) to (-2, -4, 22, 20).
        bbox.set(0, 0, width, height);
        bbox.offset(offsetX, offsetY);
        // center bbox on ninegrid
        bbox.offset(width * -ninegrid.x, height * -ninegrid.y);

        // The dirty target is flagged only here; setBBox copies a rect without flagging it and
        // without adding the offset.
        if (elementProxyDirty != null) {
            elementProxyDirty.setDirtyShape(true);
        }
    }

    @Override
    public void setElementProxyDirty(IElementProxyDirty elementProxyDirty) {
        this.elementProxyDirty = elementProxyDirty;
    }

    @Override
    public String toString() {
        return getClass().getName() + " width: " + width + " height: " + height;
    }

    public synchronized Bitmap getBitmap() {
        return bitmap;
    }

    public synchronized void setBitmap(Bitmap bitmap) {
        // A null bitmap is ignored and the current one is kept. The bitmap's pixel size does not
        // change the box, so the rebuild mainly flags the shape dirty.
        if (bitmap != null) {
            this.bitmap = bitmap;
            updateBBox();
        }
    }

    public synchronized Ninegrid getNinegrid() {
        return ninegrid;
    }

    public synchronized void setNinegrid(Ninegrid ninegrid) {
        this.ninegrid = ninegrid;
        updateBBox();
    }

    public synchronized int getWidth() {
        return width;
    }

    public synchronized void setWidth(int width) {
        this.width = width;
        updateBBox();
    }

    public synchronized int getHeight() {
        return height;
    }

    public synchronized void setHeight(int height) {
        this.height = height;
        updateBBox();
    }

    @Override
    public void setBBox(RectF bbox) {
        // A box set here is replaced on the next size, anchor, offset or bitmap change.
        synchronized (this.bbox) {
            this.bbox.set(bbox);
        }
    }

    @Override
    public synchronized RectF getBBox() {
        // This returns the stored rect itself, which onDraw also draws into, so changing it
        // changes the drawn area.
        synchronized (this.bbox) {
            return this.bbox;
        }
    }

    @Override
    public synchronized float getOffsetX() {
        return offsetX;
    }

    @Override
    public synchronized void setOffsetX(float x) {
        offsetX = x;
        updateBBox();
    }

    @Override
    public synchronized float getOffsetY() {
        return offsetY;
    }

    @Override
    public synchronized void setOffsetY(float y) {
        offsetY = y;
        updateBBox();
    }
}
