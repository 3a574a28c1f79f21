/*
 * Map element type whose constructor only sets its update interval to zero.
 */
package com.zentario.jibestreamandroidlibrary.elements;

public class StreetMajor extends ElementMap {
    public StreetMajor() {
        super();
        setUpdateInterval(0);
    }
}
