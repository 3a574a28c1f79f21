/*
 * Holds the action strings for activeness-change broadcasts and builds an IntentFilter for one of
 * them. Each constructor hands its single action to IntentFilter, so a receiver registered with an
 * instance gets only broadcasts whose action equals that string exactly. A receiver that wants
 * several of these actions needs several filters or extra addAction calls. IntentFilter compares
 * actions as exact, case-sensitive strings, so senders and receivers should both take the value
 * from these constants rather than retype it.
 */
package com.zentario.jibestreamandroidlibrary.intentFilters;

import android.content.IntentFilter;

import com.zentario.jibestreamandroidlibrary.main.M;

/**
 * IntentFilter that receives activeness changes events from rendering engine.
 */
@SuppressWarnings("unused")
public class IntentFilterActiveness extends IntentFilter {

    /**
     * Activeness broadcast filter constants.
     */
    public static final String UNITS_CHANGE = "com.zentario.Units_activeness_change";
    public static final String PARKING_LOTS_CHANGE = "com.zentario.Parking_Lots_activeness_change";
    public static final String ELEVATORS_CHANGE = "com.zentario.Elevators_activeness_change";
    public static final String ESCALATORS_CHANGE = "com.zentario.Escalators_activeness_change";
    public static final String KIOSKS_CHANGE = "com.zentario.kiosks_activeness_change";
    public static final String STAIRS_CHANGE = "com.zentario.Stairs_activeness_change";
    public static final String STREETS_MAJOR_CHANGE = "com.zentario.Streets_Major_activeness_change";
    public static final String STREETS_MINOR_CHANGE = "com.zentario.Streets_Minor_activeness_change";
    public static final String STREETS_SMALLALLEYS_CHANGE = "com.zentario.Streets_SmallAlleys_activeness_change";
    public static final String CORRIDORS_CHANGE = "com.zentario.Corridors_activeness_change";
    public static final String RESTROOMS_CHANGE = "com.zentario.Restrooms_activeness_change";
    public static final String MALL_BOUNDARY_CHANGE = "com.zentario.Mall_Boundary_activeness_change";
    public static final String OBSTACLES_CHANGE = "com.zentario.Obstacles_activeness_change";
    public static final String BACKGROUND_CHANGE = "com.zentario.Background_activeness_change";
    /**
     * Uses a different prefix from most constants around it; only exact equality counts, so the
     * sender must use this same constant.
     */
    public static final String HEADS_UP_DISPLAY_CHANGE = "com.jibestrem.heads_up_display_change";
    public static final String UNIT_LABELS_CHANGE = "com.zentario.unit_labels_activeness_change";
    public static final String AMENITIES_CHANGE = "com.zentario.amenities_activeness_change";
    public static final String MAPLABELS_CHANGE = "com.zentario.maplabels_activeness_change";
    public static final String ELEMENT_CUSTOM_CHANGE = "com.jibestrem.element.custom";
    public static final String DESTINATIONLABELS_CHANGE = "com.zentario.destinationlabels_activeness_change";
    public static final String CUSTOM_LAYER_1_CHANGE = "com.jibestrem.custom_layer_1_change";
    public static final String CUSTOM_LAYER_2_CHANGE = "com.jibestrem.custom_layer_2_change";
    public static final String CUSTOM_LAYER_3_CHANGE = "com.jibestrem.custom_layer_3_change";
    public static final String CUSTOM_LAYER_4_CHANGE = "com.jibestrem.custom_layer_4_change";
    public static final String CUSTOM_LAYER_5_CHANGE = "com.jibestrem.custom_layer_5_change";
    public static final String CUSTOM_LAYER_6_CHANGE = "com.jibestrem.custom_layer_6_change";
    /**
     * This is a different string from KIOSKS_CHANGE, so a filter for one never receives broadcasts
     * of the other.
     */
    public static final String WAYFIND_KIOSKS_CHANGE = "com.zentario.wayfindKiosks_activeness_change";

    /**
     * Constructor with intent filter action as parameter.
     */
    public IntentFilterActiveness(String ACTION) {
        // Any string is accepted, not just the constants above; the filter then matches only
        // broadcasts carrying that exact action.
        super(ACTION);
    }

    /**
     * Constructor with M object and intent filter action as parameter.
     */
    public IntentFilterActiveness(M map, String ACTION) {
        // Builds the same filter as the one-argument constructor because the map is not kept, so
        // matching rests on the action alone and receivers that care which map sent a broadcast
        // must compare the intent's mID themselves.
        super(ACTION);
    }
}
