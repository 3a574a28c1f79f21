/*
 * Map element type that only sets a zero update interval on construction.
 */
package com.zentario.jibestreamandroidlibrary.elements;

public class Stair extends ElementMap {
    public Stair() {
        super();
        setUpdateInterval(0);
    }
}
