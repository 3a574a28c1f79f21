package com.zentario.jibestreamandroidlibrary.intentFilters;

import android.content.IntentFilter;

import com.zentario.jibestreamandroidlibrary.main.M;

/**
 * IntentWayfind is always broadcast with ACTION. Any other string passed here will not match those
 * broadcasts.
 */
@SuppressWarnings("unused")
public class IntentFilterWayfind extends IntentFilter {

    /**
     * Wayfind change action name.
     */
    public final static String ACTION = "com.zentario.wayfind";

    /**
     * Constructor with intent filter action as parameter.
     */
    public IntentFilterWayfind(String ACTION) {
        super(ACTION);
    }

    /**
     * Constructor with M object and intent filter action as parameter.
     */
    public IntentFilterWayfind(M map, String ACTION) {
        super(ACTION);
    }
}
