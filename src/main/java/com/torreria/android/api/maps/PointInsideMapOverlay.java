package com.torreria.android.api.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An overlay of marked items (pushpins). Items are added with addOverlay (from any thread) and reach
 * the map on populateOverlays(); a tap on an item's marker, or dispatchTap, reaches onTap(index).
 */
public class PointInsideMapOverlay extends PIMapOverlay {

    private final Drawable mDefaultMarker;
    private final ArrayList<PIMapOverlayItem> mItems = new ArrayList<PIMapOverlayItem>();
    private volatile List<PIMapOverlayItem> mPopulated = Collections.emptyList();

    public PointInsideMapOverlay(Drawable defaultMarker) {
        mDefaultMarker = defaultMarker;
    }

    public void addOverlay(PIMapOverlayItem item) {
        synchronized (mItems) {
            mItems.add(item);
        }
    }

    public void clear() {
        synchronized (mItems) {
            mItems.clear();
        }
        mPopulated = Collections.emptyList();
    }

    /** The number of added items, populated or not. */
    public int size() {
        synchronized (mItems) {
            return mItems.size();
        }
    }

    public void populateOverlays() {
        synchronized (mItems) {
            mPopulated = new ArrayList<PIMapOverlayItem>(mItems);
        }
    }

    /** The item at index among the populated items. */
    public PIMapOverlayItem getItem(int index) {
        return mPopulated.get(index);
    }

    protected boolean onTap(int index) {
        return false;
    }

    /** Taps the item as if its marker had been touched; false when it is not populated here. */
    public boolean dispatchTap(PIMapOverlayItem item) {
        int index = mPopulated.indexOf(item);
        return index >= 0 && onTap(index);
    }

    /** The topmost item whose marker holds the tap gets it. */
    @Override
    public boolean onSingleTapUp(MotionEvent event, PIMapView view) {
        List<PIMapOverlayItem> items = mPopulated;
        Point pt = new Point();
        for (int i = items.size() - 1; i >= 0; i--) {
            PIMapOverlayItem item = items.get(i);
            if (item.getZoneIndex() != view.getCurrentZoneIndex()) {
                continue;
            }
            view.toPixels(item.getLocation(), pt);
            if (markerOf(item).getBounds().contains((int) event.getX() - pt.x, (int) event.getY() - pt.y)) {
                return onTap(i);
            }
        }
        return false;
    }

    @Override
    public void draw(Canvas canvas, PIMapView view) {
        Point pt = new Point();
        for (PIMapOverlayItem item : mPopulated) {
            if (item.getZoneIndex() != view.getCurrentZoneIndex()) {
                continue;
            }
            view.toPixels(item.getLocation(), pt);
            canvas.save();
            canvas.translate(pt.x, pt.y);
            markerOf(item).draw(canvas);
            canvas.restore();
        }
    }

    /** The item's own marker or the default, bounded so its bottom centre sits on the item. */
    private Drawable markerOf(PIMapOverlayItem item) {
        Drawable marker = item.getMarker() != null ? item.getMarker() : mDefaultMarker;
        if (marker.getBounds().isEmpty()) {
            int width = marker.getIntrinsicWidth();
            int height = marker.getIntrinsicHeight();
            marker.setBounds(-width / 2, -height, width - width / 2, 0);
        }
        return marker;
    }
}
