/*
 * Map element type that only sets a zero update interval on construction.
 */
package com.zentario.jibestreamandroidlibrary.elements;

public class StreetMinor extends ElementMap {
    public StreetMinor() {
        super();
        setUpdateInterval(0);
    }
}
