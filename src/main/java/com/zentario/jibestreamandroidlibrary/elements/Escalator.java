package com.zentario.jibestreamandroidlibrary.elements;

/**
 * The class for all escalator elements.
 */

public class Escalator extends ElementMap {

    public Escalator() {
        super();
        // As with elevators, updates run on frames 0 and 1 only.
        setUpdateInterval(0);
    }
}
