/*
 * Shows a hidden-by-default, heads-up pin whose image comes from the engine's bitmap library. The
 * image is 40 by 40, anchored at its middle, and is created in onCreate only when no shape has
 * been assigned yet.
 */
package com.zentario.jibestreamandroidlibrary.elements;

import android.content.Context;
import android.graphics.Paint;

import com.zentario.jibestreamandroidlibrary.main.Camera;
import com.zentario.jibestreamandroidlibrary.main.M;
import com.zentario.jibestreamandroidlibrary.styles.RenderStyle;
import com.zentario.jibestreamandroidlibrary.utils.Ninegrid;

/**
 * A class that encapsulates a user location pin rendered on the map.
 * Positioning controlled via ElementMap base class implementation.
 */
public class YouAreHere extends ElementMap {

    public YouAreHere() {
        this.setHeadsUp(true);
        this.setVisible(false);
    }

    @Override
    public void onCreate(Context context, M mapEngine, long timeElapsed, long timeTotal, Camera camera) {
        super.onCreate(context, mapEngine, timeElapsed, timeTotal, camera);

        // A shape set before onCreate is kept. Otherwise a filled idle style with bitmap filtering
        // is built, and the engine's youAreHere bitmap is placed into a new Image.
        if (this.getShape() == null) {
            com.zentario.jibestreamandroidlibrary.shapes.Image image =
                    new com.zentario.jibestreamandroidlibrary.shapes.Image(
                            null,
                            40,
                            40,
                            new Ninegrid(Ninegrid.MiddleMiddle)
                    );

            styleIdle = new RenderStyle(Paint.Style.FILL);
            styleIdle.paintFill.setFilterBitmap(true);
            styleIdle.paintFill.setAntiAlias(true);

            image.setBitmap(mapEngine.bitmapLib.youAreHere);

            this.setShape(image);
        }
    }
}
