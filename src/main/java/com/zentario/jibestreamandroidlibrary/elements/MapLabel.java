/*
 * Map element that draws one line of text, initially "Text", as its shape, using a centred fill
 * paint with text size 30. setLabelName replaces the string, and the update interval is set to
 * zero.
 */
package com.zentario.jibestreamandroidlibrary.elements;

import android.graphics.Paint;

import com.zentario.jibestreamandroidlibrary.shapes.Text;
import com.zentario.jibestreamandroidlibrary.styles.RenderStyle;

public class MapLabel extends ElementMap {
    private final Text labelText = new Text("Text");

    public MapLabel() {
        super();

        styleIdle = new RenderStyle(Paint.Style.FILL);
        styleIdle.paintFill.setTextAlign(Paint.Align.CENTER);
        styleIdle.paintFill.setTextSize(30);

        setShape(labelText);
        setUpdateInterval(0);
    }

    public void setLabelName(String label) {
        labelText.setTextString(label);
    }
}
