package com.torreria.android.api.maps;

/**
 * Changes the zone its PIMapView shows and moves the view.
 */
public class PIMapController {

    private final PIMapView mView;

    PIMapController(PIMapView view) {
        mView = view;
    }

    public boolean hasNextZone() {
        return mView.getZonePosition() + 1 < mView.getZoneCount();
    }

    public boolean hasPreviousZone() {
        return mView.getZonePosition() > 0;
    }

    public void nextZone() {
        if (hasNextZone()) {
            mView.loadZoneAt(mView.getZonePosition() + 1);
        }
    }

    public void previousZone() {
        if (hasPreviousZone()) {
            mView.loadZoneAt(mView.getZonePosition() - 1);
        }
    }

    /** Shows the zone at index and tells the zone change listener. */
    public void loadZone(int index) {
        mView.loadZone(index);
    }

    /** Centres the view on location (at once). */
    public void animateTo(PIMapLocation location) {
        mView.setCenter(location);
    }
}
