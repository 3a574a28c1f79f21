// Stand-in for the Google Maps Android API v1 add-on class com.google.android.maps.MapController (not served by any registry).
package com.google.android.maps;

/**
 * Moves and zooms its MapView (at once; the stand-in does not animate).
 */
public class MapController {
	private final MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	public void animateTo(GeoPoint point) {
		mMapView.setCenter(point);
	}

	public int setZoom(int zoomLevel) {
		return mMapView.setZoom(zoomLevel);
	}

	public boolean zoomIn() {
		int level = mMapView.getZoomLevel();
		return mMapView.setZoom(level + 1) != level;
	}

	public boolean zoomOut() {
		int level = mMapView.getZoomLevel();
		return mMapView.setZoom(level - 1) != level;
	}
}
