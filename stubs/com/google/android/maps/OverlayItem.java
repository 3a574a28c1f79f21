// Stand-in for the Google Maps Android API v1 add-on class com.google.android.maps.OverlayItem (not served by any registry).
package com.google.android.maps;

import android.graphics.drawable.Drawable;

/**
 * One marked point of an ItemizedOverlay: its point, title, snippet and an optional own marker.
 */
public class OverlayItem {
	protected final GeoPoint mPoint;
	protected final String mTitle;
	protected final String mSnippet;
	protected Drawable mMarker;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		mPoint = point;
		mTitle = title;
		mSnippet = snippet;
	}

	public GeoPoint getPoint() {
		return mPoint;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getSnippet() {
		return mSnippet;
	}

	/**
	 * A marker already bounded around the point (0,0 is the point); null means the overlay's default.
	 */
	public void setMarker(Drawable marker) {
		mMarker = marker;
	}

	public Drawable getMarker(int stateBitset) {
		return mMarker;
	}
}
