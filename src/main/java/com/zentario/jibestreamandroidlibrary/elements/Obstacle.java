/*
 * Map element type whose constructor only sets its update interval to zero.
 */
package com.zentario.jibestreamandroidlibrary.elements;

public class Obstacle extends ElementMap {
    public Obstacle() {
        super();

        setUpdateInterval(0);
    }
}
