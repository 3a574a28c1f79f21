/*
 * Groups child shapes that are all drawn with one paint. Every add, remove or clear changes the
 * list and then calls updateBBox. updateBBox unions the child boxes, passes this group's dirty
 * target down, and snapshots the list into shapeArray. onDraw and getShapes read only the
 * snapshot. setElementProxyDirty gives the target to every current child and then stores it here.
 */
package com.zentario.jibestreamandroidlibrary.shapes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.zentario.jibestreamandroidlibrary.main.IElementProxyDirty;

import java.util.ArrayList;

/**
 * Multi shape class. Which encapsulates multiple shapes.
 *
 */
public class MultiShape extends Shape {

    /**
     * This snapshot is rebuilt after each change. It stays null until the first add, remove or
     * clear, so a new group draws nothing.
     */
    private IShape[] shapeArray;

    private ArrayList<IShape> shapes = new ArrayList<IShape>();

    public MultiShape() {
    }

    /**
     * Renders all contained shapes.
     *
     * @param canvas to render to
     * @param paint  paint to use
     */
    @Override
    public synchronized void onDraw(Canvas canvas, Paint paint) {
        // Each child is translated by its own offset around its draw and restored afterward, in
        // insertion order.
        if (shapeArray != null) {
            int shapeArraySize = shapeArray.length;
            for (int i = 0; i < shapeArraySize; i++) {
                IShape shape = shapeArray[i];

                if (shape != null) {
                    float offsetX = shape.getOffsetX();
                    float offsetY = shape.getOffsetY();
                    boolean isOffset = offsetX != 0 || offsetY != 0;

                    if (isOffset) {

                        canvas.save();
                        canvas.translate(offsetX, offsetY);
                    }
                    shape.onDraw(canvas, paint);
                    if (isOffset) {
                        canvas.restore();
                    }
                }
            }
        }
    }

    @Override
    public void setElementProxyDirty(IElementProxyDirty elementProxyDirty) {

        // The target is passed to each current child before it is stored here. Children added
        // later receive it from updateBBox.
        int shapesSize = shapes.size();
        for (int i = 0; i < shapesSize; i++) {
            IShape shape = shapes.get(i);
            shape.setElementProxyDirty(elementProxyDirty);
        }
        super.setElementProxyDirty(elementProxyDirty);
    }

    // Updates the Bound rectangle.
    private synchronized void updateBBox() {
        RectF newBBox = new RectF();

        int shapesSize = shapes.size();
        for (int i = 0; i < shapesSize; i++) {
            IShape shape = shapes.get(i);

            // Example: (0, 0, 4, 3) and (2, 1, 8, 5) give (0, 0, 8, 5). A child with zero width or
            // height, such as a horizontal line, is skipped by RectF.union. setBBox then adds the
            // group's offset.
            newBBox.union(shape.getBBox());
            shape.setElementProxyDirty(getElementProxyDirty());
        }
        setBBox(newBBox);

        shapeArray = shapes.toArray(new IShape[shapes.size()]);
    }

    public synchronized IShape[] getShapes() {
        if (shapeArray == null) {
            return new IShape[0];
        }
        // The array is cloned, so writes to it don't reach the snapshot; the shapes themselves are
        // the same objects.
        return shapeArray.clone();
    }

    /**
     * Adds a shape to the end of the list.
     *
     * @param shapeToAdd to add
     */
    public synchronized void addShape(IShape shapeToAdd) {
        shapes.add(shapeToAdd);
        updateBBox();
    }

    /**
     * Removes a shape from the list.
     *
     * @param shape to remove
     */
    public synchronized void removeShape(IShape shape) {
        // This removes the first equal element. A shape that is not present leaves the list
        // unchanged, but the box is still rebuilt.
        shapes.remove(shape);
        updateBBox();
    }

    /**
     * Removes all shapes.
     */
    public synchronized void clearShapes() {
        shapes.clear();
        updateBBox();
    }

    public synchronized void addAllShapes(ArrayList<IShape> allShapes) {
        shapes.addAll(allShapes);
        updateBBox();
    }
}
