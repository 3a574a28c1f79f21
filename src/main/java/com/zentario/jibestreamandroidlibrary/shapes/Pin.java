/*
 * A JPath subclass built with an empty path and no behavior of its own.
 */
package com.zentario.jibestreamandroidlibrary.shapes;

/**
 * Pin class.
 *
 */
public class Pin extends JPath {

    public Pin() {
        super();
    }
}
