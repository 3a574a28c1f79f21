/*
 * Map element type whose constructor only sets its update interval to zero.
 */
package com.zentario.jibestreamandroidlibrary.elements;

public class StreetSmallAlley extends ElementMap {
    public StreetSmallAlley() {
        super();
        setUpdateInterval(0);
    }
}
