package com.zentario.jibestreamandroidlibrary.shapes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * JPath class.
 *
 */
public class JPath extends Shape {

    private final Path path = new Path();

    public JPath(Path path) {
        if (path != null) {
            // The path is copied, so later edits by the caller do not reach this shape. A null
            // path leaves an empty path and a zero bbox.
            this.path.set(path);
            updateBBox();
        }
    }

    public JPath() {
        this(null);
    }

    private synchronized void updateBBox() {
        RectF newBBox = new RectF();

        // Bounds are in path coordinates. setBBox adds the offset.
        this.path.computeBounds(newBBox, true);

        setBBox(newBBox);
    }

    public synchronized Path getPath() {
        // A copy is returned so callers cannot change the drawing without the bounds being
        // updated.
        return new Path(path);
    }

    public synchronized void setPath(Path path) {

        this.path.set(path);
        updateBBox();
    }

    /**
     * Renders the JPath.
     *
     * @param canvas to render to
     * @param paint  paint to use
     */
    @Override
    public void onDraw(Canvas canvas, Paint paint) {
        canvas.drawPath(path, paint);
    }

    @Override
    public void setOffsetX(float x) {
        super.setOffsetX(x);
        // recalculate the bounds from the path with the new offset
        updateBBox();
    }

    @Override
    public void setOffsetY(float y) {
        super.setOffsetY(y);
        // recalculate the bounds from the path with the new offset
        updateBBox();
    }
}
