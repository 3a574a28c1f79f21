package com.torreria.android.api;

import android.net.Uri;

/**
 *
 * Global configuration for the PIMaps APIs.
 *
 */
public interface PIMapsAPI {

    /** Tag used for all debug log calls. */
    public static final String TAG = "PIMaps";

    /** Flag used for configuring all debug output. */
    public static final boolean DEBUG = false;

    /**
     * Sets the root content URL. Take care to include any necessary path
     * segments to reach the base of the content.
     */
    public static final Uri ROOT_HOST = Uri.parse("https://content.example/android/v2_0");

    /**
     * Subdirectory within {@link android.content.Context#getCacheDir()} where
     * all place images will be cached.
     */
    public static final String DIR_PLACE_IMAGE = "place_image";

    /**
     * Subdirectory within {@link android.content.Context#getCacheDir()} where
     * all venue images will be cached.
     */
    public static final String DIR_VENUE_IMAGE = "venue_image";

    /**
     * Subdirectory within {@link android.content.Context#getCacheDir()} where
     * all promo images will be cached.
     */
    public static final String DIR_PROMO_IMAGE = "promo_image";

    /**
     * Subdirectory within {@link android.content.Context#getCacheDir()} where
     * all zone images will be cached.
     */
    public static final String DIR_ZONE_IMAGE = "zone_images";

    /**
     * Set to true to scan place descriptions for Location Link Coupons.
     */
    public static final boolean INCLUDE_ILC = true;

}
