/*
 * Map element type that only sets a zero update interval on construction.
 */
package com.zentario.jibestreamandroidlibrary.elements;

public class MallBoundary extends ElementMap {
    public MallBoundary() {
        super();

        setUpdateInterval(0);
    }
}
