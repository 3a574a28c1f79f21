package com.zentario.jibestreamandroidlibrary.intentFilters;

import android.content.IntentFilter;

import com.zentario.jibestreamandroidlibrary.main.M;

/**
 * IntentTouch uses the TYPE constants directly as its action. Build the filter with the touch type
 * to receive, and add other types with addAction.
 */
@SuppressWarnings("unused")
public class IntentFilterTouch extends IntentFilter {

    /**
     * Touch type constants.
     */
    public static final String TYPE_SINGLE = "com.zentario.touch.single";
    public static final String TYPE_DOUBLE = "com.zentario.touch.double";
    public static final String TYPE_DOWN = "com.zentario.touch.down";
    public static final String TYPE_UP = "com.zentario.touch.up";
    public static final String TYPE_LONG_PRESS = "com.zentario.touch.longPress";

    /**
     * Constructor with intent filter action as parameter.
     */
    public IntentFilterTouch(String ACTION) {
        super(ACTION);
    }

    /**
     * Constructor with M object and intent filter action as parameter.
     */
    public IntentFilterTouch(M map, String ACTION) {
        super(ACTION);
    }
}
