/*
 * Map element that draws an animatable path with a white idle fill. It reports its style as dirty
 * on every check and takes its bounding box from the current shape.
 */
package com.zentario.jibestreamandroidlibrary.elements;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.zentario.jibestreamandroidlibrary.shapes.IShape;
import com.zentario.jibestreamandroidlibrary.shapes.JPathAnimatable;
import com.zentario.jibestreamandroidlibrary.styles.RenderStyle;

public class Route extends ElementMap {
    public Route() {
        super();

        RenderStyle rs = new RenderStyle(Paint.Style.FILL);
        rs.paintFill.setColor(Color.WHITE);
        setStyleIdle(rs);

        setShape(new JPathAnimatable());
    }

    @Override
    public boolean getDirtyStyle() {
        return true;
    }

    @Override
    public RectF getBBox() {
        IShape s = getShape();
        return (s == null) ? null : s.getBBox();
    }
}
