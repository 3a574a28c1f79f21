/*
 * Contract for objects that expose and accept a bounding rectangle as a RectF.
 */
package com.zentario.jibestreamandroidlibrary.main;

import android.graphics.RectF;

public interface IBBox {
    RectF getBBox();

    void setBBox(RectF bBox);
}
