package com.zentario.jibestreamandroidlibrary.intentFilters;

import android.content.IntentFilter;

import com.zentario.jibestreamandroidlibrary.main.M;

/**
 * IntentFilter that receives engine state changes events from rendering engine.
 */
public class IntentFilterEngine extends IntentFilter {

    /**
     * Engine state change constants.
     */
    public static final String NONE = "com.zentario.engine.NONE";
    /**
     * Each state, NONE included, is a separate action. IntentEngine uses the state itself as its
     * action, so a filter built from one constant receives only that state.
     */
    public static final String START = "com.zentario.engine.START";
    public static final String RESUME = "com.zentario.engine.RESUME";
    public static final String PAUSE = "com.zentario.engine.PAUSE";
    public static final String STOP = "com.zentario.engine.STOP";
    public static final String DESTROY = "com.zentario.engine.DESTROY";
    public static final String COMPLETE = "com.zentario.engine.COMPLETE";
    public static final String ERROR = "com.zentario.engine.ERROR";

    /**
     * Constructor with intent filter action as parameter.
     */
    public IntentFilterEngine(String ACTION) {
        super(ACTION);
    }

    /**
     * Constructor with M object and intent filter action as parameter.
     */
    public IntentFilterEngine(M map, String ACTION) {
        // The map argument does not affect matching.
        super(ACTION);
    }
}
