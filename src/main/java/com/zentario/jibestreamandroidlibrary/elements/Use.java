/*
 * Map element that holds a plain x, y, width and height. The setters only store values, and
 * nothing in this class reads them for drawing or layout.
 */
package com.zentario.jibestreamandroidlibrary.elements;

public class Use extends ElementMap {
    private float x;
    private float y;
    private float width;
    private float height;

    public Use() {
        super();
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }
}
