/*
 * A shape that carries a text string which can be read and replaced.
 */
package com.zentario.jibestreamandroidlibrary.shapes;

/**
 * IShapeText interface.
 *
 */
public interface IShapeText extends IShape {

    String getTextString();

    void setTextString(String textString);
}
