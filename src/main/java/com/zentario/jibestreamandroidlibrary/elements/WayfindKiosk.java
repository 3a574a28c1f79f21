package com.zentario.jibestreamandroidlibrary.elements;

import com.zentario.jibestreamandroidlibrary.shapes.Star;

/**
 * A class that encapsulates a star rendered on the map.
 * Positioning controlled via ElementMap base class implementation.
 */

public class WayfindKiosk extends ElementMap {

    private final Star star;

    public WayfindKiosk() {
        // The star is fixed at construction and installed as this element's shape.
        star = new Star(5, 3, 5);
        this.setShape(star);
        this.setUpdateInterval(0);
    }
}
