package com.zentario.jibestreamandroidlibrary.intentFilters;

import android.content.IntentFilter;

import com.zentario.jibestreamandroidlibrary.main.M;

/**
 * Receives broadcasts sent as IntentMap.
 */
@SuppressWarnings("unused")
public class IntentFilterMap extends IntentFilter {

    /**
     * Map change action name.
     */
    public final static String ACTION = "com.zentario.map";

    /**
     * Constructor with intent filter action as parameter.
     */
    public IntentFilterMap(String ACTION) {
        super(ACTION);
    }

    /**
     * Constructor with M object and intent filter action as parameter.
     */
    public IntentFilterMap(M map, String ACTION) {
        super(ACTION);
    }
}
