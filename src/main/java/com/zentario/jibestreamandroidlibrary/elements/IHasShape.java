package com.zentario.jibestreamandroidlibrary.elements;

import com.zentario.jibestreamandroidlibrary.shapes.IShape;

/**
 * Pairs the element with the shape used to draw it onscreen.
 */

public interface IHasShape {

    public IShape getShape();
    /**
     * Element's setShape also registers the element with the shape and marks it dirty.
     */
    public void setShape(IShape shape);

}
