package com.torreria.android.api.maps;

import android.graphics.drawable.Drawable;

/**
 * One marked item of a venue map: a location in a zone with a title. Places, services and wormholes
 * (elevators, escalators) of the venue are items too; subclasses fill in the UUID, place type and
 * wormhole flag.
 */
public class PIMapOverlayItem {

    protected final PIMapLocation mLocation;
    protected String mTitle;
    protected final int mZoneIndex;
    protected String mUUID;
    protected int mPlaceTypeId;
    protected boolean mWormhole;
    private Drawable mMarker;

    /** Nothing of the map shows the subtitle or reads the id back, so they are not kept. */
    public PIMapOverlayItem(PIMapLocation location, String title, String subTitle, int zoneIndex, long id) {
        mLocation = location;
        mTitle = title;
        mZoneIndex = zoneIndex;
    }

    public PIMapOverlayItem(PIMapLocation location, String title, String subTitle, int zoneIndex) {
        this(location, title, subTitle, zoneIndex, 0);
    }

    public PIMapLocation getLocation() {
        return mLocation;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public int getZoneIndex() {
        return mZoneIndex;
    }

    public String getUUID() {
        return mUUID;
    }

    public int getPlaceTypeId() {
        return mPlaceTypeId;
    }

    public boolean isWormhole() {
        return mWormhole;
    }

    /**
     * A marker of its own instead of the overlay's default; it is bounded bottom-centre on the item.
     */
    public void setMarker(Drawable marker) {
        mMarker = marker;
    }

    Drawable getMarker() {
        return mMarker;
    }

    /**
     * Items are placed through the projection of the view that draws them, so there is nothing to
     * keep here; the call stays for callers that tie an item to a view before a dispatched tap.
     */
    public void setProjection(PIMapView view) {
    }
}
