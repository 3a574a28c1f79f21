// Stand-in for the Google Maps Android API v1 add-on class com.google.android.maps.MyLocationOverlay (not served by any registry).
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * The user's position from the LocationManager, drawn as a blue dot while enabled. Runnables given
 * to runOnFirstFix run on the main thread once a fix is known.
 */
public class MyLocationOverlay extends Overlay {
	private final LocationManager mLocationManager;
	private final MapView mMapView;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final ArrayList<Runnable> mFirstFixRunnables = new ArrayList<Runnable>();
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean mEnabled;
	private Location mFix;

	private final LocationListener mListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			mFix = location;
			runFirstFixRunnables();
			mMapView.postInvalidate();
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public MyLocationOverlay(Context context, MapView mapView) {
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		mMapView = mapView;
		mPaint.setColor(0xFF2A6FDB);
	}

	/**
	 * Listens to every enabled provider; false when there is none.
	 */
	public boolean enableMyLocation() {
		boolean any = false;
		for (String provider : mLocationManager.getProviders(true)) {
			mLocationManager.requestLocationUpdates(provider, 0, 0, mListener, Looper.getMainLooper());
			any = true;
		}
		mEnabled = true;
		if (getMyLocation() != null) {
			runFirstFixRunnables();
		}
		return any;
	}

	public void disableMyLocation() {
		mLocationManager.removeUpdates(mListener);
		mEnabled = false;
	}

	public boolean isMyLocationEnabled() {
		return mEnabled;
	}

	/**
	 * The latest fix, or else the newest last known location of any provider; null when none.
	 */
	public GeoPoint getMyLocation() {
		Location location = mFix;
		if (location == null) {
			for (String provider : mLocationManager.getAllProviders()) {
				Location last = mLocationManager.getLastKnownLocation(provider);
				if (last != null && (location == null || last.getTime() > location.getTime())) {
					location = last;
				}
			}
		}
		if (location == null) {
			return null;
		}
		return new GeoPoint(MapView.toE6(location.getLatitude()), MapView.toE6(location.getLongitude()));
	}

	/**
	 * Runs the runnable (on the main thread) now if a fix is known and returns true; otherwise keeps it
	 * for the first fix and returns false.
	 */
	public boolean runOnFirstFix(Runnable runnable) {
		if (getMyLocation() != null) {
			mHandler.post(runnable);
			return true;
		}
		synchronized (mFirstFixRunnables) {
			mFirstFixRunnables.add(runnable);
		}
		return false;
	}

	private void runFirstFixRunnables() {
		synchronized (mFirstFixRunnables) {
			for (Runnable r : mFirstFixRunnables) {
				mHandler.post(r);
			}
			mFirstFixRunnables.clear();
		}
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		GeoPoint me = mEnabled && !shadow ? getMyLocation() : null;
		if (me != null) {
			Point pt = mapView.getProjection().toPixels(me, null);
			canvas.drawCircle(pt.x, pt.y, 8, mPaint);
		}
	}
}
