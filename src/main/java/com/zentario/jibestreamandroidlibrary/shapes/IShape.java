/*
 * A drawable shape with a bounding box and an offset, plus the target that is notified when its
 * geometry changes.
 */
package com.zentario.jibestreamandroidlibrary.shapes;

import com.zentario.jibestreamandroidlibrary.main.IBBox;
import com.zentario.jibestreamandroidlibrary.main.IElementProxyDirty;

/**
 * IShape interface.
 *
 */
public interface IShape extends IBBox, IDraw, IOffset {
    void setElementProxyDirty(IElementProxyDirty elementProxyDirty);
}
