/*
 * Map element type whose constructor only sets its update interval to zero.
 */
package com.zentario.jibestreamandroidlibrary.elements;

public class Kiosk extends ElementMap {
    public Kiosk() {
        super();

        setUpdateInterval(0);
    }
}
