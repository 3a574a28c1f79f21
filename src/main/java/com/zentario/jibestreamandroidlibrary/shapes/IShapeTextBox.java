/*
 * A text shape that also exposes a width and a height, each settable.
 */
package com.zentario.jibestreamandroidlibrary.shapes;

/**
 * IShapeTextBox interface.
 *
 */
public interface IShapeTextBox extends IShapeText {
    float getWidth();

    void setWidth(float width);

    float getHeight();

    void setHeight(float height);
}
