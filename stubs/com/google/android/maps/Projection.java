// Stand-in for the Google Maps Android API v1 add-on interface com.google.android.maps.Projection (not served by any registry).
package com.google.android.maps;

import android.graphics.Point;

/**
 * Converts between screen pixels of a MapView and GeoPoints.
 */
public interface Projection {
	Point toPixels(GeoPoint in, Point out);

	GeoPoint fromPixels(int x, int y);
}
