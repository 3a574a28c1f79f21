/*
 * Shows an indoor map of one venue. It handles zone switching, a user-location layer, a popup for
 * a tapped place and optional marker layers for restaurants, ATMs, restrooms, elevators and sales.
 * Each optional layer is chosen by a checkbox whose state is stored through TheClubApplication.
 * Deals for the venue load through DealsService into a DetachableResultReceiver, which starts
 * queries on an AsyncQueryHandler. The first load collects which places have deals, for promo
 * pushpins and the sales layer. After a popup's arrow or title is tapped, a second load gathers
 * that place's sales and events and opens the detail activity once both queries finish. Places
 * named in the launch intent become display steps kept in a queue, so the refresh that follows
 * each zone change replays them on the right zone.
 */
package com.dornezo.theclub;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dornezo.theclub.services.LoginService;
import com.dornezo.theclub.services.MovieTimeService;
import com.dornezo.theclub.services.ServicesHelper;
import com.dornezo.theclub.touchstream.PI;
import com.dornezo.theclub.touchstream.PIProvider;
import com.dornezo.theclub.util.DetachableResultReceiver;
import com.dornezo.theclub.util.FavoriteHelper;
import com.dornezo.theclub.util.HttpAsyncTask;
import com.dornezo.theclub.util.HttpAsyncTaskDelegate;
import com.dornezo.theclub.util.MyLocationHelper;
import com.dornezo.theclub.util.PIDataUtils;
import com.dornezo.theclub.widget.StandardActivity;
import com.google.android.maps.GeoPoint;
import com.torreria.android.api.PIMapVenue;
import com.torreria.android.api.dao.PIMapItemDataCursor;
import com.torreria.android.api.dao.PIMapLandmarkDataCursor;
import com.torreria.android.api.dao.PIMapPlaceCategoriesDataCursor;
import com.torreria.android.api.maps.MyLocationOverlay;
import com.torreria.android.api.maps.PIMapActivity;
import com.torreria.android.api.maps.PIMapController;
import com.torreria.android.api.maps.PIMapLocation;
import com.torreria.android.api.maps.PIMapOverlay;
import com.torreria.android.api.maps.PIMapOverlayItem;
import com.torreria.android.api.maps.PIMapView;
import com.torreria.android.api.maps.PointInsideMapOverlay;
import com.torreria.android.piwebservices.service.DealsService;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * An Activity that presents the PIMapView UI. This Activity houses an
 * instance of the PIMapView.
 */
public class VenueMapActivity extends PIMapActivity implements
		HttpAsyncTaskDelegate
{
	private final String LOGTAG = "TheClub";
	private static final String TAG = VenueSalesActivity.class.getSimpleName();
	private final static int REQUEST_VOICE_RECOGNITION_REQUEST_CODE = 0;
	public static final int RUN_SEARCH_MILLISECONDS_DELAY = 1000;
	/**
	 * Counts live instances of this activity across the process: it is incremented in onCreate and
	 * decremented in onDestroy, and startPlaceDetailActivity finishes the current instance after
	 * launching detail when more than one is alive.
	 */
	private static int sInstanceCount = 0;
	
	/**
	 * Service type UUIDs passed to getMapPlaceForServiceTypeUUID by the per-zone loaders;
	 * restrooms are matched against all four restroom type UUIDs in one query.
	 */
	private static final String RESTAURANT_UUID = "a8e5750046d011df83e6f8477a8f5f2c";
	private static final String ATM_UUID = "a8c0420f46d011df83e6f8477a8f5f2c";
	private static final String[] RESTROOM_UUIDS = { "a8dd988346d011df83e6f8477a8f5f2c", "a8ddd5dc46d011df83e6f8477a8f5f2c", "a8de11fb46d011df83e6f8477a8f5f2c", "a8de4f2e46d011df83e6f8477a8f5f2c" };

	/**
	 * Keys under which each checkbox's on or off state is stored; every one defaults to false when
	 * nothing is stored, so a first launch shows no optional layers.
	 */
	private static final String PREF_MAP_RESTAURANTS = "MapRestaurantsOn";
	private static final String PREF_MAP_ATMS = "MapATMsOn";
	private static final String PREF_MAP_RESTROOMS = "MapRestroomsOn";
	private static final String PREF_MAP_ELEVATORS = "MapElevatorsOn";
	private static final String PREF_MAP_SALES = "MapSalesOn";

	private PIMapView mPIMapView;
	private PIMapVenue mPIMapVenue;
	private PIMapController mController;
	private LayoutInflater mLayoutInflater;
	private LinearLayout mPopupLayout;
	private ImageView mArrowButton;
	private PIMapOverlayItem mPIMapOverlayItem;
	/**
	 * True while a place popup is attached to the map. The tap handlers use it as a toggle (a tap
	 * opens the popup when false and dismisses it when true), so it must be reset wherever the
	 * popup view is removed, as dismissPopup and clearOverlays do.
	 */
	private boolean mPopupShowing;
	/**
	 * Guards startLoadingDeals so that repeated taps on the popup arrow or title start only one
	 * deal load; it is cleared in onCreate and again on every resume.
	 */
	private Boolean mArrowOrPopupTitleClicked;
	private CheckBox mRestaurants;
	private CheckBox mATMs;
	private CheckBox mRestrooms;
	private CheckBox mElevators;
	private CheckBox mSales;
	private ImageButton mNextZoneButton;
	private ImageButton mPreviousZoneButton;
	private ImageButton mMyLocationButton;
	private ImageButton mPeelButton;
	private ImageView mFavoriteButton;
	/**
	 * Layer holding a single selected place without deals; showUUID and showPromo fill it and
	 * dispatch a tap on the item so its popup opens.
	 */
	private PointInsideMapOverlay mOverlay;
	/**
	 * Same role as mOverlay for a place found in mAllPlaceUUIDsHavingDeals, drawn with the promo
	 * pushpin.
	 */
	private PointInsideMapOverlay mPromoStoreOverlay;
	private PointInsideMapOverlay mMyLocationOverlay;
	private MyLocationOverlay mLocationOverlay;
	private boolean mMyLocation = false;
	/**
	 * Place-display steps queued by showUUID (when persisting) and showPromo. runRunnables replays
	 * them on every marker refresh, and each step checks the current zone itself, so only steps
	 * for the zone now shown act. The queue is cleared and rebuilt on every resume.
	 */
	private final LinkedList<Runnable> mRunnableQueue = new LinkedList<Runnable>();
	private Drawable mRestaurantMarker;
	private Drawable mAtmMarker;
	private Drawable mRestroomMarker;
	private Drawable mElevatorMarker;
	private String mServicesFilter;
	private List<PIMapOverlay> mMapOverlays;
	private boolean mIsFirstMarker;
	/**
	 * Stays true until the first onResume, which preselects the location button so that tracking
	 * starts switched on for each new instance.
	 */
	private boolean mFirstLaunch = true;
	/**
	 * Favorites of this venue as read by FavoriteHelper and looked up by place UUID; reread on
	 * every resume and written back on every pause.
	 */
	private HashMap<String, String> mFavorites;
	/**
	 * UUID of the place the popup or intent points at; showPopup overwrites it, and the sales and
	 * events queries filter on it.
	 */
	private String mPlaceUUID;
	/**
	 * Numeric place id, taken from the intent with 0 when absent and recomputed from the UUID in
	 * showPopup; isTheatre reads categories by this id.
	 */
	private Long mPlaceId;
	/**
	 * Built by the sales query with one string list per sale under keys sale_info0, sale_info1 and
	 * so on, and put into the detail intent when non-null.
	 */
	private Bundle mSaleBundle;
	private ArrayList<ArrayList<String>> mSalesList;
	private Bundle mEventBundle;
	private ArrayList<ArrayList<String>> mEventsList;
	private QueryHandler mQueryHandler;
	/**
	 * Detail intent built by startPlaceDetailActivity; it is kept as a field because for theatres
	 * it is started later by the movie-time callbacks.
	 */
	private Intent mIntent;
	/**
	 * Relays DealsService results to mDealLoadHandler; the handler is attached in onResume and
	 * detached in onPause, so it is only connected while the activity is in the foreground.
	 */
	private DetachableResultReceiver mDealLoadReceiver;
	/**
	 * Chooses which queries a deal result starts: false (the load from onCreate) fetches every
	 * deal, true (after a popup tap) fetches sales and events for mPlaceUUID. Only
	 * startLoadingDeals sets it, and nothing clears it again.
	 */
	private boolean mGoingToPlaceDetail;
	/**
	 * The sales and events queries may finish in either order; the detail activity starts only
	 * once both flags are true, and onResume resets both.
	 */
	private boolean mSalesReceived;
	private boolean mEventsReceived;
	/**
	 * Maps each place UUID to a deal title for the whole venue. It is filled by the all-deals
	 * query and stays null until that completes, which placeHasPromo and getSalesOverlayItems
	 * treat as no deals. A place with several deals keeps the title of the last row read.
	 */
	private HashMap<String, String> mAllPlaceUUIDsHavingDeals;
	/**
	 * Set when the place being opened is a theatre, so startPlaceDetailActivity leaves the start
	 * of the detail activity to the movie-time callbacks; onResume resets it.
	 */
	private boolean mIsTheater;
	/**
	 * Optional place UUID from the intent, shown with the plain pushpin on every resume.
	 */
	private String mClosestParkingUUID;
	/**
	 * One layer per optional category; addOptionMarkersForZone empties and refills each one from
	 * its checkbox state.
	 */
	private PointInsideMapOverlay mServiceOverlayRestaurants;
	private PointInsideMapOverlay mServiceOverlayRestrooms;
	private PointInsideMapOverlay mServiceOverlayATMs;
	private PointInsideMapOverlay mServiceOverlayElevators;
	private PointInsideMapOverlay mServiceOverlaySales;
	private boolean mIsClosestParkingMarker;
	private static final int DIALOG_KEY_LOADING = 1;

	private Runnable zoomToMe = new Runnable()
	{
		public void run()
		{
		}
	};

	// /////////////////////////////////////////////////////////////////////////////
	// Lifecycle

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Paired with the decrement in onDestroy; see sInstanceCount.
		sInstanceCount++;

		Intent intent = getIntent();
		String venueUUID = intent.getStringExtra("venue_uuid");
		
		// venueUUID can be null if this view has been launched
		// directly from the launcher.
		// This check is to resume the user in the correct place.
		if (venueUUID == null)
		{
			mPIMapVenue = TheClubApplication.getCurrentVenue();
		}
		else
		{
			mPIMapVenue = TheClubApplication.loadVenue(venueUUID);
		}

		// Both lookups above may yield no venue, and every later step reads mPIMapVenue, so the
		// activity fails at once here.
		if (mPIMapVenue == null)
		{
			throw new IllegalStateException("venue is not loaded");
		}

		// Inflates the map layout inside the shared title-bar frame; every findViewById below, and
		// the title buttons fetched from StandardActivity, depend on it.
		StandardActivity.setContentView(this, R.layout.pi_map_view, "Map");

		mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		//
		// Record the venue visit in the touchstream
		//
		PI.addTouchStreamData(this, PIProvider.getSessionId(), "",
				mPIMapVenue.getVenueId(), System.currentTimeMillis(),
				PI.TouchstreamType.VISIT_VENUE_ID);

		//
		// Grab any parameters
		//
		mPlaceId = intent.getLongExtra("place_id", 0);

		mClosestParkingUUID = intent.getStringExtra("closest_parking");

		//
		// Read any previous favorites
		//
		mFavorites = FavoriteHelper.readFavorites(
				this.getApplicationContext(), mPIMapVenue.getVenueUUID());

		mPlaceUUID = intent.getStringExtra("place_uuid");

		// The handler and receiver must exist before loadDeals; that first load runs with
		// mGoingToPlaceDetail false, so its result fills mAllPlaceUUIDsHavingDeals.
		mQueryHandler = new QueryHandler();
		mDealLoadReceiver = new DetachableResultReceiver(new Handler());

		//
		// Load the deals for this venue
		//
		loadDeals();

		mArrowOrPopupTitleClicked = false;

		mIsFirstMarker = true;

		mPIMapView = (PIMapView) findViewById(com.dornezo.theclub.R.id.pimap_view);
		mPIMapView.setVenue(mPIMapVenue);

		mController = mPIMapView.getController();

		mRestaurantMarker = getResources().getDrawable(R.drawable.food_marker);
		mAtmMarker = getResources().getDrawable(R.drawable.cash_marker);
		mRestroomMarker = getResources().getDrawable(R.drawable.restroom_marker);
		mElevatorMarker = getResources()
				.getDrawable(R.drawable.elevator_marker);

		// Fills the venue and level labels for the starting zone; the zone listener repeats this
		// after every change.
		setVenueAndLevelIndicators();

		mNextZoneButton = (ImageButton) findViewById(R.id.zone_change_up);
		mPreviousZoneButton = (ImageButton) findViewById(R.id.zone_change_down);

		mNextZoneButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				// The old zone's service layers, pushpins and popup are removed before switching;
				// both clears run on the UI thread, and the zone listener refills the layers for
				// the new zone.
				clearServiceOverlays();
				clearOverlays();
				mController.nextZone();
			}
		});

		mPreviousZoneButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				clearServiceOverlays();
				clearOverlays();
				mController.previousZone();
			}
		});

		// With a single-zone venue both zone buttons are hidden; updateButtonState only ever
		// changes their enabled state, never their visibility.
		if (!mController.hasNextZone() && !mController.hasPreviousZone())
		{
			mNextZoneButton.setVisibility(View.INVISIBLE);
			mPreviousZoneButton.setVisibility(View.INVISIBLE);
		}

		mMyLocationButton = StandardActivity
				.getCustomTitleLeftImageButton(this);

		mMyLocationButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The button's selected state is the record of whether tracking is wanted;
				// onResume reads it to restart tracking after onPause has switched it off.
				if (mMyLocationButton.isSelected())
				{
					mMyLocationButton.setSelected(false);

					mLocationOverlay.disableMyLocation();
				}
				else
				{
					mMyLocationButton.setSelected(true);
					mLocationOverlay.enableMyLocation();
				}
			}
		});

		mPIMapView.setOnZoneChangeListener(new PIMapView.OnZoneChangeListener()
		{

			@Override
			public void onZoneChange(PIMapView pimapView)
			{
				// Labels are updated first, then markers are rebuilt for the new zone, which
				// replays queued place steps that were waiting for it, then the zone buttons and
				// the title.
				setVenueAndLevelIndicators();
				refreshMarkers();
				updateButtonState();
				updateZone();
			}
		});

		mPIMapView.setOnPlaceClickListener(new PIMapView.OnPlaceClickListener()
		{

			@Override
			public void onPlaceClicked(PIMapLandmarkDataCursor.PIMapPlace place)
			{
				// A place titled Open gets no popup. Any other place is shown with promo styling
				// when it has deals; mPopupShowing is cleared first so the tap handler opens
				// rather than dismisses, and persist is false so the place is not replayed later.
				if (place.getTitle().equals("Open"))
				{
					// do nothing
				}
				else
				{
					mPopupShowing = false;
					showUUID(place, placeHasPromo(place.getUUID()), false);
				}
			}
		});

		mPIMapView.setOnZoomChangedListener(new PIMapView.OnZoomChangedListener()
		{

			@Override
			public void onZoomChanged(float zoom)
			{
				updateButtonState();
			}
		});

		// Put the MyLocationOverlay on the map
		mMapOverlays = mPIMapView.getOverlays();

		mLocationOverlay = new MyLocationOverlay(this, mPIMapView,
				R.drawable.pimap_user_location, R.drawable.pimap_user_location);
		// Added once and never removed; onPause and onResume only switch tracking off and on.
		mMapOverlays.add(mLocationOverlay);

		// Create the PointInsideMapOverlay that draws the pushpins on the map
		mOverlay = new PointInsideMapOverlay(getResources().getDrawable(
				R.drawable.map_marker))
		{

			@Override
			protected boolean onTap(int i)
			{

				PIMapOverlayItem item = getItem(i);

				// A tap on the pushpin toggles its popup: it opens one when none is showing and
				// otherwise closes the current one. showUUID relies on this by clearing
				// mPopupShowing before calling dispatchTap.
				if (!mPopupShowing)
				{
					showPopup(item);
					mPopupShowing = true;
				}
				else
				{
					dismissPopup();
					mPopupShowing = false;
				}

				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent event, PIMapView view)
			{
				return super.onSingleTapUp(event, view);
			}

		};

		// Create the PointInsideMapOverlay that draws the pushpins on the map
		// for Promo Stores
		mPromoStoreOverlay = new PointInsideMapOverlay(getResources()
				.getDrawable(R.drawable.map_marker_promo))
		{
			@Override
			protected boolean onTap(int i)
			{

				PIMapOverlayItem item = getItem(i);

				// Same popup toggle as the plain pushpin layer, for places that have deals.
				if (!mPopupShowing)
				{
					showPopup(item);
					mPopupShowing = true;
				}
				else
				{
					dismissPopup();
					mPopupShowing = false;
				}

				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent event, PIMapView view)
			{
				return super.onSingleTapUp(event, view);
			}
		};

		// Restaurants
		mServiceOverlayRestaurants = new PointInsideMapOverlay(getResources()
				.getDrawable(R.drawable.food_marker))
		{
			@Override
			protected boolean onTap(int i)
			{
				// Shares the popup toggle in serviceOverlayTap; returning true reports the tap as
				// handled.
				serviceOverlayTap(this, i);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent event, PIMapView view)
			{
				boolean returnVal = super.onSingleTapUp(event, view);

				// When the base handler returns false for this layer, any open popup is closed as
				// well.
				if (!returnVal)
				{
					dismissPopup();
				}
				return returnVal;
			}
		};

		// ATMs
		mServiceOverlayATMs = new PointInsideMapOverlay(getResources()
				.getDrawable(R.drawable.cash_marker))
		{
			@Override
			protected boolean onTap(int i)
			{
				serviceOverlayTap(this, i);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent event, PIMapView view)
			{
				boolean returnVal = super.onSingleTapUp(event, view);

				if (!returnVal)
				{
					dismissPopup();
				}
				return returnVal;
			}
		};

		// Restrooms
		mServiceOverlayRestrooms = new PointInsideMapOverlay(getResources()
				.getDrawable(R.drawable.restroom_marker))
		{
			@Override
			protected boolean onTap(int i)
			{
				serviceOverlayTap(this, i);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent event, PIMapView view) {
				boolean returnVal = super.onSingleTapUp(event, view);

				if (!returnVal) {
					dismissPopup();
				}
				return returnVal;
			}
		};

		// Elevators
		mServiceOverlayElevators = new PointInsideMapOverlay(getResources()
				.getDrawable(R.drawable.elevator_marker))
		{
			@Override
			protected boolean onTap(int i)
			{
				// Elevator markers take the tap without opening a popup.
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent event, PIMapView view) {
				return super.onSingleTapUp(event, view);
			}
		};

		// Sales
		mServiceOverlaySales = new PointInsideMapOverlay(getResources()
				.getDrawable(R.drawable.promos_marker))
		{
			@Override
			protected boolean onTap(int i)
			{
				serviceOverlayTap(this, i);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent event, PIMapView view) {
				boolean returnVal = super.onSingleTapUp(event, view);

				if (!returnVal) {
					dismissPopup();
				}
				return returnVal;
			}
		};

		mPeelButton = StandardActivity.getCustomTitleRightImageButton(this);

		mPeelButton.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				final View optionsView = findViewById(R.id.options);
				// Opens or closes the options panel. Checkbox changes are stored at once, but the
				// map only picks them up when the panel closes, because that is when
				// refreshMarkers runs. Back presses also close the panel through this handler.
				if (!mPeelButton.isSelected())
				{
					mPeelButton.setSelected(true);
					optionsView.setVisibility(View.VISIBLE);
				}
				else
				{
					mPeelButton.setSelected(false);
					optionsView.setVisibility(View.GONE);
					
					refreshMarkers();
				}
			}

		});

		mRestaurants = (CheckBox) findViewById(R.id.restaurants_on);
		// Each checkbox starts from its stored value and writes every change straight back; the
		// remaining checkboxes below follow the same pattern.
		mRestaurants.setChecked(TheClubApplication.getStoredBooleanValue(PREF_MAP_RESTAURANTS, false));
		mRestaurants.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
				{

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked)
					{
						TheClubApplication.setStoredValue(PREF_MAP_RESTAURANTS, isChecked);
					}
				});

		mATMs = (CheckBox) findViewById(R.id.atms_on);
		mATMs.setChecked(TheClubApplication.getStoredBooleanValue(PREF_MAP_ATMS, false));
		mATMs.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
				{

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked)
					{
						TheClubApplication.setStoredValue(PREF_MAP_ATMS, isChecked);
					}
				});

		mRestrooms = (CheckBox) findViewById(R.id.restrooms_on);
		mRestrooms.setChecked(TheClubApplication.getStoredBooleanValue(PREF_MAP_RESTROOMS, false));
		mRestrooms.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
				{

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked)
					{
						TheClubApplication.setStoredValue(PREF_MAP_RESTROOMS, isChecked);
					}
				});

		mElevators = (CheckBox) findViewById(R.id.elevators_on);
		mElevators.setChecked(TheClubApplication.getStoredBooleanValue(PREF_MAP_ELEVATORS, false));
		mElevators.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
				{

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked)
					{
						TheClubApplication.setStoredValue(PREF_MAP_ELEVATORS, isChecked);
					}
				});

		mSales = (CheckBox) findViewById(R.id.sales_on);
		mSales.setChecked(TheClubApplication.getStoredBooleanValue(PREF_MAP_SALES, false));
		mSales.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
				{

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked)
					{
						TheClubApplication.setStoredValue(PREF_MAP_SALES, isChecked);
					}
				});

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Margins are in pixels, so 3 is scaled by the screen density and truncated: at a density
		// of 1.5 it becomes (int) 4.5, which is 4 pixels.
		mPIMapView.setLogoMargins(0, 0, (int) (3 * metrics.density),
				(int) (3 * metrics.density));

	}

	/**
	 * Shows the venue name, and puts the current zone name in the level label unless it equals the
	 * venue name, in which case the level label is blanked so the name is not shown twice.
	 */
	private void setVenueAndLevelIndicators()
	{
		final TextView mVenueName = (TextView) findViewById(R.id.venue_indicator);
		mVenueName.setText(mPIMapVenue.getVenueName());

		final TextView mVenueZone = (TextView) findViewById(R.id.level_indicator);

		if (mVenueZone.getText() != null)
		{
			mVenueZone.setText(mVenueName.getText().toString()
					.equals(mPIMapView.getCurrentZoneName()) ? "" : mPIMapView
					.getCurrentZoneName());
		}
		else
		{
			mVenueZone.setText("");
		}
	}

	/**
	 * Shared tap handler for the service layers, using the same toggle on mPopupShowing as the
	 * pushpin layers.
	 */
	private void serviceOverlayTap(
			PointInsideMapOverlay overlay, int i)
	{
		PIMapOverlayItem item = overlay.getItem(i);
		if (!mPopupShowing)
		{
			showPopup(item);
			mPopupShowing = true;
		}
		else
		{
			dismissPopup();
			mPopupShowing = false;
		}
	}

	@Override
	protected void onResume()
	{
		// Tracking is preselected only on the first resume of each instance; later resumes keep
		// whatever the user last chose.
		if (mFirstLaunch)
		{
			mFirstLaunch = false;

			if (mMyLocationButton != null)
			{
				mMyLocationButton.setSelected(true);
			}
		}

		// Lets the popup's arrow or title start a deal load again after returning from the detail
		// view.
		mArrowOrPopupTitleClicked = false;

		// onPause always switches tracking off, so it is switched back on here when the location
		// button is still selected.
		if (!mLocationOverlay.isMyLocationEnabled()
				&& mMyLocationButton != null && mMyLocationButton.isSelected())
		{
			mLocationOverlay.enableMyLocation();
		}

		// We are going to keep track of the last known position in the event
		// that it will be useful for a new activity to start
		PIMapLocation myLocation = mLocationOverlay.getLocation();

		if (myLocation != null)
		{
			// Converts degrees to the integer microdegrees that GeoPoint takes: a latitude of 47.6
			// becomes about 47600000. The product is a float, so values this large are rounded to
			// a few units.
			float myLatitude = (float) myLocation.getLatitude() * 1E6f;
			float myLongitude = (float) myLocation.getLongitude() * 1E6f;

			GeoPoint myLocationGeo = new GeoPoint((int) myLatitude,
					(int) myLongitude);

			MyLocationHelper.writeMyLastKnownLocation(
					this.getApplicationContext(), myLocationGeo);
		}

		updateButtonState();

		super.onResume();

		//
		// Read the favorites which may have changed
		// since we were last active
		//
		mFavorites = FavoriteHelper.readFavorites(
				this.getApplicationContext(), mPIMapVenue.getVenueUUID());

		// Reattached here after onPause detached it, so deal results reach mDealLoadHandler only
		// while the activity is resumed.
		mDealLoadReceiver.setReceiver(mDealLoadHandler);
		// Reset so that a new detail load again waits for both its sales and its events query.
		mSalesReceived = false;
		mEventsReceived = false;
		mIsTheater = false;
		
		// Targets passed in the intent are shown again on every resume, and the queue is rebuilt
		// from them each time.
		mRunnableQueue.clear();
		if (mPlaceUUID != null)
		{
			// placeHasPromo reads mAllPlaceUUIDsHavingDeals, which stays null until the all-deals
			// query finishes; a resume before that shows the place with the plain pushpin.
			showUUID(mPlaceUUID, placeHasPromo());
		}

		if (mClosestParkingUUID != null)
		{
			showUUID(mClosestParkingUUID, false);
		}
	}

	@Override
	protected void onPause()
	{
		// Tracking stops on every pause; onResume restarts it only if the location button is still
		// selected.
		mLocationOverlay.disableCompass();
		mLocationOverlay.disableMyLocation();

		super.onPause();

		//
		// Make sure we purge the deal load receiver of any events
		//
		mDealLoadReceiver.clearReceiver();

		//
		// Save the favorites for this venue
		//
		FavoriteHelper.writeFavorites(this.getApplicationContext(), mFavorites,
				mPIMapVenue.getVenueUUID());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		sInstanceCount--;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// When isEclairOrGreater returns false, a first (non-repeated) back key press is routed to
		// onBackPressed and consumed; every other key goes to the default handling.
		if (!TheClubApplication.isEclairOrGreater()
				&& keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0)
		{
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed()
	{
		// Back first closes the options panel through the peel button's own click handler, so the
		// marker refresh runs as well; only a back press with the panel already closed finishes
		// the map.
		if (mPeelButton.isSelected())
		{
			mPeelButton.performClick();
		}
		else
		{
			finish();
		}
	}

	/**
	 * Order matters here. Base overlays and the popup are cleared first, queued place markers are
	 * replayed next, and option markers are rebuilt last on the UI thread.
	 */
	private void refreshMarkers()
	{
		clearOverlays();
		
		runRunnables();
		
		addOptionMarkersForZone();
	}

	private void runRunnables()
	{
		// Runs every queued step in insertion order without removing it, so each step is replayed
		// on every refresh until onResume clears the queue.
		for (Runnable r : mRunnableQueue)
		{
			r.run();
		}
	}

	/**
	 * Reads the categories of the place with id mPlaceId, takes only the first row and compares
	 * its name with Theatre, ignoring case; a null cursor or an empty one means not a theatre.
	 */
	private boolean isTheatre(String placeUUID)
	{
		PIMapPlaceCategoriesDataCursor categoryDataCursor = mPIMapVenue
				.getCategoriesForPlace(mPlaceId);

		String category = null;

		if (categoryDataCursor != null)
		{
			if (categoryDataCursor.moveToFirst())
			{
				category = categoryDataCursor.getName();
			}
			// The cursor is closed whether or not it had a row.
			categoryDataCursor.close();
		}

		return category != null && category.equalsIgnoreCase("Theatre");
	}

	private void startLoadingDeals()
	{
		// Starts a second deal load with mGoingToPlaceDetail set, so its result queries sales and
		// events for mPlaceUUID; the guard flag blocks further loads until the next resume.
		if (!mArrowOrPopupTitleClicked)
		{
			mGoingToPlaceDetail = true;
			loadDeals();

			mArrowOrPopupTitleClicked = true;
		}
	}
	
	/**
	 * Builds the detail intent for placeUUID with any collected sales and events. A theatre also
	 * requests movie times and leaves the start of the intent to onHttpAsyncTaskSuccess or
	 * onHttpAsyncTaskFail, while any other place starts at once. It is called by the query handler
	 * once both deal queries have finished.
	 */
	private void startPlaceDetailActivity(String placeUUID)
	{
		//
		// Now launch the Place Detail view
		//
		mIntent = new Intent(this.getApplicationContext(),
				VenueDetailActivity.class);

		if (isTheatre(placeUUID))
		{
			mIsTheater = true;
			
			// This activity implements the HTTP callbacks that start mIntent once the movie times
			// arrive or fail.
			MovieTimeService.getMovieTimes(this, placeUUID);

			mIntent.putExtra("place_is_theater", true);
		}

		mIntent.putExtra("place_uuid", placeUUID);

		if (mSaleBundle != null)
		{
			mIntent.putExtra("sale_bundle", mSaleBundle);
		}

		if (mEventBundle != null)
		{
			mIntent.putExtra("event_bundle", mEventBundle);
		}
	
		// Theaters are started once the movie times have been loaded
		if (!mIsTheater)
		{
			startActivity(mIntent);
		}

		// With more than one map instance alive, this one is finished after the detail launch.
		if(sInstanceCount > 1)
		{
			finish();
		}
	}

	/**
	 * Replaces any existing popup with a new one anchored at the item's location, with arrow and
	 * favorite buttons for ordinary places and a clickable title, then animates the map to the
	 * item. It also makes the item the current place by setting mPlaceUUID and mPlaceId, which the
	 * later deal queries read.
	 */
	private void showPopup(PIMapOverlayItem overlay)
	{
		mPlaceUUID = overlay.getUUID();
		mPlaceId = PIDataUtils.getPlaceId(mPIMapVenue, mPlaceUUID);

		if (mPopupLayout != null)
		{
			// Only one popup view exists at a time, so the previous one is removed before
			// inflating the next.
			mPIMapView.removeView(mPopupLayout);
		}

		mPopupLayout = (LinearLayout) mLayoutInflater.inflate(
				R.layout.pi_pointer_view, null);

		mArrowButton = (ImageView) mPopupLayout
				.findViewById(R.id.btn_show_detail);

		// Place type 101 and wormholes get no detail arrow; the title click checks the arrow's
		// visibility, so their titles start nothing either.
		if (overlay.getPlaceTypeId() != 101 && !overlay.isWormhole())
		{
			mArrowButton.setVisibility(View.VISIBLE);

			mArrowButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View view)
				{
					mPopupLayout.setBackgroundResource(R.drawable.popup_selected);
					startLoadingDeals();
				}
			});
		}
		else
		{
			mArrowButton.setVisibility(View.GONE);
		}

		mFavoriteButton = (ImageView) mPopupLayout
				.findViewById(R.id.btn_addfavorite);

		// Hide the favorites button for place type 101 and for wormholes
		if (overlay.getPlaceTypeId() == 101 || overlay.isWormhole())
		{
			mFavoriteButton.setVisibility(View.GONE);
		}
		else
		{
			mFavoriteButton.setVisibility(View.VISIBLE);

			// The star shows the favorite state as it stands when the popup opens.
			if (FavoriteHelper.isFavorite(mFavorites, mPlaceUUID))
			{
				mFavoriteButton.setImageResource(R.drawable.map_fav_icon_on);
				mFavoriteButton.setSelected(true);
			}
			else
			{
				mFavoriteButton.setImageResource(R.drawable.map_fav_icon);
				mFavoriteButton.setSelected(false);
			}

			mFavoriteButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View view)
				{
					// Both branches call toggleFavorites; the selected state only picks the icon
					// and the message, so it has to stay in step with the stored favorites.
					if (mFavoriteButton.isSelected())
					{
						mFavoriteButton.setImageResource(R.drawable.map_fav_icon);
						mFavoriteButton.setSelected(false);

						Toast.makeText(getApplicationContext(),
								overlay.getTitle() + " removed from Favorites",
								Toast.LENGTH_SHORT).show();

						FavoriteHelper.toggleFavorites(mFavorites,
								mPlaceUUID,
								overlay.getTitle(),
								mPIMapVenue.getVenueId(),
								getApplicationContext());
					}
					else
					{
						mFavoriteButton
								.setImageResource(R.drawable.map_fav_icon_on);
						mFavoriteButton.setSelected(true);

						Toast.makeText(getApplicationContext(),
								overlay.getTitle() + " added to Favorites",
								Toast.LENGTH_SHORT).show();

						FavoriteHelper.toggleFavorites(mFavorites,
								mPlaceUUID,
								overlay.getTitle(),
								mPIMapVenue.getVenueId(),
								getApplicationContext());
					}
				}
			});
		}

		int yOffset = getResources().getDimensionPixelSize(
				R.dimen.popup_y_offset);
		int xOffset = getResources().getDimensionPixelSize(
				R.dimen.popup_x_offset);

		int count = mPIMapView.getChildCount();

		PIMapView.LayoutParams params = new PIMapView.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				overlay.getLocation(), xOffset, yOffset, Gravity.BOTTOM
						| Gravity.CENTER);

		// Adding at index getChildCount puts the popup after every existing child, so it is drawn
		// above them.
		mPIMapView.addView(mPopupLayout, count, params);
		mPopupLayout.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.grow_fade_in_center));

		TextView title = (TextView) mPopupLayout
				.findViewById(android.R.id.title);
		title.setText(overlay.getTitle());

		title.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				if (mArrowButton.getVisibility() == View.VISIBLE)
					{
						mPopupLayout.setBackgroundResource(R.drawable.popup_selected);
						startLoadingDeals();
					}
				}
		});

		TextView summary = (TextView) mPopupLayout
				.findViewById(android.R.id.summary);
		// The summary line is always hidden; forceLayout marks the popup for a new layout after
		// its content changed.
		summary.setVisibility(View.GONE);
		mPopupLayout.forceLayout();

		PIMapLocation location = overlay.getLocation();
		mController.animateTo(location);
	}

	private void dismissPopup()
	{
		// Cleared even when no popup view exists, so the next tap opens one.
		mPopupShowing = false;
		if (mPopupLayout != null)
		{
			mPopupLayout.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.shrink_fade_out_center));

			mPIMapView.removeView(mPopupLayout);
		}
	}

	private void mapFiltersReset()
	{
		mServicesFilter = null;
	}

	// ////////////////////////////////////////

	// This function loads ALL of the Services for the current Zone. It is
	// unused as written.
	private void loadServiceOverlaysForZone()
	{
		Thread t = new Thread()
		{

			@Override
			public void run()
			{
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

				// This returns ALL of the PIMapPlace objects in the current
				// Zone
				List<PIMapOverlayItem> services = null;
				// Queries and overlay edits run on this background thread; only populating the
				// layers and attaching them to the map's list are posted to the UI thread. When
				// nothing is found the layers are left as they were.
				services = mPIMapView.getServicesForZone();

				if (services != null && services.size() > 0)
				{
					mOverlay.clear();
					mPromoStoreOverlay.clear();
					mMapOverlays.remove(mOverlay);
					mMapOverlays.remove(mPromoStoreOverlay);

					for (PIMapOverlayItem item : services)
					{
						mOverlay.addOverlay(item);
					}
				}

				runOnUiThread(new Runnable()
				{
					public void run()
					{
						if (mOverlay.size() > 0)
						{
							mOverlay.populateOverlays();
							mMapOverlays.add(mOverlay);
						}

						if (mPromoStoreOverlay.size() > 0)
						{
							mPromoStoreOverlay.populateOverlays();
							mMapOverlays.add(mPromoStoreOverlay);
						}
					}
				});
			}
		};

		t.start();
	}

	// This method demonstrates retrieving all of the services for a given
	// Service Type in the current Zone.
	private void loadServicesGroupForZone(final String filter)
	{
		// Same flow as loadServiceOverlaysForZone, limited to the service type named by filter.
		Thread t = new Thread()
		{

			@Override
			public void run()
			{
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

				// This returns ALL of the specified Service Type objects in the
				// current Zone
				List<PIMapOverlayItem> services = null;
				services = mPIMapView.getServicesForZone(filter);

				if (services != null && services.size() > 0)
				{
					mOverlay.clear();
					mPromoStoreOverlay.clear();
					mMapOverlays.remove(mOverlay);
					mMapOverlays.remove(mPromoStoreOverlay);

					for (PIMapOverlayItem item : services)
					{
						mOverlay.addOverlay(item);
					}
				}

				runOnUiThread(new Runnable()
				{
					public void run()
					{
						if (mOverlay.size() > 0)
						{
							mOverlay.populateOverlays();
							mMapOverlays.add(mOverlay);
						}

						if (mPromoStoreOverlay.size() > 0)
						{
							mPromoStoreOverlay.populateOverlays();
							mMapOverlays.add(mPromoStoreOverlay);
						}
					}
				});
			}
		};

		t.start();
	}

	// This method demonstrates retrieving all of the restroom services
	// and adding them as an overlay to the zone.
	private void loadRestroomsForZone()
	{
		Thread t = new Thread()
		{

			@Override
			public void run()
			{
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

				// This returns ALL of the restroom PIMapPlace objects in the
				// current Zone
				List<PIMapLandmarkDataCursor.PIMapPlace> services = null;
				// One query matches places of any of the four restroom type UUIDs.
				services = mPIMapView.getMapPlaceForServiceTypeUUID(RESTROOM_UUIDS);

				if (services != null && services.size() > 0)
				{
					mOverlay.clear();
					mPromoStoreOverlay.clear();
					mMapOverlays.remove(mOverlay);
					mMapOverlays.remove(mPromoStoreOverlay);

					for (PIMapOverlayItem item : services)
					{
						mOverlay.addOverlay(item);
					}
				}

				runOnUiThread(new Runnable()
				{
					public void run()
					{
						if (mOverlay.size() > 0)
						{
							mOverlay.populateOverlays();
							mMapOverlays.add(mOverlay);
						}

						if (mPromoStoreOverlay.size() > 0)
						{
							mPromoStoreOverlay.populateOverlays();
							mMapOverlays.add(mPromoStoreOverlay);
						}
					}
				});
			}
		};

		t.start();
	}

	// This method demonstrates retrieving all of the ATM services
	// and adding them as an overlay to the zone.
	private void loadATMsForZone()
	{
		Thread t = new Thread()
		{

			@Override
			public void run()
			{
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

				// This returns ALL of the ATM PIMapPlace objects in the current
				// Zone
				List<PIMapLandmarkDataCursor.PIMapPlace> services = null;
				services = mPIMapView.getMapPlaceForServiceTypeUUID(ATM_UUID);

				if (services != null && services.size() > 0)
				{
					mOverlay.clear();
					mPromoStoreOverlay.clear();
					mMapOverlays.remove(mOverlay);
					mMapOverlays.remove(mPromoStoreOverlay);

					for (PIMapOverlayItem item : services)
					{
						mOverlay.addOverlay(item);
					}
				}

				runOnUiThread(new Runnable()
				{
					public void run()
					{
						if (mOverlay.size() > 0)
						{
							mOverlay.populateOverlays();
							mMapOverlays.add(mOverlay);
						}

						if (mPromoStoreOverlay.size() > 0)
						{
							mPromoStoreOverlay.populateOverlays();
							mMapOverlays.add(mPromoStoreOverlay);
						}
					}
				});
			}
		};

		t.start();
	}

	// This method demonstrates retrieving all of the elevator objects 
	// and adding them as an overlay to the zone.
	private void loadElevatorsForZone()
	{
		Thread t = new Thread()
		{

			@Override
			public void run()
			{
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

				// This returns ALL of the elevator wormholes in the current
				// Zone
				List<PIMapOverlayItem> elevators = null;
				// Wormhole type 100 is the type this code treats as elevators;
				// addOptionMarkersForZone passes the same value.
				elevators = mPIMapView.getMapWormholeForTypes(100);

				if (elevators != null && elevators.size() > 0)
				{
					mOverlay.clear();
					mPromoStoreOverlay.clear();
					mMapOverlays.remove(mOverlay);
					mMapOverlays.remove(mPromoStoreOverlay);

					for (PIMapOverlayItem item : elevators)
					{
						mOverlay.addOverlay(item);
					}
				}

				runOnUiThread(new Runnable()
				{
					public void run()
					{
						if (mOverlay.size() > 0)
						{
							mOverlay.populateOverlays();
							mMapOverlays.add(mOverlay);
						}

						if (mPromoStoreOverlay.size() > 0)
						{
							mPromoStoreOverlay.populateOverlays();
							mMapOverlays.add(mPromoStoreOverlay);
						}
					}
				});
			}
		};

		t.start();
	}

	// This method demonstrates retrieving all of the escalator objects 
	// and adding them as an overlay to the zone.
	private void loadEscalatorsForZone()
	{
		Thread t = new Thread()
		{

			@Override
			public void run()
			{
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

				// This returns ALL of the escalator wormholes in the current
				// Zone
				List<PIMapOverlayItem> elevators = null;
				// Same flow as loadElevatorsForZone, with wormhole type 101.
				elevators = mPIMapView.getMapWormholeForTypes(101);

				if (elevators != null && elevators.size() > 0)
				{
					mOverlay.clear();
					mPromoStoreOverlay.clear();
					mMapOverlays.remove(mOverlay);
					mMapOverlays.remove(mPromoStoreOverlay);

					for (PIMapOverlayItem item : elevators)
					{
						mOverlay.addOverlay(item);
					}
				}

				runOnUiThread(new Runnable()
				{
					public void run()
					{
						if (mOverlay.size() > 0)
						{
							mOverlay.populateOverlays();
							mMapOverlays.add(mOverlay);
						}

						if (mPromoStoreOverlay.size() > 0)
						{
							mPromoStoreOverlay.populateOverlays();
							mMapOverlays.add(mPromoStoreOverlay);
						}
					}
				});
			}
		};

		t.start();
	}

	// This method demonstrates retrieving all of the Restaurants
	// and adding them as an overlay to the zone.
	private void loadRestaurantsForZone()
	{
		Thread t = new Thread()
		{

			@Override
			public void run()
			{
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

				// This returns ALL of the restaurant PIMapPlace objects in the
				// current Zone
				List<PIMapLandmarkDataCursor.PIMapPlace> services = null;
				services = mPIMapView.getMapPlaceForServiceTypeUUID(RESTAURANT_UUID);

				if (services != null && services.size() > 0)
				{
					mOverlay.clear();
					mPromoStoreOverlay.clear();
					mMapOverlays.remove(mOverlay);
					mMapOverlays.remove(mPromoStoreOverlay);

					for (PIMapOverlayItem item : services)
					{
						// This loader swaps each item's marker, giving restaurants the food marker
						// on the shared mOverlay layer.
						item.setMarker(mRestaurantMarker);
						mOverlay.addOverlay(item);
					}
				}

				runOnUiThread(new Runnable()
				{
					public void run()
					{
						if (mOverlay.size() > 0)
						{
							mOverlay.populateOverlays();
							mMapOverlays.add(mOverlay);
						}

						if (mPromoStoreOverlay.size() > 0)
						{
							mPromoStoreOverlay.populateOverlays();
							mMapOverlays.add(mPromoStoreOverlay);
						}
					}
				});
			}
		};

		t.start();
	}

	/**
	 * Selects the target layer in addServiceToOverlay; Sale has no case there, because sales are
	 * added through addSalesToOverlay.
	 */
	private enum OverlayType
	{
		Restaurant, Restroom, ATM, Elevator, Sale
	}

	/**
	 * Adds each place in the current zone that has a deal to the sales layer; it adds nothing
	 * before the all-deals query has filled mAllPlaceUUIDsHavingDeals.
	 */
	private void addSalesToOverlay()
	{
		ArrayList<PIMapOverlayItem> sales = getSalesOverlayItems();

		if (sales != null && sales.size() > 0)
		{
			for (PIMapOverlayItem item : sales)
			{
				mServiceOverlaySales.addOverlay(item);
			}
		}
	}

	/**
	 * Keeps the places of the zone whose UUID is in the deal map and gives each one the deal
	 * title, so a place with a deal titled Half off shows that text instead of its own name. Both
	 * branches return a list, empty when deals are not loaded.
	 */
	private ArrayList<PIMapOverlayItem> getSalesOverlayItems()
	{
		List<PIMapOverlayItem> allPlaces = mPIMapView.getAllPlacesForZone();

		ArrayList<PIMapOverlayItem> sales = new ArrayList<PIMapOverlayItem>();

		if(mAllPlaceUUIDsHavingDeals != null)
		{
			for (int i = 0; i < allPlaces.size(); i++)
			{
				if (mAllPlaceUUIDsHavingDeals.containsKey(allPlaces.get(i).getUUID()))
				{
					PIMapOverlayItem sale = allPlaces.get(i);
					
					// Override the marker title with the deal title
					sale.setTitle(mAllPlaceUUIDsHavingDeals.get(sale.getUUID()));
					
					sales.add(sale);
				}
			}
			
			return sales;
		}
		else
		{
			return sales;
		}
	}

	/**
	 * Fetches the zone's services matching filter and adds each one to the layer chosen by type; a
	 * null or empty result adds nothing.
	 */
	private void addServiceToOverlay(final String filter,
			final Drawable marker, final OverlayType type)
	{
		// This method demonstrates retrieving all of the specified Service Type
		// in the current Zone. The Service Type may be specific to a Venue
		List<PIMapOverlayItem> services = null;
		services = mPIMapView.getServicesForZone(filter);

		if (services != null && services.size() > 0)
		{
			for (PIMapOverlayItem item : services)
			{
				switch (type)
				{
					case Restaurant:
						mServiceOverlayRestaurants.addOverlay(item);
						break;
					case Restroom:
						mServiceOverlayRestrooms.addOverlay(item);
						break;
					case ATM:
						mServiceOverlayATMs.addOverlay(item);
						break;
					case Elevator:
						mServiceOverlayElevators.addOverlay(item);
						break;
				}
			}
		}
	}
	
	/**
	 * Collects wormholes of every listed type into one list, starting from the first query's
	 * result and appending the rest, then adds them all to the elevator layer. With no types given
	 * the list stays null and nothing is added.
	 */
	private void addWormholeToOverlay(final Drawable marker, final Integer... wormHoleType)
	{
		List<PIMapOverlayItem> wormholes = null;
		for (int i : wormHoleType)
		{
			if (wormholes == null)
			{
				wormholes = mPIMapView.getMapWormholeForTypes(i);
			}
			else
			{
				wormholes.addAll(mPIMapView.getMapWormholeForTypes(i));
			}
		}

		if (wormholes != null && wormholes.size() > 0)
		{
			for (PIMapOverlayItem item : wormholes)
			{
				mServiceOverlayElevators.addOverlay(item);
			}
		}
	}

	/**
	 * 
	 * This method demonstrates retrieving all of the specified Service Types in
	 * the current Zone. The styled markers are added to the Activity's class
	 * members.
	 */
	private void addOptionMarkersForZone()
	{
		Thread t = new Thread()
		{

			@Override
			public void run()
			{
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

				// Overlays are emptied before refilling, and detached on the UI thread before
				// attaching, so after each refresh only the checkbox states decide what is shown.
				// Populating and attaching run on the UI thread, and only for non-empty overlays.
				// An unchecked or empty category leaves no overlay in the map's list.
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						mServiceOverlayRestaurants.clear();
						mServiceOverlayRestrooms.clear();
						mServiceOverlayATMs.clear();
						mServiceOverlayElevators.clear();
						mServiceOverlaySales.clear();

						// The checkboxes are read when this task runs on the UI thread, not when
						// the refresh was requested.
						if (mRestaurants.isChecked())
						{
							addServiceToOverlay("Restaurant", mRestaurantMarker,
									OverlayType.Restaurant);
						}

						if (mATMs.isChecked())
						{
							addServiceToOverlay("ATM", mAtmMarker, OverlayType.ATM);
						}

						if (mRestrooms.isChecked())
						{
							addServiceToOverlay("Restroom", mRestroomMarker,
									OverlayType.Restroom);
						}

						if (mElevators.isChecked())
						{
							addWormholeToOverlay(mElevatorMarker, 100);
						}

						if (mSales.isChecked())
						{
							addSalesToOverlay();
						}
						mMapOverlays.remove(mServiceOverlayRestaurants);
						mMapOverlays.remove(mServiceOverlayATMs);
						mMapOverlays.remove(mServiceOverlayRestrooms);
						mMapOverlays.remove(mServiceOverlayElevators);
						mMapOverlays.remove(mServiceOverlaySales);

						if (mServiceOverlayRestaurants.size() > 0)
						{
							mServiceOverlayRestaurants.populateOverlays();
							mMapOverlays.add(mServiceOverlayRestaurants);
							
							// A dining touchstream entry is recorded on every rebuild that shows
							// at least one restaurant, including rebuilds after zone changes and
							// after deals load.
							PI.addTouchStreamData(getApplicationContext(), PIProvider.getSessionId(), "",
							mPIMapVenue.getVenueId(), System.currentTimeMillis(),
							PI.TouchstreamType.SHOW_DINING);
						}

						if (mServiceOverlayRestrooms.size() > 0)
						{
							mServiceOverlayRestrooms.populateOverlays();
							mMapOverlays.add(mServiceOverlayRestrooms);
						}

						if (mServiceOverlayATMs.size() > 0)
						{
							mServiceOverlayATMs.populateOverlays();
							mMapOverlays.add(mServiceOverlayATMs);
						}

						if (mServiceOverlayElevators.size() > 0)
						{
							mServiceOverlayElevators.populateOverlays();
							mMapOverlays.add(mServiceOverlayElevators);
						}
						
						if (mServiceOverlaySales.size() > 0)
						{
							mServiceOverlaySales.populateOverlays();
							mMapOverlays.add(mServiceOverlaySales);
						}
					}
				});
			}
		};

		t.start();
	}

	/**
	 * Clear all overlays from the map.
	 */
	private void clearOverlays()
	{
		// Runs on the UI thread whatever thread calls it, and leaves the service layers to
		// clearServiceOverlays.
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				if (mMapOverlays != null)
				{
					if (mOverlay != null)
					{
						mOverlay.clear();
						mMapOverlays.remove(mOverlay);
					}
					
					if (mPromoStoreOverlay != null)
					{
						mPromoStoreOverlay.clear();
						mMapOverlays.remove(mPromoStoreOverlay);
					}
				}
				
				if (mPopupLayout != null)
				{
					mPIMapView.removeView(mPopupLayout);
				}
				// Reset even when there was no popup, keeping the tap toggle in step with the
				// removed view.
				mPopupShowing = false;
			}
		});
	}

	/**
	 * Clear all Service overlays from the map.
	 */
	private void clearServiceOverlays()
	{
		// Empties and detaches the restaurant, restroom, ATM and elevator layers and removes the
		// popup; the sales layer is emptied by the next addOptionMarkersForZone.
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				if (mMapOverlays != null)
				{
					if (mServiceOverlayRestaurants != null) {
						mServiceOverlayRestaurants.clear();
						mMapOverlays.remove(mServiceOverlayRestaurants);
					}
					
					if (mServiceOverlayRestrooms != null) {
						mServiceOverlayRestrooms.clear();
						mMapOverlays.remove(mServiceOverlayRestrooms);
					}
					
					if (mServiceOverlayATMs != null) {
						mServiceOverlayATMs.clear();
						mMapOverlays.remove(mServiceOverlayATMs);
					}
					
					if (mServiceOverlayElevators != null) {
						mServiceOverlayElevators.clear();
						mMapOverlays.remove(mServiceOverlayElevators);
					}
				}

				if (mPopupLayout != null)
				{
					mPIMapView.removeView(mPopupLayout);
				}
			}
		});
	}

	/**
	 * Titles the screen with the zone name, or zone and area joined by a dash when the area
	 * differs: zone Level 2 with area North gives Level 2 - North, while an area also named Level
	 * 2 gives just Level 2.
	 */
	private void updateZone()
	{
		final String mapLevel = mPIMapView.getCurrentZoneName();
		final String mapSubLevel = mPIMapView.getCurrentAreaName();
		String title = null;

		if (mapSubLevel == null)
		{
			title = mapLevel;
		}
		else
		{
			title = mapSubLevel.equals(mapLevel) ? mapLevel : mapLevel + " - "
					+ mapSubLevel;
		}

		this.setTitle(title);
	}

	@Override
	public void setTitle(CharSequence title)
	{
		super.setTitle(title);
	}

	// Enable/Disable Map controls for Zones as there are no more Zones or
	// Zones are NOT used in the Map Venue
	private void updateButtonState()
	{
		mPIMapView.getCurrentZoneIndex();
		// Each zone button is enabled only while the controller reports a zone in that direction.
		mNextZoneButton.setEnabled(mController.hasNextZone());

		if (mNextZoneButton.isEnabled())
		{
			mPIMapView.getNextZone();
		}

		mPreviousZoneButton.setEnabled(mController.hasPreviousZone());

		if (mPreviousZoneButton.isEnabled())
		{
			mPIMapView.getPreviousZone();
		}
	}
	
	/**
	 * Checks the current mPlaceUUID; this stays false until the all-deals query has filled the
	 * map.
	 */
	private boolean placeHasPromo()
	{
		return (mAllPlaceUUIDsHavingDeals != null)
				&& (mAllPlaceUUIDsHavingDeals.containsKey(mPlaceUUID));
	}
	
	private boolean placeHasPromo(String placeUUID)
	{
		return (mAllPlaceUUIDsHavingDeals != null)
				&& (mAllPlaceUUIDsHavingDeals.containsKey(placeUUID));

	}

	/**
	 * Looks the place up by UUID, keeps the first match and always persists the display step so it
	 * is replayed on later refreshes; an unknown UUID reaches the other overload as null and shows
	 * a toast.
	 */
	private void showUUID(String uuid, boolean placeHasPromo)
	{
		final List<PIMapOverlayItem> places = mPIMapView
				.getPlace(uuid);

		PIMapOverlayItem place = null;
		if (places.size() > 0)
		{
			place = places.get(0);
		}
		
		showUUID(place, placeHasPromo, true);
	}
	
	/**
	 * Builds a step that, when the map shows the place's zone, puts the place alone on the plain
	 * or promo layer and taps it to open its popup. If the place is on another zone the step is
	 * not run now: loading that zone fires the zone listener, whose refresh replays queued steps.
	 * A step that is not persisted therefore only switches zones in that case.
	 */
	private void showUUID(final PIMapOverlayItem place, boolean placeHasPromo, final boolean persist)
	{
		int zoneIndex = mPIMapView.getCurrentZoneIndex();

		if (place != null)
		{
			boolean change = place.getZoneIndex() != zoneIndex;

			final Runnable r = new Runnable()
			{

				public void run()
				{
                    // The zone check makes replays on other zones do nothing.
                    if (place.getZoneIndex() == mPIMapView.getCurrentZoneIndex()) {
						// Cleared first, so the tap below opens the popup on every run, also when a
						// refresh replays this step after clearOverlays has removed the popup.
						mPopupShowing = false;
						if(!placeHasPromo)
						{
							// Wipe out old markers and Add marker for popup display
							mOverlay.clear();
							mPromoStoreOverlay.clear();
							mOverlay.addOverlay(place);
							mOverlay.populateOverlays();
                            // Removing before adding keeps the layer in the map's list only once
                            // however often the step is replayed.
                            mMapOverlays.remove(mOverlay);
                            mMapOverlays.add(mOverlay);
                    		place.setProjection(mPIMapView);
                    		// dispatchTap goes through onTap, which opens the popup.
                    		mOverlay.dispatchTap(place);
						}
						else
						{
							// Wipe out old markers and Add marker for popup display
							mOverlay.clear();
							mPromoStoreOverlay.clear();
							mPromoStoreOverlay.addOverlay(place);
							mPromoStoreOverlay.populateOverlays();
							mMapOverlays.remove(mPromoStoreOverlay);
							mMapOverlays.add(mPromoStoreOverlay);
							place.setProjection(mPIMapView);
							mPromoStoreOverlay.dispatchTap(place);
						}
                    }					
				}
			};

			if (persist)
			{
				mRunnableQueue.offer(r);
			}

			if (change)
			{
				mController.loadZone(place.getZoneIndex());
			}
			else
			{
				r.run();
			}

		}
		else
		{
			Toast.makeText(getApplicationContext(), "Place not found",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Resolves a promo id to its map item and promo name and shows it; an unknown id does nothing.
	 */
	private void loadAndShowPromo(long promoId)
	{
		PIMapItemDataCursor.PIMapItem place = PIDataUtils.getMapItem(mPIMapVenue, promoId);

		if (place != null)
		{
			String promoName = PIDataUtils.getPromoName(mPIMapVenue, promoId);
			showPromo(place, promoName);
		}
	}

	/**
	 * When a promo name is given, the item's title becomes the promo name and its subtitle the old
	 * place name. The step is always queued and then runs now or after its zone loads, the same
	 * way as in showUUID.
	 */
	private void showPromo(final PIMapItemDataCursor.PIMapItem place, String promoName)
	{
		mPromoStoreOverlay.clear();

		if (place != null)
		{
			int zoneIndex = mPIMapView.getCurrentZoneIndex();

			boolean change = place.getZoneIndex() != zoneIndex;

			if (promoName != null)
			{
				String placeName = place.getTitle();
				place.setTitle(promoName);
				place.setSubTitle(placeName);
			}

			final Runnable r = new Runnable()
			{

				public void run()
				{
					if (place.getZoneIndex() == mPIMapView
							.getCurrentZoneIndex())
					{
						mOverlay.addOverlay(place);
						mOverlay.populateOverlays();
						mMapOverlays.add(mOverlay);
                		place.setProjection(mPIMapView);
                		mOverlay.dispatchTap(place);
					}
				}
			};

			mRunnableQueue.offer(r);

			if (change)
			{
				mController.loadZone(place.getZoneIndex());
			}
			else
			{
				r.run();
			}

		}
	}

	/**
	 * Requests the venue's deals from DealsService; the result comes back through
	 * mDealLoadReceiver to mDealLoadHandler, and mGoingToPlaceDetail at that moment decides which
	 * queries follow.
	 */
	private void loadDeals()
	{
		DealsService.loadDestinationDeals(this, mDealLoadReceiver, null,
				mPIMapVenue.getVenueUUID());
	}

	/**
	 * Accepts only result code 2, and any other code throws. Without error text it queries the
	 * returned URI, either for sales and events of mPlaceUUID when going to detail or for every
	 * deal row otherwise; with error text present no query starts.
	 */
	private final DetachableResultReceiver.Receiver mDealLoadHandler = new DetachableResultReceiver.Receiver()
	{

		public void onReceiveResult(int resultCode, Bundle resultData)
		{
			resultData.getBoolean("cached-result");

			String errorText = resultData.getString("error-text");

			Uri uri = resultData.getParcelable("result-uri");

			switch (resultCode)
			{
				case 2:
				{
					if (errorText == null)
					{
						if (mGoingToPlaceDetail)
						{
							mQueryHandler.startQuery(
									QueryHandler.TOKEN_GET_SALES, uri, uri,
									null,
									"place_uuid=? and type=?",
									new String[]
									{ mPlaceUUID, "Sale" },
									null);
							
							mQueryHandler.startQuery(
									QueryHandler.TOKEN_GET_EVENTS, uri, uri,
									null,
									"place_uuid=? and type=?",
									new String[]
									{ mPlaceUUID, "Event" },
									null);
						}
						else
						{
							if (!mGoingToPlaceDetail)
							{
								// using this handler to get ALL Sales and Events so we can 
								// know if a venue/place has deals to display
								mQueryHandler.startQuery(
										QueryHandler.TOKEN_GET_ALL_DEALS, uri,
										uri, null, null, null, null);
							}
						}
					}

					break;
				}

				default:
				{
					throw new IllegalArgumentException("Unknown resultCode: "
							+ resultCode);
				}
			}
		}
	};

	/**
	 * Runs the deal queries in the background and delivers each cursor, by token, to
	 * onQueryComplete on the thread that created the handler, here the UI thread.
	 */
	private class QueryHandler extends AsyncQueryHandler
	{
		public static final int TOKEN_GET_SALES = 1;
		public static final int TOKEN_GET_EVENTS = 2;
		public static final int TOKEN_GET_ALL_DEALS = 3;

		public QueryHandler()
		{
			super(VenueMapActivity.this.getContentResolver());
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor)
		{
			switch (token)
			{
				case TOKEN_GET_SALES:
				{
					final int count = cursor.getCount();

					// A new bundle and list replace the previous ones even when no rows match, so
					// sales left over from an earlier place are dropped.
					mSaleBundle = new Bundle();
					mSalesList = new ArrayList<ArrayList<String>>();

					if (count > 0)
					{
						cursor.moveToFirst();
						int i = 0;

						do
						{
							ArrayList<String> saleInfo = addDealInfo(cursor);

							// Keys are numbered from 0 in cursor order: sale_info0, sale_info1 and
							// so on.
							mSaleBundle.putStringArrayList("sale_info"
									+ String.valueOf(i), saleInfo);

							mSalesList.add(saleInfo);
							i++;

						} while (cursor.moveToNext());
					}

					cursor.close();

					mSalesReceived = true;

					// Whichever of the sales and events queries finishes second restores the
					// popup's normal background and launches the detail view.
					if (mSalesReceived && mEventsReceived)
					{
						mPopupLayout.setBackgroundResource(R.drawable.popup_normal);						
						startPlaceDetailActivity(mPlaceUUID);
					}

					break;
				}

				case TOKEN_GET_EVENTS:
				{
					final int count = cursor.getCount();

					mEventBundle = new Bundle();
					mEventsList = new ArrayList<ArrayList<String>>();

					if (count > 0)
					{
						cursor.moveToFirst();

						int i = 0;

						do
						{
							ArrayList<String> eventInfo = addDealInfo(cursor);

							mEventBundle.putStringArrayList("event_info"
									+ String.valueOf(i), eventInfo);

							mEventsList.add(eventInfo);
							i++;

						} while (cursor.moveToNext());
					}

					cursor.close();

					mEventsReceived = true;

					if (mSalesReceived && mEventsReceived)
					{
						mPopupLayout.setBackgroundResource(R.drawable.popup_normal);						
						startPlaceDetailActivity(mPlaceUUID);
					}

					break;
				}

				case TOKEN_GET_ALL_DEALS:
				{
					final int count = cursor.getCount();

					// The map is rebuilt from scratch on each all-deals result, and a later row
					// for the same place overwrites the earlier title.
					mAllPlaceUUIDsHavingDeals = new HashMap<String, String>();
					
					if (count > 0)
					{
						cursor.moveToFirst();
						
						do
						{
							mAllPlaceUUIDsHavingDeals.put(	PIDataUtils.getString(cursor, "place_uuid"), 
															PIDataUtils.getString(cursor, "title"));
							
						} while (cursor.moveToNext());
					}

					cursor.close();

					// The deals may arrive after the last marker refresh: the sales markers follow them.
					addOptionMarkersForZone();

					break;
				}

				default:
				{
					throw new IllegalArgumentException("Unknown token: " + token);
				}
			}
		}
	}

	/**
	 * Packs one deal row into a positional list that the detail view reads by index, so the order
	 * of the eight entries must not change. Index 4 is the place name looked up from the UUID at
	 * index 0, not a cursor column.
	 */
	private ArrayList<String> addDealInfo(Cursor cursor)
	{
		ArrayList<String> dealInfo = new ArrayList<String>();

		dealInfo.add(PIDataUtils.getString(cursor,
				"place_uuid")); // 0
		dealInfo.add(PIDataUtils.getString(cursor,
				"title")); // 1
		dealInfo.add(PIDataUtils.getString(cursor,
				"start_date")); // 2
		dealInfo.add(PIDataUtils.getString(cursor,
				"end_date")); // 3
		dealInfo.add(PIDataUtils.getPlaceName(mPIMapVenue,
				dealInfo.get(0))); // 4
		dealInfo.add(PIDataUtils.getString(cursor,
				"type")); // 5
		dealInfo.add(PIDataUtils.getString(cursor,
				"display_image")); // 6
		dealInfo.add(PIDataUtils.getString(cursor,
				"description")); // 7

		return dealInfo;
	}

	/**
	 * On an HTTP 200 reply to the request tagged services_login, stores the SessionID value from
	 * the XML in LoginService.SERVICES_SESSION_ID, or shows a toast when that value is missing or
	 * empty. Other tags and other statuses are ignored here.
	 */
	public void onHttpAsyncTaskComplete(HttpAsyncTask httpRequest)
	{		
		String responseText = httpRequest.getResponseText();

		if (httpRequest.getResponseStatusCode() == HttpURLConnection.HTTP_OK &&
			responseText != null)
		{
			if (httpRequest.getTag().equals("services_login")) {
				// Extract sessionID from responseText xml
				String sessionId = ServicesHelper.simpleXmlValueFetch(responseText, "SessionID");

				if (sessionId != null && sessionId.length() > 0) {
					// Store sessionID
					LoginService.SERVICES_SESSION_ID = sessionId;			
				} else {
					Toast.makeText(this, "Could not log into services. Please check your network connection and try again.", Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	@Override
	public void onHttpAsyncTaskFail(HttpAsyncTask httpRequest, Throwable throwable) {
		// On failure, still open the place detail view without movie times
		if (httpRequest.getTag().equals("get_movie_times")) {
			Toast.makeText(getApplicationContext(),"Movie times could not be loaded.  Please check your internet connection.", Toast.LENGTH_LONG).show();
			// Dropping the theatre flag lets the detail view open as an ordinary place.
			mIntent.removeExtra("place_is_theater");
			startActivity(mIntent);
		}
	}

	/**
	 * Passes the raw movie-time response to the detail view in the theatre_response extra and
	 * starts it; this is the deferred start that startPlaceDetailActivity skipped for theatres.
	 */
	@Override
	public void onHttpAsyncTaskSuccess(HttpAsyncTask httpRequest, String response) {
		if (httpRequest.getTag().equals("get_movie_times")){
			mIntent.putExtra("theatre_response", response);
			startActivity(mIntent);
		}				
	}
	
    /**
     * Wires the global menu: home opens VenueOverviewActivity, share opens a chooser with a fixed
     * text message, and preferences opens PreferencePaneActivity. Each handler consumes its click,
     * and returning true lets the menu show.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.global, menu);
        menu.findItem(R.id.homeMenuItem).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
        {
            public boolean onMenuItemClick(MenuItem item)
            {
            	Intent intent = new Intent(getApplicationContext(), VenueOverviewActivity.class);
				startActivity(intent);

                return true;
            }
        });

        menu.findItem(R.id.shareMenuItem).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
        {
            public boolean onMenuItemClick(MenuItem item)
            {
            	Intent intent = new Intent(android.content.Intent.ACTION_SEND);
    			intent.setType("text/plain");
    			intent.putExtra(Intent.EXTRA_SUBJECT, String.format("I'm using The Club for Android!"));
    			intent.putExtra(Intent.EXTRA_TEXT, "Check it out on Facebook!!: http://www.facebook.com/apps/application.php?id=YOUR_FACEBOOK_APP_ID&sk=wall&filter=2");
    			VenueMapActivity.this.startActivity(Intent.createChooser(intent, "Share with..."));

                return true;
            }
        });
        
        menu.findItem(R.id.preferencesMenuItem).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
        {
            public boolean onMenuItemClick(MenuItem item)
            {
            	Intent intent = new Intent(getApplicationContext(), PreferencePaneActivity.class);
				startActivity(intent);

                return true;
            }
        });

        return true;
    }	
} /** End VenueMapActivity */
