// Stand-in for the Google Maps Android API v1 add-on class com.google.android.maps.MapActivity (not served by any registry).
package com.google.android.maps;

import android.app.Activity;

/**
 * The activity that hosts a MapView. Subclasses say whether they show a route.
 */
public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();
}
