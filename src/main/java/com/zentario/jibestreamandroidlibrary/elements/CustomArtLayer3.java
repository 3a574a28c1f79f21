/*
 * An ElementMap whose constructor sets its update interval to zero.
 */
package com.zentario.jibestreamandroidlibrary.elements;

public class CustomArtLayer3 extends ElementMap {
    public CustomArtLayer3() {
        super();

        // Runs after super(), so it replaces any interval ElementMap's constructor set.
        setUpdateInterval(0);
    }
}
