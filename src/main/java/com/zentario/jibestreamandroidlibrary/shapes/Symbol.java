/*
 * A MultiShape with a public ID and a view box that starts all zeros.
 */
package com.zentario.jibestreamandroidlibrary.shapes;

import android.graphics.RectF;

public class Symbol extends MultiShape {
    public String ID;
    public RectF viewBox = new RectF();
}
