/*
 * Shows the device's position on a PIMapView. While enabled, the listener stores each new fix from
 * every enabled provider and asks the view to redraw. draw then takes that fix, or failing that
 * the newest last known location of any provider, projects it through the view and paints a marker
 * centred on that pixel, turned to the bearing when the fix has one. getLocation answers whether
 * or not the overlay is enabled.
 */
package com.torreria.android.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * The user's position from the LocationManager, drawn on the map while enabled: the location
 * drawable, or the heading drawable when the fix has a bearing.
 */
public class MyLocationOverlay extends PIMapOverlay {

    private final LocationManager mLocationManager;
    private final PIMapView mView;
    private final Drawable mLocationMarker;
    private final Drawable mHeadingMarker;
    private boolean mEnabled;
    /**
     * Latest fix from the listener. It is never cleared, so it outlives disableMyLocation and is
     * shown again after the next enable.
     */
    private Location mFix;

    private final LocationListener mListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            mFix = location;
            // Only schedules a redraw; the next draw reads mFix.
            mView.postInvalidate();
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

    public MyLocationOverlay(Context context, PIMapView view, int locationDrawableId, int headingDrawableId) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        mView = view;
        mLocationMarker = centered(context.getResources().getDrawable(locationDrawableId));
        mHeadingMarker = centered(context.getResources().getDrawable(headingDrawableId));
    }

    /**
     * Bounds the drawable around the origin so that, once the canvas is moved to the location's
     * pixel, the marker's centre sits on it; a 25 by 25 drawable gets -12 to 13 on both axes.
     */
    private static Drawable centered(Drawable d) {
        int w = d.getIntrinsicWidth();
        int h = d.getIntrinsicHeight();
        d.setBounds(-w / 2, -h / 2, w - w / 2, h - h / 2);
        return d;
    }

    /** Listens to every enabled provider; false when there is none. */
    public boolean enableMyLocation() {
        boolean any = false;
        for (String provider : mLocationManager.getProviders(true)) {
            // Zero time and distance ask for every update; the main looper makes the callbacks run
            // on the UI thread.
            mLocationManager.requestLocationUpdates(provider, 0, 0, mListener, Looper.getMainLooper());
            any = true;
        }
        // Set even when no provider is enabled, so draw can still show a last known location.
        mEnabled = true;
        return any;
    }

    public void disableMyLocation() {
        mLocationManager.removeUpdates(mListener);
        mEnabled = false;
    }

    public boolean isMyLocationEnabled() {
        return mEnabled;
    }

    /** The overlay keeps no compass, so there is nothing to stop. */
    public void disableCompass() {
    }

    /** The latest fix, or else the newest last known location of any provider; null when none. */
    public PIMapLocation getLocation() {
        Location location = current();
        return location == null ? null : new PIMapLocation(location.getLatitude(), location.getLongitude());
    }

    private Location current() {
        Location location = mFix;
        if (location == null) {
            // All providers, enabled or not, are asked; the newest by fix time wins.
            for (String provider : mLocationManager.getAllProviders()) {
                Location last = mLocationManager.getLastKnownLocation(provider);
                if (last != null && (location == null || last.getTime() > location.getTime())) {
                    location = last;
                }
            }
        }
        return location;
    }

    @Override
    public void draw(Canvas canvas, PIMapView view) {
        Location location = mEnabled ? current() : null;
        if (location != null) {
            Point pt = view.toPixels(new PIMapLocation(location.getLatitude(), location.getLongitude()), null);
            canvas.save();
            canvas.translate(pt.x, pt.y);
            if (location.hasBearing()) {
                // Canvas.rotate turns clockwise, as bearings count from north, so a bearing of 90
                // gives the heading drawable a quarter turn clockwise.
                canvas.rotate(location.getBearing());
                mHeadingMarker.draw(canvas);
            } else {
                mLocationMarker.draw(canvas);
            }
            // Undoes the translation and rotation before later overlays draw.
            canvas.restore();
        }
    }
}
