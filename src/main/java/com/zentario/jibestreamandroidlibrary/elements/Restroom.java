/*
 * Map element type whose constructor only sets its update interval to zero.
 */
package com.zentario.jibestreamandroidlibrary.elements;

public class Restroom extends ElementMap {
    public Restroom() {
        super();
        setUpdateInterval(0);
    }
}
