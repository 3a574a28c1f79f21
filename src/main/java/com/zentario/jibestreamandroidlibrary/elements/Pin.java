/*
 * Hidden, heads-up map element that gets a default pin bitmap when it is created without a shape.
 */
package com.zentario.jibestreamandroidlibrary.elements;

import android.content.Context;
import android.graphics.Paint;

import com.zentario.jibestreamandroidlibrary.main.Camera;
import com.zentario.jibestreamandroidlibrary.main.M;
import com.zentario.jibestreamandroidlibrary.styles.RenderStyle;
import com.zentario.jibestreamandroidlibrary.utils.Ninegrid;

public class Pin extends ElementMap {
    public Pin() {
        super();

        setHeadsUp(true);
        setVisible(false);
    }

    @Override
    public void onCreate(Context context, M m, long tElapsed, long tTotal, Camera camera) {
        // The base onCreate runs first. A shape set before this call is kept; otherwise a 60 by 60
        // image with a BottomMiddle nine-grid is built from the pin bitmap held by m. The new
        // filtered, anti-aliased fill style then replaces any idle style set earlier.
        super.onCreate(context, m, tElapsed, tTotal, camera);

        // If the created element's shape is null, create a pin shape.
        if (getShape() == null) {
            // Instantiate a pin shape.
            com.zentario.jibestreamandroidlibrary.shapes.Image pinShape = new com.zentario.jibestreamandroidlibrary.shapes.Image(null, 60, 60, new Ninegrid(Ninegrid.BottomMiddle));
            // Set element style.
            styleIdle = new RenderStyle(Paint.Style.FILL);
            styleIdle.paintFill.setFilterBitmap(true);
            styleIdle.paintFill.setAntiAlias(true);

            pinShape.setBitmap(m.bitmapLib.pin);
            setShape(pinShape);
        }
    }
}
