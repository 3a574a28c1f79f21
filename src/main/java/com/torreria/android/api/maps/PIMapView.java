/*
 * setVenue reads the venue's zones into mZones and shows the first one. loadZoneAt then caches
 * that zone's places and wormholes and centres on its extent. One projection, scale and toPixels,
 * built from the centre, the zoom and the current zone, serves drawing, tap hit-testing, child
 * layout and the overlays. Pan and pinch gestures change the centre and zoom, then call moved,
 * which lays the children out again and redraws. The public place queries re-read the venue on
 * every call instead of using the cached lists, so setVenue must come first for any of them to
 * return items.
 */
package com.torreria.android.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

import com.torreria.android.api.PIMapVenue;
import com.torreria.android.api.dao.PIMapItemDataCursor;
import com.torreria.android.api.dao.PIMapLandmarkDataCursor;
import com.torreria.android.api.dao.PIMapZoneDataCursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The indoor map of a venue, one zone (floor) at a time. It draws plainly: the zone's floor outline,
 * its places and wormholes as dots (store names beside them), then its overlays; children (popups)
 * are placed at map locations. A drag pans, a pinch zooms, and a single tap goes to the overlays
 * (topmost first) and, when none takes it, to the place under the finger.
 */
public class PIMapView extends ViewGroup {

    /** Told after every zone load. */
    public interface OnZoneChangeListener {
        void onZoneChange(PIMapView view);
    }

    /** Told when a tap lands on a place of the current zone that no overlay took. */
    public interface OnPlaceClickListener {
        void onPlaceClicked(PIMapLandmarkDataCursor.PIMapPlace place);
    }

    /** Told the zoom factor (1 = the whole zone fits the view) after a pinch. */
    public interface OnZoomChangedListener {
        void onZoomChanged(float zoom);
    }

    /** Places a child at a map location, moved by x, y pixels and aligned by gravity. */
    public static class LayoutParams extends ViewGroup.LayoutParams {

        /**
         * When null, x and y are plain pixels from the view's top-left corner; otherwise they
         * offset the location's pixel.
         */
        public PIMapLocation location;
        public int x;
        public int y;
        public int gravity;

        public LayoutParams(int width, int height, PIMapLocation location, int x, int y, int gravity) {
            super(width, height);
            this.location = location;
            this.x = x;
            this.y = y;
            this.gravity = gravity;
        }
    }

    /** One zone's index, names and extent in degrees. */
    private static class Zone {
        /**
         * The venue's own zone index, distinct from the zone's position in mZones: loadZone
         * searches by index, while loadZoneAt and the controller use position.
         */
        int index;
        String name;
        String areaName;
        double minLatitude;
        double minLongitude;
        double maxLatitude;
        double maxLongitude;
    }

    /**
     * onScale clamps the zoom to the range 1 to 8, so the map never zooms out past fitting the
     * whole zone.
     */
    private static final float MAX_ZOOM = 8f;
    private static final int BACKGROUND = 0xFFDDDDDD;
    private static final int FLOOR = 0xFFFAFAF5;
    private static final int OUTLINE = 0xFF555555;
    private static final int STORE = 0xFF3B6FB6;
    private static final int SERVICE = 0xFF2E9E4F;
    private static final int PARKING = 0xFF888888;
    private static final int WORMHOLE = 0xFF8E44AD;

    /**
     * A copy-on-write list lets callers add or remove overlays while onDraw iterates it, without a
     * ConcurrentModificationException.
     */
    private final List<PIMapOverlay> mOverlays = new CopyOnWriteArrayList<PIMapOverlay>();
    private final PIMapController mController = new PIMapController(this);
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleDetector;
    private PIMapVenue mVenue;
    private List<Zone> mZones = new ArrayList<Zone>();
    private volatile int mZonePosition;
    /**
     * loadZoneAt replaces these lists whole instead of editing them, so a reader always sees one
     * complete zone's items.
     */
    private volatile List<PIMapLandmarkDataCursor.PIMapPlace> mZonePlaces = new ArrayList<PIMapLandmarkDataCursor.PIMapPlace>();
    private volatile List<PIMapItemDataCursor.PIMapItem> mZoneWormholes = new ArrayList<PIMapItemDataCursor.PIMapItem>();
    /**
     * The view's centre in degrees; toPixels maps it to the middle of the view.
     */
    private double mCenterLatitude;
    private double mCenterLongitude;
    private float mZoom = 1f;
    private final int[] mLogoMargins = new int[4];
    private OnZoneChangeListener mZoneChangeListener;
    /**
     * Set when setVenue has no listener to tell; any later load that tells a listener clears it,
     * so the posted notice never repeats that one.
     */
    private boolean mZoneNoticePending;
    private OnPlaceClickListener mPlaceClickListener;
    private OnZoomChangedListener mZoomChangedListener;

    public PIMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A ViewGroup skips onDraw by default; without this line nothing of the map would be
        // painted.
        setWillNotDraw(false);
        mDensity = context.getResources().getDisplayMetrics().density;
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                tap(e);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // dx and dy are pixels moved since the last event, positive when the finger moves
                // left or up. Dividing by k turns them into degrees, and longitude is also divided
                // by the cosine because toPixels multiplies it in. With k 1000 and cosine 0.8, dx
                // 40 moves the centre 0.05 degrees east, so the map follows the finger.
                double k = scale();
                // scale is 0 before layout or without a zone; the check avoids dividing by zero.
                if (k > 0) {
                    mCenterLongitude += dx / (k * cosine());
                    mCenterLatitude -= dy / k;
                    moved();
                }
                return true;
            }
        });
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scale factors multiply; at zoom 7 a factor of 1.5 gives 10.5, clamped to 8.
                mZoom = Math.max(1f, Math.min(MAX_ZOOM, mZoom * detector.getScaleFactor()));
                moved();
                if (mZoomChangedListener != null) {
                    mZoomChangedListener.onZoomChanged(mZoom);
                }
                return true;
            }
        });
    }

    /**
     * Shows the venue's first zone. Its zone notice is posted, so that it reaches a listener that the
     * caller registers after this call; a zone load before then tells the listener instead.
     */
    public void setVenue(PIMapVenue venue) {
        mVenue = venue;
        List<Zone> zones = new ArrayList<Zone>();
        PIMapZoneDataCursor c = venue.getZones();
        try {
            // Zones are kept in cursor order, so position 0 is the first row.
            for (boolean row = c.moveToFirst(); row; row = c.moveToNext()) {
                Zone zone = new Zone();
                zone.index = c.getZoneIndex();
                zone.name = c.getName();
                zone.areaName = c.getAreaName();
                zone.minLatitude = c.getMinLatitude();
                zone.minLongitude = c.getMinLongitude();
                zone.maxLatitude = c.getMaxLatitude();
                zone.maxLongitude = c.getMaxLongitude();
                zones.add(zone);
            }
        } finally {
            // Closed in finally so the cursor is released even when reading a row throws.
            c.close();
        }
        mZones = zones;
        if (!zones.isEmpty()) {
            loadZoneAt(0);
        }
        // When a listener was already set, loadZoneAt(0) has told it directly, so nothing is
        // posted.
        if (!zones.isEmpty() && mZoneChangeListener == null) {
            mZoneNoticePending = true;
            post(new Runnable() {
                @Override
                public void run() {
                    // Checked again when the post runs, because a loadZone before then may have
                    // told the listener already and cleared the flag.
                    if (mZoneNoticePending && mZoneChangeListener != null) {
                        mZoneNoticePending = false;
                        mZoneChangeListener.onZoneChange(PIMapView.this);
                    }
                }
            });
        }
    }

    public PIMapController getController() {
        return mController;
    }

    public List<PIMapOverlay> getOverlays() {
        return mOverlays;
    }

    /** Space kept free around the SDK's wordmark in the bottom-right corner. */
    public void setLogoMargins(int left, int top, int right, int bottom) {
        mLogoMargins[0] = left;
        mLogoMargins[1] = top;
        mLogoMargins[2] = right;
        mLogoMargins[3] = bottom;
        invalidate();
    }

    public void setOnZoneChangeListener(OnZoneChangeListener listener) {
        mZoneChangeListener = listener;
    }

    public void setOnPlaceClickListener(OnPlaceClickListener listener) {
        mPlaceClickListener = listener;
    }

    public void setOnZoomChangedListener(OnZoomChangedListener listener) {
        mZoomChangedListener = listener;
    }

    // ///////////////////////////////////////////////////////////////////////
    // Zones

    private Zone zone() {
        return mZones.isEmpty() ? null : mZones.get(mZonePosition);
    }

    public int getCurrentZoneIndex() {
        Zone zone = zone();
        // 0 with no zone cannot be told apart from a real zone index of 0.
        return zone == null ? 0 : zone.index;
    }

    public String getCurrentZoneName() {
        Zone zone = zone();
        return zone == null ? null : zone.name;
    }

    public String getCurrentAreaName() {
        Zone zone = zone();
        return zone == null ? null : zone.areaName;
    }

    /** The name of the zone above the current one, or null. */
    public String getNextZone() {
        return mZonePosition + 1 < mZones.size() ? mZones.get(mZonePosition + 1).name : null;
    }

    /** The name of the zone below the current one, or null. */
    public String getPreviousZone() {
        return mZonePosition > 0 ? mZones.get(mZonePosition - 1).name : null;
    }

    int getZonePosition() {
        return mZonePosition;
    }

    int getZoneCount() {
        return mZones.size();
    }

    /** Shows the zone with the index (see getCurrentZoneIndex) and tells the zone change listener. */
    void loadZone(int index) {
        // An index that matches no zone changes nothing, and the listener is not told.
        for (int i = 0; i < mZones.size(); i++) {
            if (mZones.get(i).index == index) {
                loadZoneAt(i);
                return;
            }
        }
    }

    /** Shows the zone at the position in zone order (centred, zoom kept) and tells the listener. */
    void loadZoneAt(int position) {
        // position must lie within mZones or List.get throws. The centre moves to the midpoint of
        // the zone's extent; mZoom is left as it was.
        Zone zone = mZones.get(position);
        mZonePosition = position;
        mZonePlaces = places(zone.index);
        mZoneWormholes = wormholes(zone.index);
        mCenterLatitude = (zone.minLatitude + zone.maxLatitude) / 2;
        mCenterLongitude = (zone.minLongitude + zone.maxLongitude) / 2;
        moved();
        if (mZoneChangeListener != null) {
            mZoneNoticePending = false;
            mZoneChangeListener.onZoneChange(this);
        }
    }

    // ///////////////////////////////////////////////////////////////////////
    // Items of the venue. Each call builds new items, so callers may retitle them.

    /** The places (of every type) of a zone, or of all zones when zoneIndex is null. */
    private List<PIMapLandmarkDataCursor.PIMapPlace> places(Integer zoneIndex) {
        // Each call runs a fresh landmark query over every zone and filters in memory, so its cost
        // grows with the whole venue.
        List<PIMapLandmarkDataCursor.PIMapPlace> places = new ArrayList<PIMapLandmarkDataCursor.PIMapPlace>();
        if (mVenue != null) {
            PIMapLandmarkDataCursor c = mVenue.getMapLandmarks();
            try {
                for (boolean row = c.moveToFirst(); row; row = c.moveToNext()) {
                    PIMapLandmarkDataCursor.PIMapPlace place = c.getPlace();
                    // zoneIndex is unboxed here; it is only compared when non-null.
                    if (zoneIndex == null || place.getZoneIndex() == zoneIndex) {
                        places.add(place);
                    }
                }
            } finally {
                c.close();
            }
        }
        return places;
    }

    private List<PIMapItemDataCursor.PIMapItem> wormholes(int zoneIndex) {
        List<PIMapItemDataCursor.PIMapItem> items = new ArrayList<PIMapItemDataCursor.PIMapItem>();
        if (mVenue != null) {
            PIMapItemDataCursor c = mVenue.getMapWormholes();
            try {
                for (boolean row = c.moveToFirst(); row; row = c.moveToNext()) {
                    PIMapItemDataCursor.PIMapItem item = c.getMapItem();
                    if (item.getZoneIndex() == zoneIndex) {
                        items.add(item);
                    }
                }
            } finally {
                c.close();
            }
        }
        return items;
    }

    /** Every place of the current zone. */
    public List<PIMapOverlayItem> getAllPlacesForZone() {
        return new ArrayList<PIMapOverlayItem>(places(getCurrentZoneIndex()));
    }

    /** The places of the current zone that offer a service (restaurants, ATMs, restrooms). */
    public List<PIMapOverlayItem> getServicesForZone() {
        return getServicesForZone(null);
    }

    /** The places of the current zone whose service type is named filter (every service when null). */
    public List<PIMapOverlayItem> getServicesForZone(String filter) {
        List<PIMapOverlayItem> services = new ArrayList<PIMapOverlayItem>();
        for (PIMapLandmarkDataCursor.PIMapPlace place : places(getCurrentZoneIndex())) {
            String type = place.getServiceTypeName();
            // Places without a service type are never included, even when filter is null; the
            // match ignores case, so "atm" matches "ATM".
            if (type != null && (filter == null || filter.equalsIgnoreCase(type))) {
                services.add(place);
            }
        }
        return services;
    }

    /** The places of the current zone with one of the service type UUIDs. */
    public List<PIMapLandmarkDataCursor.PIMapPlace> getMapPlaceForServiceTypeUUID(String... serviceTypeUUIDs) {
        List<String> uuids = Arrays.asList(serviceTypeUUIDs);
        List<PIMapLandmarkDataCursor.PIMapPlace> places = new ArrayList<PIMapLandmarkDataCursor.PIMapPlace>();
        for (PIMapLandmarkDataCursor.PIMapPlace place : places(getCurrentZoneIndex())) {
            // List.contains matches with equals, and a null among the arguments matches places
            // without a service type UUID.
            if (uuids.contains(place.getServiceTypeUUID())) {
                places.add(place);
            }
        }
        return places;
    }

    /** The wormholes of the type (100 elevator, 101 escalator) in the current zone, in a list callers may extend. */
    public List<PIMapOverlayItem> getMapWormholeForTypes(int wormholeType) {
        List<PIMapOverlayItem> items = new ArrayList<PIMapOverlayItem>();
        for (PIMapItemDataCursor.PIMapItem item : wormholes(getCurrentZoneIndex())) {
            if (item.getPlaceTypeId() == wormholeType) {
                items.add(item);
            }
        }
        return items;
    }

    /** The places (in any zone) with the UUID. */
    public List<PIMapOverlayItem> getPlace(String uuid) {
        List<PIMapOverlayItem> places = new ArrayList<PIMapOverlayItem>();
        // places(null) searches every zone, so the result can hold several places with the same
        // UUID from different zones.
        for (PIMapLandmarkDataCursor.PIMapPlace place : places(null)) {
            if (place.getUUID().equals(uuid)) {
                places.add(place);
            }
        }
        return places;
    }

    // ///////////////////////////////////////////////////////////////////////
    // Projection: the zone's extent fits the view at zoom 1.

    private double cosine() {
        // At 60 degrees latitude this is 0.5, so one degree of longitude is drawn half as wide as
        // one of latitude.
        return Math.cos(Math.toRadians(mCenterLatitude));
    }

    /** Pixels per degree of latitude. */
    private double scale() {
        Zone zone = zone();
        if (zone == null || getWidth() == 0 || getHeight() == 0) {
            return 0;
        }
        // A 16 dp margin keeps the zone's outline off the view's edges. The 1E-6 floor avoids
        // dividing by zero for a zone with no extent. Both fits are taken and the smaller wins,
        // then the zoom multiplies it: a 1080 by 1920 view at density 2 with spans 0.003 by 0.002
        // and cosine 0.8 gives 1016/0.0024, about 423333, against 1856/0.002, 928000, so the width
        // sets the scale.
        double pad = 16 * mDensity;
        double latSpan = Math.max(zone.maxLatitude - zone.minLatitude, 1E-6);
        double lonSpan = Math.max(zone.maxLongitude - zone.minLongitude, 1E-6) * cosine();
        return Math.min((getWidth() - 2 * pad) / lonSpan, (getHeight() - 2 * pad) / latSpan) * mZoom;
    }

    /** The pixel of a location in this view. */
    Point toPixels(PIMapLocation location, Point out) {
        if (out == null) {
            out = new Point();
        }
        double k = scale();
        out.x = (int) Math.round(getWidth() / 2.0 + (location.getLongitude() - mCenterLongitude) * cosine() * k);
        // The subtraction flips the axis, since screen y grows downward while latitude grows
        // northward.
        out.y = (int) Math.round(getHeight() / 2.0 - (location.getLatitude() - mCenterLatitude) * k);
        return out;
    }

    void setCenter(PIMapLocation location) {
        mCenterLatitude = location.getLatitude();
        mCenterLongitude = location.getLongitude();
        moved();
    }

    /**
     * requestLayout moves the popups with the map; invalidate repaints it.
     */
    private void moved() {
        requestLayout();
        invalidate();
    }

    // ///////////////////////////////////////////////////////////////////////
    // Drawing and touch

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(BACKGROUND);
        Zone zone = zone();
        if (zone != null) {
            // a is the north-west corner and b the south-east one, which on screen are top-left
            // and bottom-right.
            Point a = toPixels(new PIMapLocation(zone.maxLatitude, zone.minLongitude), null);
            Point b = toPixels(new PIMapLocation(zone.minLatitude, zone.maxLongitude), null);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(FLOOR);
            canvas.drawRect(a.x, a.y, b.x, b.y, mPaint);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(2 * mDensity);
            mPaint.setColor(OUTLINE);
            canvas.drawRect(a.x, a.y, b.x, b.y, mPaint);
        }
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextSize(11 * mDensity);
        Point pt = new Point();
        for (PIMapLandmarkDataCursor.PIMapPlace place : mZonePlaces) {
            toPixels(place.getLocation(), pt);
            int type = place.getPlaceTypeId();
            // Any type other than store or service is drawn in the parking colour.
            mPaint.setColor(type == PIMapVenue.PLACE_TYPE_STORE ? STORE
                : type == PIMapVenue.PLACE_TYPE_SERVICE ? SERVICE : PARKING);
            canvas.drawCircle(pt.x, pt.y, 6 * mDensity, mPaint);
            // Only stores get a text label, 8 dp right of the dot.
            if (type == PIMapVenue.PLACE_TYPE_STORE) {
                canvas.drawText(place.getTitle(), pt.x + 8 * mDensity, pt.y + 4 * mDensity, mPaint);
            }
        }
        mPaint.setColor(WORMHOLE);
        for (PIMapItemDataCursor.PIMapItem item : mZoneWormholes) {
            toPixels(item.getLocation(), pt);
            // Wormholes are 10 dp squares, unlabelled, to tell them apart from the round places.
            float r = 5 * mDensity;
            canvas.drawRect(pt.x - r, pt.y - r, pt.x + r, pt.y + r, mPaint);
        }
        // Overlays come after every item, so they lie on top, and each later overlay covers the
        // earlier ones.
        for (PIMapOverlay overlay : mOverlays) {
            overlay.draw(canvas, this);
        }
        mPaint.setColor(OUTLINE);
        mPaint.setTextAlign(Paint.Align.RIGHT);
        // The wordmark is right-aligned, with its baseline at the bottom margin; only the right
        // and bottom margins are used. The alignment is then reset so the next frame's labels
        // start at their dots.
        canvas.drawText("PIMaps", getWidth() - mLogoMargins[2], getHeight() - mLogoMargins[3], mPaint);
        mPaint.setTextAlign(Paint.Align.LEFT);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event. The gesture detector is skipped while a pinch is in
        // progress, so a pinch neither pans nor taps; returning true keeps the whole gesture
        // coming to this view.
        mScaleDetector.onTouchEvent(event);
        if (!mScaleDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(event);
        }
        return true;
    }

    /** Overlays first, topmost first; else the nearest place within reach of the finger. */
    private void tap(MotionEvent event) {
        // Walks backwards so that the overlay drawn last, the topmost, is asked first.
        for (int i = mOverlays.size() - 1; i >= 0; i--) {
            if (mOverlays.get(i).onSingleTapUp(event, this)) {
                return;
            }
        }
        PIMapLandmarkDataCursor.PIMapPlace nearest = null;
        // The reach is 20 dp, 40 px at density 2. Because of the <= below, a place at the same
        // distance as an earlier one replaces it, and of places at 30 and 25 px, the one at 25
        // wins.
        double best = 20 * mDensity;
        Point pt = new Point();
        for (PIMapLandmarkDataCursor.PIMapPlace place : mZonePlaces) {
            toPixels(place.getLocation(), pt);
            double d = Math.hypot(pt.x - event.getX(), pt.y - event.getY());
            if (d <= best) {
                best = d;
                nearest = place;
            }
        }
        if (nearest != null && mPlaceClickListener != null) {
            mPlaceClickListener.onPlaceClicked(nearest);
        }
    }

    // ///////////////////////////////////////////////////////////////////////
    // Children (popups) at map locations

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured with this view's own specs; the view then takes the size its
        // parent allows.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
            getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Rect frame = new Rect();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // The cast holds because checkLayoutParams makes addView turn other parameters into
            // this class through generateLayoutParams.
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int x = lp.x;
            int y = lp.y;
            if (lp.location != null) {
                Point pt = toPixels(lp.location, null);
                x += pt.x;
                y += pt.y;
            }
            // The child is aligned against an empty rectangle at the anchor pixel: with BOTTOM and
            // CENTER_HORIZONTAL, a 100 by 40 child anchored at (300, 500) gets left 250, top 460,
            // right 350 and bottom 500, so its bottom centre sits on the point.
            Gravity.apply(lp.gravity, child.getMeasuredWidth(), child.getMeasuredHeight(), new Rect(x, y, x, y), frame);
            child.layout(frame.left, frame.top, frame.right, frame.bottom);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, null, 0, 0, Gravity.TOP | Gravity.LEFT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Keeps only the width and height; the child has no location and sits at the top-left
        // corner.
        return new LayoutParams(p.width, p.height, null, 0, 0, Gravity.TOP | Gravity.LEFT);
    }
}
