/*
 * An ElementMap whose constructor sets its update interval to zero.
 */
package com.zentario.jibestreamandroidlibrary.elements;

public class CustomArtLayer6 extends ElementMap {
    public CustomArtLayer6() {
        super();

        // Runs after super(), so it replaces any interval ElementMap's constructor set.
        setUpdateInterval(0);
    }
}
