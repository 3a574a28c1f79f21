// Stand-in for the Google Maps Android API v1 add-on class com.google.android.maps.MapView (not served by any registry).
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ZoomButtonsController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A plain map: it draws no tiles, only a flat background and its overlays, but keeps a centre and a
 * zoom level on a Web Mercator world of 256 * 2^zoom pixels, so spans, projection, panning, zooming,
 * taps on overlays and children placed at GeoPoints behave as on a real map.
 */
public class MapView extends ViewGroup {
	private static final int MIN_ZOOM = 1;
	private static final int MAX_ZOOM = 21;
	private static final double MAX_LATITUDE = 85.05112878;
	private static final int BACKGROUND = 0xFFE8E4D8;

	private final List<Overlay> mOverlays = new CopyOnWriteArrayList<Overlay>();
	private final MapController mController = new MapController(this);
	private final int mTouchSlop;
	private int mZoom = MIN_ZOOM;
	private double mCenterX;
	private double mCenterY;
	private boolean mBuiltInZoomControls;
	private ZoomButtonsController mZoomButtonsController;
	private float mLastX;
	private float mLastY;
	private boolean mPanning;

	/**
	 * Accepts any context and attributes without a check, unlike the Maps add-on, whose MapView
	 * throws IllegalArgumentException when it is not created inside a MapActivity or has no API
	 * key.
	 */
	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setCenter(new GeoPoint(0, 0));
	}

	/**
	 * Layout parameters of a child placed at a GeoPoint (plus a pixel offset) with an alignment.
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

		public GeoPoint point;
		public int x;
		public int y;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int x, int y, int alignment) {
			super(width, height);
			this.point = point;
			this.x = x;
			this.y = y;
			this.alignment = alignment;
		}
	}

	public MapController getController() {
		return mController;
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	public int getZoomLevel() {
		return mZoom;
	}

	public GeoPoint getMapCenter() {
		return new GeoPoint(toE6(latitudeAt(mCenterY)), toE6(longitudeAt(mCenterX)));
	}

	public int getLatitudeSpan() {
		double half = getHeight() / 2.0;
		return toE6(latitudeAt(mCenterY - half) - latitudeAt(mCenterY + half));
	}

	public int getLongitudeSpan() {
		return toE6(Math.min(360.0, getWidth() * 360.0 / worldSize()));
	}

	public void setBuiltInZoomControls(boolean on) {
		mBuiltInZoomControls = on;
	}

	public ZoomButtonsController getZoomButtonsController() {
		if (mZoomButtonsController == null) {
			mZoomButtonsController = new ZoomButtonsController(this);
			mZoomButtonsController.setOnZoomListener(new ZoomButtonsController.OnZoomListener() {
				@Override
				public void onZoom(boolean zoomIn) {
					if (zoomIn) {
						mController.zoomIn();
					} else {
						mController.zoomOut();
					}
				}

				@Override
				public void onVisibilityChanged(boolean visible) {
				}
			});
		}
		return mZoomButtonsController;
	}

	public Projection getProjection() {
		return new Projection() {
			@Override
			public Point toPixels(GeoPoint in, Point out) {
				if (out == null) {
					out = new Point();
				}
				out.x = (int) Math.round(xOf(in.getLongitudeE6() / 1E6) - mCenterX + getWidth() / 2.0);
				out.y = (int) Math.round(yOf(in.getLatitudeE6() / 1E6) - mCenterY + getHeight() / 2.0);
				return out;
			}

			@Override
			public GeoPoint fromPixels(int x, int y) {
				double wx = mCenterX + x - getWidth() / 2.0;
				double wy = mCenterY + y - getHeight() / 2.0;
				return new GeoPoint(toE6(latitudeAt(wy)), toE6(longitudeAt(wx)));
			}
		};
	}

	void setCenter(GeoPoint point) {
		mCenterX = xOf(point.getLongitudeE6() / 1E6);
		mCenterY = yOf(point.getLatitudeE6() / 1E6);
		moved();
	}

	int setZoom(int zoom) {
		zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
		if (zoom != mZoom) {
			double scale = Math.pow(2, zoom - mZoom);
			mCenterX *= scale;
			mCenterY *= scale;
			mZoom = zoom;
			moved();
		}
		return mZoom;
	}

	private void moved() {
		requestLayout();
		invalidate();
	}

	private double worldSize() {
		return 256.0 * (1L << mZoom);
	}

	private double xOf(double longitude) {
		return (longitude + 180.0) / 360.0 * worldSize();
	}

	private double yOf(double latitude) {
		double lat = Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude)));
		return (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * worldSize();
	}

	private double longitudeAt(double x) {
		double lon = x / worldSize() * 360.0 - 180.0;
		return ((lon + 540.0) % 360.0) - 180.0;
	}

	private double latitudeAt(double y) {
		double clamped = Math.max(0, Math.min(worldSize(), y));
		return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * clamped / worldSize()))));
	}

	static int toE6(double degrees) {
		return (int) Math.round(degrees * 1E6);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(BACKGROUND);
		for (Overlay overlay : mOverlays) {
			overlay.draw(canvas, this, true);
			overlay.draw(canvas, this, false);
		}
	}

	/**
	 * Overlays see the event first (topmost first). A drag pans the map; a press and lift without a
	 * drag is a tap, handed to the overlays' onTap until one takes it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		for (int i = mOverlays.size() - 1; i >= 0; i--) {
			if (mOverlays.get(i).onTouchEvent(ev, this)) {
				return true;
			}
		}
		// A drag pans the map whether or not the view is clickable, unlike the add-on MapView,
		// which pans only when it is set clickable.
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mLastX = ev.getX();
				mLastY = ev.getY();
				mPanning = false;
				if (mBuiltInZoomControls) {
					getZoomButtonsController().setVisible(true);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = ev.getX() - mLastX;
				float dy = ev.getY() - mLastY;
				if (mPanning || Math.hypot(dx, dy) > mTouchSlop) {
					mPanning = true;
					mCenterX = (mCenterX - dx + worldSize()) % worldSize();
					mCenterY = Math.max(0, Math.min(worldSize(), mCenterY - dy));
					mLastX = ev.getX();
					mLastY = ev.getY();
					moved();
				}
				break;
			case MotionEvent.ACTION_UP:
				if (!mPanning) {
					GeoPoint p = getProjection().fromPixels((int) ev.getX(), (int) ev.getY());
					for (int i = mOverlays.size() - 1; i >= 0; i--) {
						if (mOverlays.get(i).onTap(p, this)) {
							break;
						}
					}
				}
				break;
			default:
				break;
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Projection projection = getProjection();
		Rect frame = new Rect();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int x = lp.x;
			int y = lp.y;
			if (lp.point != null) {
				Point pt = projection.toPixels(lp.point, null);
				x += pt.x;
				y += pt.y;
			}
			Gravity.apply(lp.alignment, child.getMeasuredWidth(), child.getMeasuredHeight(), new Rect(x, y, x, y), frame);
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
		return new LayoutParams(p.width, p.height, null, 0, 0, Gravity.TOP | Gravity.LEFT);
	}
}
