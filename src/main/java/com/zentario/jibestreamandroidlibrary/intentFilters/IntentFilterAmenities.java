package com.zentario.jibestreamandroidlibrary.intentFilters;

import android.content.IntentFilter;

import com.zentario.jibestreamandroidlibrary.main.M;

/**
 * IntentFilter that receives amenities changes events from rendering engine.
 */
@SuppressWarnings("unused")
public class IntentFilterAmenities extends IntentFilter {

    /**
     * Amenities change action name.
     */
    public final static String ACTION = "com.zentario.amenities";

    /**
     * Constructor with intent filter action as parameter.
     */
    public IntentFilterAmenities(String ACTION) {
        super(ACTION);
    }

    /**
     * Constructor with M object and intent filter action as parameter.
     */
    public IntentFilterAmenities(M map, String ACTION) {
        super(ACTION);
    }
}
