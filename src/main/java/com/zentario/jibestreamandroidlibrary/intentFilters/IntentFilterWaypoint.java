package com.zentario.jibestreamandroidlibrary.intentFilters;

import android.content.IntentFilter;

import com.zentario.jibestreamandroidlibrary.main.M;

/**
 * IntentWaypoint is always broadcast with ACTION. The map argument of the second constructor does
 * not affect matching.
 */
@SuppressWarnings("unused")
public class IntentFilterWaypoint extends IntentFilter {

    /**
     * Waypoint change action name.
     */
    public final static String ACTION = "com.zentario.waypoint";

    /**
     * Constructor with intent filter action as parameter.
     */
    public IntentFilterWaypoint(String ACTION) {
        super(ACTION);
    }

    /**
     * Constructor with M object and intent filter action as parameter.
     */
    public IntentFilterWaypoint(M map, String ACTION) {
        super(ACTION);
    }
}
