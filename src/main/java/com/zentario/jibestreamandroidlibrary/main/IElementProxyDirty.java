/*
 * Contract for three separate flags, shape, style and transform, each readable and settable
 * independently.
 */
package com.zentario.jibestreamandroidlibrary.main;

public interface IElementProxyDirty {

    boolean getDirtyShape();

    void setDirtyShape(boolean dirtyShape);

    boolean getDirtyStyle();

    void setDirtyStyle(boolean dirtyStyle);

    boolean getDirtyTransform();

    void setDirtyTransform(boolean dirtyTransform);
}
