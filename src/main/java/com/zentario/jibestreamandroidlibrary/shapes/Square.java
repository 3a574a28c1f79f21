/*
 * Keeps a square centred on the origin, recomputing the Rectangle edges from size at construction
 * and on each setSize.
 */
package com.zentario.jibestreamandroidlibrary.shapes;

/**
 * <p>
 * Square shape.
 */
public class Square extends Rectangle {
    private float size = 0.0f;

    public Square() {
        this(10);
    }

    public Square(float size) {
        super(0, 0, size, size);
        this.size = size;
        updateBBox();
    }

    public synchronized float getSize() {
        return size;
    }

    public synchronized void setSize(float size) {
        this.size = size;
        updateBBox();
    }

    /**
     * Updates bounding box
     */
    private void updateBBox() {
        // Size 10 gives edges -5 to 5, replacing the (0, 0, size, size) box passed to super.
        float half = 0.5f * size;
        super.setLeft(-half);
        super.setTop(-half);
        super.setRight(half);
        super.setBottom(half);
    }
}
