/*
 * Map element with update interval 0, so it updates on frames 0 and 1 only.
 */
package com.zentario.jibestreamandroidlibrary.elements;

public class Elevator extends ElementMap {

    public Elevator() {
        super();
        setUpdateInterval(0);
    }
}
