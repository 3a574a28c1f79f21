package com.zentario.jibestreamandroidlibrary.shapes;

/**
 * "You are here" marker: a circle of radius 5.
 */
public class YouAreHere extends Circle {

    public YouAreHere() {
        // Set after Circle's constructor has run, so any radius it applied is replaced.
        setRadius(5);
    }

}
