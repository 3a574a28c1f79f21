package com.torreria.android.api.maps;

import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * A layer drawn over a PIMapView's zone. The view draws the overlays in list order and hands a single
 * tap to them topmost first until one takes it.
 */
public abstract class PIMapOverlay {

    public void draw(Canvas canvas, PIMapView view) {
    }

    public boolean onSingleTapUp(MotionEvent event, PIMapView view) {
        return false;
    }
}
