/*
 * A per-axis offset; the shown containers translate the canvas by it before drawing.
 */
package com.zentario.jibestreamandroidlibrary.shapes;

/**
 * IOffset interface.
 *
 */
public interface IOffset {
    float getOffsetX();

    void setOffsetX(float x);

    float getOffsetY();

    void setOffsetY(float y);
}
