package com.zentario.jibestreamandroidlibrary.elements;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.zentario.jibestreamandroidlibrary.shapes.IconShape;
import com.zentario.jibestreamandroidlibrary.shapes.Text;
import com.zentario.jibestreamandroidlibrary.styles.IconStyles;
import com.zentario.jibestreamandroidlibrary.styles.RenderStyle;
import com.zentario.jibestreamandroidlibrary.styles.RenderStyleIcon;

/**
 * A destination's name, centered on its origin at text size 30, with its icon (if any) centered
 * above the text. The label icons carry no style of their own, so they are drawn in the default
 * idle icon style.
 */
public class DestinationLabel extends ElementMap {
    private final Text labelText = new Text("Text");
    private final RenderStyleIcon iconStyle = new IconStyles().getDefaultIdle();
    private IconShape iconShape;

    public DestinationLabel() {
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

    public void setIconShape(IconShape iconShape) {
        this.iconShape = iconShape;
    }

    @Override
    public void onRender(Canvas canvas, Paint touchPaint) {
        super.onRender(canvas, touchPaint);

        if (iconShape != null) {
            canvas.save();
            canvas.translate(-iconShape.width / 2, -iconShape.height - 30);
            iconShape.onDraw(canvas, iconStyle, touchPaint);
            canvas.restore();
        }
    }
}
