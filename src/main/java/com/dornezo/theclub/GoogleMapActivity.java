/*
 * Shows venues as markers on a Google map, with a searchable venue list and a marker popup that
 * opens a venue's overview screen. A background LoadVenuesThread reads the venues into the sorted
 * mVenuePoints list, then on the UI thread installs the list adapter and the marker overlay.
 * Touches, keys, zooms, scrolls and location fixes all call loadVenueOverlaysForVisibleArea, which
 * posts one reusable runnable that adds markers for points inside the visible bounds that are not
 * yet shown. Picking a venue shows a progress dialog while its data and play-a-day configuration
 * load, then starts VenueOverviewActivity.
 */
package com.dornezo.theclub;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomButtonsController;

import com.dornezo.theclub.services.GameService;
import com.dornezo.theclub.services.LoginService;
import com.dornezo.theclub.services.PADWinnerService;
import com.dornezo.theclub.services.ServicesHelper;
import com.dornezo.theclub.touchstream.PI;
import com.dornezo.theclub.touchstream.PIProvider;
import com.dornezo.theclub.util.CancelableThread;
import com.dornezo.theclub.util.HttpAsyncTask;
import com.dornezo.theclub.util.HttpAsyncTaskDelegate;
import com.dornezo.theclub.util.LocationHelper;
import com.dornezo.theclub.util.MyLocationHelper;
import com.dornezo.theclub.widget.EventMapView;
import com.dornezo.theclub.widget.GoogleMapOverlay;
import com.dornezo.theclub.widget.GoogleOverlayItem;
import com.dornezo.theclub.widget.StandardActivity;
import com.dornezo.theclub.widget.VenueGeoPoint;
import com.dornezo.theclub.widget.ViewHolder;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.torreria.android.api.PIMapReference;
import com.torreria.android.api.PIMapVenue;
import com.torreria.android.api.dao.PIMapVenueSummaryDataCursor;
import com.torreria.android.api.widget.PIVenueSummaryAdapter;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the EventMapView delegate for scroll and zoom reports, and as the HttpAsyncTaskDelegate
 * for the login and winner replies requested in onResume.
 */
public class GoogleMapActivity extends MapActivity implements EventMapView.EventMapViewDelegate, HttpAsyncTaskDelegate {
	/**
	 * Id passed to showDialog and removeDialog for the venue-loading dialog; onCreateDialog maps
	 * it to mProgressDialog.
	 */
	private static final int DIALOG_KEY_FETCHING = 0;
	
	private PIMapReference mPIMapReference = null;
	/**
	 * Venue cursor shared by the loader thread, the list adapter and runQueryOnBackgroundThread;
	 * the adapter reloads it when it is null or closed.
	 */
	private PIMapVenueSummaryDataCursor mVenuesDataCursor = null;
	
	private EventMapView mMapView = null;
	private MyLocationOverlay mMyLocationOverlay;
	private List<Overlay> mMapOverlays;
	private MapController mMapController;
	private GoogleMapOverlay mOverlay;
	private LayoutInflater mLayoutInflater;
	private Drawable mMallMarker;
	/**
	 * True until the first onResume, which uses it to pre-select the location button once.
	 */
	private boolean mFirstLaunch = true;
	private LoadVenuesThread mThread;
	/**
	 * Static, so the count of zoomToMe runs is shared by every instance in the process and
	 * outlives a recreated activity.
	 */
	private static int sFixCount = 0;
	private final Handler mHandler = new Handler();
	private ListView mListView;
	private EditText mSearchSrcText;
	private String mLastSearchText;
	private Handler mSearchHandler;
	private VenueSummaryAdapter mVenueAdapter;
	private TextView mListViewEmpty;
	private ImageButton mLocationButton;
	private SlidingDrawer mSlidingDrawer;
	private ProgressDialog mProgressDialog;
	
	/**
	 * Venue points kept in comparator order by sorted insertion; guarded by its own monitor
	 * between the loader thread and the overlay pass.
	 */
	private List<VenueGeoPoint> mVenuePoints;
	
	private boolean mVeryFirstRun = false;
	
	private LinearLayout mPopupLayout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		StandardActivity.setContentViewForSearchBar(this, R.layout.google_map);
		// The flag is read before Y is written, so only an onCreate that finds it absent or N sets
		// mVeryFirstRun; every later creation gets false.
		String firstRun = TheClubApplication.getStoredValue("FirstRunComplete", "N");
		
		mVeryFirstRun = firstRun.compareToIgnoreCase("N") == 0;
		
		TheClubApplication.setStoredValue("FirstRunComplete", "Y");
		
		mLocationButton = (ImageButton) findViewById(R.id.titlebar_right_button);
		mLocationButton.setImageResource(R.drawable.header_location_sel);
		mLocationButton.setVisibility(View.VISIBLE);
		
		mMapView = (EventMapView) findViewById(R.id.mapview);
		mMapView.setDelegate(this);
		
		mMapView.setClickable(true);
		mMapView.setFocusable(true);
		mMapView.setBuiltInZoomControls(true);
		// The list returned here is the one the map draws, so adding to it (my-location now, the
		// venue overlay after loading) changes what is shown.
		mMapOverlays = mMapView.getOverlays();
		
		mMallMarker = this.getResources().getDrawable(R.drawable.map_marker);
		mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// The my-location overlay goes in first, so the venue markers added later draw above it.
		mMyLocationOverlay = new MyLocationOverlay(this, mMapView);
		mMapOverlays.add(mMyLocationOverlay);
		mMapController = mMapView.getController();
		
		mVenuePoints = new ArrayList<VenueGeoPoint>(1000);
		
		mPIMapReference = TheClubApplication.getPIMapReference();
		
		mListView = (ListView) findViewById(android.R.id.list);
	
		// Starts as an indeterminate spinner; bytesToReceive in loadVenue turns it into a
		// determinate bar.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setMessage("Please wait while we load the venue details.");
		
		mMapView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the gesture to the map's own panning; on finger up the
				// visible area may have moved, so markers are refreshed and any popup is closed.
				boolean result = false;
				
				if (event.getAction() == MotionEvent.ACTION_UP) {
					loadVenueOverlaysForVisibleArea();
					
					dismissPopup();
				}
				
				return result;
			}
		});
		
		mMapView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean result = false;
				
				if (event.getAction() == KeyEvent.ACTION_UP) {
					loadVenueOverlaysForVisibleArea();
				}
				
				return result;
			}
		});
		
		mMapView.getZoomButtonsController().setOnZoomListener(new ZoomButtonsController.OnZoomListener() {
			@Override
			public void onZoom(boolean zoomIn) {
				// The overlay pass is only posted to mHandler, so it runs after this callback,
				// once zoomOut has been called, and reads the spans then.
				if (!zoomIn) {
					loadVenueOverlaysForVisibleArea();
					
					mMapController.zoomOut();
				} else {
					mMapController.zoomIn();
				}
			}

			@Override
			public void onVisibilityChanged(boolean visible) {
				// Do nothing
			}
		});
		
		// Selecting turns location on and queues zoomToMe for the first fix; deselecting turns it
		// off. onResume reads this selected state to decide whether to re-enable location.
		if (mLocationButton != null) {
	    	mLocationButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!mLocationButton.isSelected()) {
						mMyLocationOverlay.enableMyLocation();
						mMyLocationOverlay.runOnFirstFix(zoomToMe);
						mLocationButton.setSelected(true);
					} else {
						mMyLocationOverlay.disableMyLocation();
						mLocationButton.setSelected(false);
					}
				}
			});
		}
		
		// Tapping a marker opens its popup, centered on the item, before the overlay's own tap
		// handling runs.
		mOverlay = new GoogleMapOverlay(mMallMarker) {
			@Override
			public boolean onTap(int index) {
				showPopup((GoogleOverlayItem) getItem(index), true);
				
				return super.onTap(index);
			}
		};
		
		setupSearch();
		
		// A thread handed over from a previous instance is reattached to this activity instead of
		// loading again; otherwise a new load starts.
		mThread = (LoadVenuesThread) getLastNonConfigurationInstance();
		
		if (mThread != null) {
			mThread.setActivity(this);
		} else {
			mThread = new LoadVenuesThread(this);
			
			mThread.start();
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog d = null;
		
		// Only DIALOG_KEY_FETCHING has a dialog; any other id returns null.
		switch (id) {
			case DIALOG_KEY_FETCHING:
				d = mProgressDialog;
				break;
			default:
				break;
		}
		
		return d;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Location updates stop whenever the screen is paused; onResume turns them back on if the
		// button is selected.
		mMyLocationOverlay.disableMyLocation();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The winner request passes this activity as its delegate, so its reply arrives in
		// onHttpAsyncTaskSuccess; replies tagged services_login are handled in
		// onHttpAsyncTaskComplete.
		LoginService.getSessionId(this);
		PADWinnerService.getYesterdaysWinner(getApplicationContext(), this);
		TheClubApplication.setSelectAnotherMall(false);
		
		// On the first resume only, the location button is pre-selected, so the check below turns
		// location on by default.
		if (mFirstLaunch) {
			mFirstLaunch = false;
			if (mLocationButton != null) {
				mLocationButton.setSelected(true);
			}
		}
		
		if(!mMyLocationOverlay.isMyLocationEnabled() && mLocationButton != null && mLocationButton.isSelected()) {
			mMyLocationOverlay.enableMyLocation();
		}

		// A position the overlay already knows is saved through MyLocationHelper.
		if (mMyLocationOverlay.getMyLocation() != null) {
			GeoPoint gp = mMyLocationOverlay.getMyLocation();

			MyLocationHelper.writeMyLastKnownLocation(getApplicationContext(), gp);
		} 

		// Once zoomToMe has run anywhere in this process, later resumes no longer queue it.
		if (sFixCount == 0) {
			mMyLocationOverlay.runOnFirstFix(zoomToMe);
		}
		
		// One second later, mCheckForOverlays loads markers for the shown area if no fix has done
		// so.
		mHandler.postDelayed(mCheckForOverlays, 1 * 1000);
	}
	
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Before Eclair the platform does not call onBackPressed, so the first back press, not a
		// key repeat, is routed there by hand.
		if (TheClubApplication.isEclairOrGreater() == false) {
    		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
    			onBackPressed(); 
    			return true;
            }
    	}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onBackPressed() {
		// Back first hides the search results; only when the list is already hidden does it close
		// the screen.
		if (mListView.getVisibility() == View.VISIBLE) {
			mListView.setVisibility(View.GONE);
		} else {
			finish();
		}
	}
	
	private void setupSearch() {
		mSearchSrcText = (EditText) findViewById(R.id.titlebar_edit);
		mSearchHandler = new Handler();
		
		// Runs the search only when the text differs from mLastSearchText, so a second post for
		// unchanged text does nothing.
		Runnable searchRunnable = new Runnable() {
			@Override
			public void run() {
				if (mSearchSrcText.getText() != null && 
					mSearchSrcText.getText().toString().compareTo(mLastSearchText) != 0) 
				{
					runSearch(mSearchSrcText.getText());
				}
			}
		};
		
		mSearchSrcText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Each edit cancels the pending search and reschedules it one second out, so
				// typing m, ma, mal within a second searches only for mal.
				mSearchHandler.removeCallbacks(searchRunnable);
				mSearchHandler.postDelayed(searchRunnable, 1 * 1000);
			}
		});
		
		mSearchSrcText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Regaining focus with text present brings back results that back had hidden.
				if (hasFocus && mSearchSrcText.getText().length() > 0) {
					mListView.setVisibility(View.VISIBLE);
				}
			}
		});
		
		mSearchSrcText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter searches at once and any other key restarts the one-second wait; returning
				// false still lets the key reach the text field.
				mSearchHandler.removeCallbacks(searchRunnable);
				
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					mSearchHandler.post(searchRunnable);
				} else {
					mSearchHandler.postDelayed(searchRunnable, 1 * 1000);
				}
				
				return false;
			}
		});
		
		// Seeding with the current text stops the first post from searching for text that is
		// already shown.
		if (mSearchSrcText.getText() != null) {
			mLastSearchText = mSearchSrcText.getText().toString();
		}
	}
	
	private void runSearch(CharSequence constraint) {
		// Each search is logged to the touchstream with its text and the current time before
		// filtering starts.
		PI.addTouchStreamData(getApplicationContext(), PIProvider.getSessionId(), constraint.toString(), 0, System.currentTimeMillis(), PI.TouchstreamType.SEARCH_FOR_VENUE);
		
		CursorAdapter currentAdapter = (CursorAdapter) mListView.getAdapter();
		
		if (constraint != null && currentAdapter != null) {
			// Filtering runs asynchronously; the callback shows the list only when rows matched
			// and toasts when none did. mLastSearchText is updated right away, before results
			// arrive.
			currentAdapter.getFilter().filter(constraint.toString(), new Filter.FilterListener() {
				@Override
				public void onFilterComplete(int count) {
					if (count > 0) {
						mListView.setVisibility(View.VISIBLE);
					} else {
						mListView.setVisibility(View.GONE);
					}
					
					showEmptyResults(count == 0);
				}
			});
			
			mLastSearchText = constraint.toString();
		} else {
			// With no adapter yet, the list is hidden and the last search reset to empty, so the
			// same text is searched again on the next post.
			showEmptyResults(true);
			mLastSearchText = "";
			mListView.setVisibility(View.GONE);
		}
	}
	
	private void showEmptyResults(boolean show) {
		// Passing false shows nothing.
		if (show) {
			Toast.makeText(this, "No venues found.", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Background loader that fills mVenuePoints from the venue cursor, then hands the results to
	 * the UI thread. Its activity reference is guarded by its own monitor: setActivity swaps it
	 * and wakes waiters, getActivity blocks until one is set or the thread is canceled, and
	 * onRequestCancel wakes a blocked thread so cancellation is seen.
	 */
	private class LoadVenuesThread extends CancelableThread {
		private GoogleMapActivity mActivity;
		private PIMapReference mPIMapReference;
		
		public LoadVenuesThread(GoogleMapActivity activity) {
			mActivity = activity;
			mPIMapReference = TheClubApplication.getPIMapReference();
		}
		
		/**
		 * Passing null detaches the thread; only a non-null activity wakes a thread blocked in
		 * getActivity.
		 */
		public void setActivity(GoogleMapActivity activity) {
			synchronized (this) {
				mActivity = activity;
				
				if (activity != null) {
					notify();
				}
			}
		}
		
		/**
		 * Interrupts are swallowed and the loop checks again, so only cancellation or a non-null
		 * activity ends the wait; after cancellation the result may be null.
		 */
		private GoogleMapActivity getActivity() {
			GoogleMapActivity activity = null;
			
			synchronized (this) {
				while (!hasCanceled() && mActivity == null) {
					try {
						wait();
					} catch (InterruptedException ex) {
						// Do nothing
					}
				}
				
				activity = mActivity;
			}
			
			return activity;
		}
		
		@Override
		protected void onRequestCancel() {
			synchronized (this) {
				notify();
			}
		}
		
		@Override
		public void run() {
			// Background priority keeps the venue load from competing with the UI thread.
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			
			// isFinishing is the enclosing activity's; a finishing activity loads nothing.
			if (!isFinishing()) {
				clearOverlays();
				
				// Stored in the shared field so the adapter built below and the adapter's
				// empty-text query reuse the same cursor.
				mVenuesDataCursor = mPIMapReference.getVenues();
				
				if (mVenuesDataCursor != null && mVenuesDataCursor.moveToFirst()) {
					int logCount = 0;
					
					// The list is emptied before rows are added again, so a repeated load does not
					// duplicate points.
					synchronized (mVenuePoints) {
						mVenuePoints.clear();
					}
					do {
						logCount++;
						
						if (!isFinishing()) {	
							int venueTypeId = mVenuesDataCursor.getVenueTypeId();
							
							VenueGeoPoint pt = new VenueGeoPoint(
								LocationHelper.toInt(mVenuesDataCursor.getLatitude()), 
								LocationHelper.toInt(mVenuesDataCursor.getLongitude()), 
								venueTypeId,
								mVenuesDataCursor.getVenueName(),
								mVenuesDataCursor.getFormattedCityState(),
								mVenuesDataCursor.getVenueUUID());
							
							// VenueGeoPoint serves as its own comparator; binarySearch returns
							// minus the insertion point minus one when there is no equal entry, so
							// -3 becomes index 2. Inserting there keeps the list ordered after
							// each add, which the early break in the overlay scan relies on.
							int index = Collections.binarySearch(mVenuePoints, pt, pt);
		
							if (index < 0) { 
								// Convert to the insertion point
								index = -index - 1;
							}
							
							// The add holds the same lock that the overlay pass holds while it
							// walks the list.
							synchronized (mVenuePoints) {
								mVenuePoints.add(index, pt);
							}
						} else {
							// The loop was canceled
							startLoadVenuesThread();
							return;
						}
						
					} while (mVenuesDataCursor.moveToNext());
					
					// mHandler was created with the activity on the main thread, so even from here
					// the scan only gets posted and runs there.
					loadVenueOverlaysForVisibleArea();
					
					if (!isFinishing()) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// moveToFirst guards the adapter against an empty cursor; the
								// venue overlay is added to the map only now that points exist,
								// and invalidate redraws it with the markers.
								if (mVenuesDataCursor.moveToFirst()) {
									if (mPIMapReference == null) {
										mPIMapReference = TheClubApplication.getPIMapReference();
									}
									
									mVenueAdapter = new VenueSummaryAdapter(mVenuesDataCursor.getCursor());
									mListView.setAdapter(mVenueAdapter);
								}
								
								mMapOverlays.add(mOverlay);
								
								mMapView.invalidate();
								
								// If the application holds a current venue id, loading ends by
								// opening that venue through loadVenue.
								String currentVenue = TheClubApplication.getCurrentVenueUUID();
								
								if (currentVenue != null) {
									Intent i = new Intent(getApplicationContext(), VenueOverviewActivity.class);
									
									loadVenue(i, currentVenue);
								}
							}
						});
					} else {
						startLoadVenuesThread();
					}
				}
			}
		}
	}
	
	/**
	 * Clearing is posted to the UI thread, where the overlay is drawn; the loader calls this
	 * before rebuilding the points.
	 */
	private void clearOverlays() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mOverlay != null) {
					mOverlay.clear();
				}
			}
		});
	}
	
	/**
	 * Posting keeps every reassignment of mThread on the UI thread; the new thread reads the
	 * venues again from the start.
	 */
	private void startLoadVenuesThread() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mThread = new LoadVenuesThread(GoogleMapActivity.this);
				mThread.start();
			}
		});
	}
	
	/**
	 * List adapter over the venue cursor; its filter calls runQueryOnBackgroundThread with the
	 * typed text and swaps the returned cursor in.
	 */
	private class VenueSummaryAdapter extends PIVenueSummaryAdapter implements Filterable {
		
		public VenueSummaryAdapter(Cursor c) {
			super(getApplicationContext(), mPIMapReference, c);
		}
		
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			ViewHolder holder = (ViewHolder)view.getTag();
			
			// Row data comes from the adapter's data cursor at this row's position; name,
			// city/state and id are captured in finals for the click listener.
			PIMapVenueSummaryDataCursor venue = (PIMapVenueSummaryDataCursor) this.getDataCursor(cursor.getPosition());	
			final String venueUUID = venue.getVenueUUID();
						
			int position = cursor.getPosition();
			
			// Background colors alternate by position: rows 0, 2, 4 get dark blue and rows 1, 3, 5
			// light blue.
			if (position % 2 == 0) {
				view.setBackgroundColor(GoogleMapActivity.this.getResources().getColor(R.color.listview_background_dark_blue));
			} else {
				view.setBackgroundColor(GoogleMapActivity.this.getResources().getColor(R.color.listview_background_light_blue));
			}
			
			int mallTypeId = venue.getVenueTypeId();
			
			final String cityState = venue.getFormattedCityState();
			
			final String venueName = venue.getVenueName();
			
			holder.name.setText(venueName);
			holder.summary.setText(cityState);
			
			// A new listener is set on each bind, so a recycled row opens the venue it now shows
			// rather than the one it held before.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(getApplicationContext(), VenueOverviewActivity.class);
					
					loadVenue(i, venueUUID);
				}
			});
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// Child views are found once here and cached in a ViewHolder tag, which bindView reads
			// back.
			View v = mLayoutInflater.inflate(R.layout.listview_image_row, parent, false);
			
			ViewHolder holder = new ViewHolder();
			holder.view = v;
			holder.name = (TextView) v.findViewById(R.id.title);
			holder.summary = (TextView) v.findViewById(R.id.subtitle);
			
			v.setTag(holder);
			
			return (v);
		}
		
		@Override
		public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
			Cursor c = null;
			
			// Null or empty text restores the full venue list, reloading it when the shared cursor
			// is missing or closed; any other text runs a name search and returns that cursor.
			if (constraint == null || constraint.length() == 0) {
				if (mVenuesDataCursor == null || mVenuesDataCursor.isClosed()) {
					mVenuesDataCursor = mPIMapReference.getVenues();
				}
				
				c = mVenuesDataCursor.getCursor();
			} else {
				c = mPIMapReference.getVenueSearchForName(constraint.toString()).getCursor();
			}
			
			return c;
		}
	}
	
	/**
	 * Queued for the first location fix by onResume and the location button; it centers the map on
	 * the fix, refreshes markers and bumps sFixCount, which stops onResume and mCheckForOverlays
	 * from queuing more work.
	 */
	private Runnable zoomToMe = new Runnable() {
		@Override
		public void run() {
			// On the very first run only, a map showing more latitude than this span is set to
			// zoom level 11 before moving; later runs keep the current zoom.
			if (mVeryFirstRun && mMapView.getLatitudeSpan() > 341109){
				mMapController.setZoom(11);
			}
			
			mMapController.animateTo(mMyLocationOverlay.getMyLocation());
			
			loadVenueOverlaysForVisibleArea();
			
			sFixCount++;
		}
	};
	
	/**
	 * If no fix has zoomed the map by the time this runs, markers are loaded for whatever area is
	 * shown.
	 */
	private Runnable mCheckForOverlays = new Runnable() {
		@Override
		public void run() {
			if (sFixCount == 0) {
				loadVenueOverlaysForVisibleArea();
			}
		}
	};
	
	/**
	 * Center used by the next overlay pass; each request overwrites it, so a pass that runs late
	 * uses the newest center.
	 */
	private GeoPoint mCurrentCenter = null;
	/**
	 * Built once and posted again for every request, so all requests share one runnable.
	 */
	private Runnable mOverlaysLoadRunner = null;
	/**
	 * Markers added by the last pass; the populate runnable reads it on the UI thread to skip
	 * populating when nothing was added.
	 */
	private int mFindOverlayAddCount = 0;
	private Runnable mPopulateOverlaysRunnable = null;
	/**
	 * Set while the pass runs; a request made then is posted with a 300 ms delay instead of at
	 * once.
	 */
	private boolean mOverlayLoadRunnerRunning = false;
	
	private void loadVenueOverlaysForVisibleArea() {
		loadVenueOverlaysForVisibleArea(mMapView.getMapCenter());
	}
	
	/**
	 * Records the center, builds the pass runnable on first use and posts it to mHandler; the pass
	 * adds markers for unshown points between the visible area's north-west and south-east
	 * corners.
	 */
	private void loadVenueOverlaysForVisibleArea(GeoPoint center) {
		mCurrentCenter = center;
		
		if (mOverlaysLoadRunner == null) {
			mOverlaysLoadRunner = new Runnable() {
				@Override
				public void run() {
					mOverlayLoadRunnerRunning = true;
					
					// Spans are in microdegrees and halved to reach each edge from the center: a
					// 20,000,000 span at center latitude 40,000,000 gives edges at 50,000,000 and
					// 30,000,000.
					int latSpan = mMapView.getLatitudeSpan() / 2;
					int longSpan = mMapView.getLongitudeSpan() / 2;
				
					if (latSpan > 90000000) {
						latSpan = 90000000;
					}
					
					if (longSpan > 180000000) {
						longSpan = 180000000;
					}
					
					// Bounds of the visible area, clamped to valid coordinates
					int nw_lat = mCurrentCenter.getLatitudeE6() + latSpan;
					int nw_lon = mCurrentCenter.getLongitudeE6() - longSpan;
					int se_lat = mCurrentCenter.getLatitudeE6() - latSpan;
					int se_lon = mCurrentCenter.getLongitudeE6() + longSpan;
					
					// An edge past the range is pulled just inside it: center 85,000,000 plus a
					// half span of 10,000,000 gives 95,000,000, stored as 89,999,999.
					if (nw_lat > 90000000) {
						nw_lat = 89999999;
					}
					
					if (se_lat < -90000000) {
						se_lat = -89999999;
					}
					
					if (nw_lon < -180000000) {
						nw_lon = -179999999;
					}
					
					if (se_lon > 180000000) {
						se_lon = 179999999;
					}
					
					// The corner points carry type 0 and no name, city or id; they serve only as
					// the search key and the bounds.
					VenueGeoPoint nw = new VenueGeoPoint(nw_lat, nw_lon, 0, null, null, null);
					VenueGeoPoint se = new VenueGeoPoint(se_lat, se_lon, 0, null, null, null);
					
					synchronized (mVenuePoints) {
					// Searching for the north-west corner finds where the scan starts, turning a
					// negative result into its insertion point as the loader does.
					int idx = Collections.binarySearch(mVenuePoints, nw, nw);
					int count = 0;
					
					if (idx < 0) {
						idx = -idx - 1;
					}
					
					int upper = mVenuePoints.size();
					
					if (idx >= 0) {
						for (int i = idx; i < upper; i++) {
							VenueGeoPoint vp = mVenuePoints.get(i);
							
							// Only points not yet shown are tested, and active ones are passed
							// over without the eastern-edge check; a point once made active stays
							// so, which stops a later pass from adding a second marker for it.
							if (!vp.getActive()) {
								if (vp.getLongitudeE6() > se.getLongitudeE6()) {
									// The points are sorted, so no further point can lie within the
									// current bounds; break out of this loop.
									
									break;
								}
								
								// If the latitude lies between the northern and southern extents, it's a match
								if (vp.getLatitudeE6() <= nw.getLatitudeE6() && vp.getLatitudeE6() >= se.getLatitudeE6()) {
									vp.setActive(true);
									GoogleOverlayItem overlayitem = new GoogleOverlayItem(vp, vp.getVenueName(), vp.getCityState(), vp.getVenueUUID());						
									overlayitem.setMarker(mMallMarker);
									mOverlay.addOverlay(overlayitem);
									count++;
								}
							}
						}
					}
					
					// Written inside the lock and before populate is posted, so the populate
					// runnable sees this pass's count.
					mFindOverlayAddCount = count;
					}
					
					// populateOverlays runs on the UI thread and only after a pass that added at
					// least one marker.
					if (mPopulateOverlaysRunnable == null) {
						mPopulateOverlaysRunnable = new Runnable() {
							@Override
							public void run() {
								if (mFindOverlayAddCount > 0) {
									mOverlay.populateOverlays();
								}
							}
						};
					}
					
					runOnUiThread(mPopulateOverlaysRunnable);
					
					mOverlayLoadRunnerRunning = false;
				}
			};
		}
		
		if (mOverlayLoadRunnerRunning) {
			// If the loader is currently running, delay it to start again
			mHandler.postDelayed(mOverlaysLoadRunner, 300);
		} else {
			mHandler.post(mOverlaysLoadRunner);
		}
	}
	
	/**
	 * The shrink animation is started and the view removed from the map at once.
	 */
	private void dismissPopup() {
		if (mPopupLayout != null) {
			mPopupLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shrink_fade_out_center));
			mMapView.removeView(mPopupLayout);
		}
	}
	
	public void showPopup(GoogleOverlayItem overlay) {
		showPopup(overlay, false);
	}
	
	/**
	 * With centerOnItem the map first animates to the item. Any earlier popup is removed before a
	 * new one is inflated, so at most one popup is attached to the map.
	 */
	public void showPopup(final GoogleOverlayItem overlay, boolean centerOnItem) {
		if (centerOnItem) {
			centerOnOverlay(overlay);
		}
		
		if (mPopupLayout != null) {
			mMapView.removeView(mPopupLayout);
		}
		
		mPopupLayout = (LinearLayout) mLayoutInflater.inflate(R.layout.g_pointer_view, null);
		
		int xoffset = this.getResources().getDimensionPixelSize(R.dimen.popup_x_offset);
		int yoffset = this.getResources().getDimensionPixelSize(R.dimen.popup_y_offset);
		
		// MapView.LayoutParams ties the popup to the item's map point, aligned bottom-center and
		// shifted by the dimension offsets, so it moves with the map.
		mPopupLayout.setLayoutParams(new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT,
				MapView.LayoutParams.WRAP_CONTENT,
				overlay.getPoint(),
				xoffset,
				yoffset,
				MapView.LayoutParams.BOTTOM_CENTER));
		
		mMapView.addView(mPopupLayout);
		mPopupLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.grow_fade_in_center));
		
		TextView title = (TextView) mPopupLayout.findViewById(android.R.id.title);
		title.setText(overlay.getTitle());
		
		View detail = mPopupLayout.findViewById(R.id.detail);
		// The detail area and the enter button both open the item's venue through loadVenue.
		detail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), VenueOverviewActivity.class);
				
				loadVenue(i, overlay.getVenueUUID());
			}
		});
		
		ImageView enter = (ImageView) mPopupLayout.findViewById(R.id.btn_enter_venue);
		enter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), VenueOverviewActivity.class);
				
				loadVenue(i, overlay.getVenueUUID());
			}
		});
	}
	
	public void centerOnOverlay(GoogleOverlayItem overlay) {
		mMapController.animateTo(overlay.getPoint());
	}
	
	private static final String TAG = "TheClub";
	
	/**
	 * Opens a venue in stages: show the dialog, let the venue check its data for updates, then
	 * once its file is ready fetch the play-a-day configuration and start the intent with it. A
	 * failure at either stage goes through failedWithError, which removes the dialog and
	 * unregisters the observer.
	 */
	private void loadVenue(Intent i, String venueUUID) {
		PIMapVenue mapVenue = TheClubApplication.loadVenue(venueUUID);
		
		showDialog(DIALOG_KEY_FETCHING);
		
		mapVenue.checkForUpdates(new PIMapVenue.PIVenueDownloadObserver() {
			@Override
			public void bytesToReceive(int bytes) {
				super.bytesToReceive(bytes);
				Log.d(TAG, "bytesToReceive:" + bytes);
								
				// The first size report turns the spinner into a bar whose max is the expected
				// byte count; with max 2000, a dataReceived of 500 shows a quarter.
				mProgressDialog.setIndeterminate(false);
				mProgressDialog.setMax(bytes);
				mProgressDialog.setProgress(0);
			}
			
			@Override
			public void dataReceived(int bytes) {
				super.dataReceived(bytes);
				Log.d(TAG, "dataReceived:" + bytes);
								
				mProgressDialog.setProgress(bytes);
			}
			
			@Override
			public void failedWithError(Exception e) {
				super.failedWithError(e);
				Log.e(TAG, "failedWithError:" + e.toString(), e);
				
				removeDialog(DIALOG_KEY_FETCHING);
				mapVenue.unRegisterPIVenueDownloadObserver();
			}
			
			@Override
			public void fileDidUpdate() {
				super.fileDidUpdate();
				Log.d(TAG, "fileDidUpdate()");
			}
			
			@Override
			public void fileReady() {
				super.fileReady();
				Log.d(TAG, "fileReady()");
				
				mapVenue.unRegisterPIVenueDownloadObserver();
				
				final PIMapVenue.PIVenueDownloadObserver o = this;
								
				// The configuration is requested for this venue; the response text is passed on as
				// an intent extra, not parsed here.
				GameService.getPlayADayConfiguration(getApplicationContext(), new HttpAsyncTaskDelegate() {
					@Override
					public void onHttpAsyncTaskFail(HttpAsyncTask httpRequest, Throwable throwable) {
						// A request failure goes to this observer's own failure handler, so the
						// dialog is removed the same way as after a download error.
						o.failedWithError((Exception) throwable);
					}
					
					@Override
					public void onHttpAsyncTaskComplete(HttpAsyncTask httpRequest) {
					}
					
					@Override
					public void onHttpAsyncTaskSuccess(HttpAsyncTask httpRequest, String response) {
						// The dialog is removed either way; the venue screen starts only if the
						// activity is still running.
						removeDialog(DIALOG_KEY_FETCHING);
						
						if (!isFinishing()) {
							i.putExtra("EXTRA_PLAY_A_DAY_CONFIGURATION", response);
							showVenue(i, venueUUID);
						}
					}
				}, venueUUID);
			}
			
			@Override
			public void fileNeedsUpdate() {
				super.fileNeedsUpdate();
				Log.d(TAG, "fileNeedsUpdate()");
			}
		});
	}
	
	/**
	 * The venue id goes into the intent under venue_uuid before the screen is started.
	 */
	private void showVenue(Intent i, String venueUUID) {
		i.putExtra("venue_uuid", venueUUID);
		
		startActivity(i);
	}

	@Override
	public void onMapViewScroll(EventMapView mapView) {
		// Scrolling marks that the user has moved the map and refreshes markers for the new area.
		mUserHasInteractedWithMap = true;
		loadVenueOverlaysForVisibleArea();
	}
	
	private int mCurrentZoom = -1;

	@Override
	public void onMapViewZoom(EventMapView mapView) {
		// The zoom level is recorded and markers are refreshed for the resized area.
		mCurrentZoom = mapView.getZoomLevel();
		loadVenueOverlaysForVisibleArea();
	}
	
	private boolean mUserHasInteractedWithMap = false;
	
	@Override
	public void onHttpAsyncTaskComplete(HttpAsyncTask httpRequest) {
		// Only a login reply with HTTP 200 and a body is used: the SessionID value is pulled from
		// the XML and stored in the static LoginService field, and an empty or missing id shows a
		// network toast. All other tags are ignored here.
		String result = httpRequest.getResponseText();
		String sessionid = "";		

		if (httpRequest.getResponseStatusCode() == HttpURLConnection.HTTP_OK &&
				result != null && httpRequest.getTag().equals("services_login")) {
			sessionid = ServicesHelper.simpleXmlValueFetch(result, "SessionID");
			if (sessionid != null && sessionid.length() > 0) {
				LoginService.SERVICES_SESSION_ID = sessionid;
			} else {
				Toast.makeText(this, "Could not log into services. Please check your network connection and try again.", Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onHttpAsyncTaskFail(HttpAsyncTask httpRequest, Throwable throwable) {
	}
	
	@Override
	public void onHttpAsyncTaskSuccess(HttpAsyncTask httpRequest, String result) {
		// Every non-login reply is parsed as JSON, and only the winner reply with success true is
		// saved; a missing success key or bad JSON is only printed.
		if (!httpRequest.getTag().toString().equalsIgnoreCase("services_login")) { 
			JSONObject jObj;
			try {
				jObj = new JSONObject(result);
				
				Boolean success = jObj.getBoolean("success");
				if (success) {
					if (httpRequest.getTag().equals("com.dornezo.theclub.winnerservice")) {
						saveLastWinner(result);
					}				
				}
			} catch (JSONException e) {
				    e.printStackTrace();
			}			
		}
	}
	
	/**
	 * Stores the winner's display name in its own preferences file; any exception while parsing or
	 * saving is swallowed, leaving the stored name as it was.
	 */
	private void saveLastWinner(String jsonStr) {
		try {
			JSONObject jWinner = new JSONObject(jsonStr);
			String first = null;
			String last = null;
			
			if (jWinner.isNull("FirstName")) {
				first = null;
			} else {
				first = jWinner.getString("FirstName");
			}
			
			if (jWinner.isNull("LastName")) {
				last = null;
			} else {
				last = jWinner.getString("LastName");
			}
			
			SharedPreferences pref = getApplicationContext().getSharedPreferences("com.dornezo.theclub.pad_last_winner", 0);
			SharedPreferences.Editor prefPut = pref.edit();
			
			// The name is the first name plus the last initial: Ann and Lee give "Ann L"; a null
			// or empty last name leaves the first name alone, which may itself be null.
			String name = (last == null || last.length() == 0) ? first : first + " " + last.charAt(0);
			
			prefPut.putString("com.dornezo.theclub.pad_last_winner_name", name);
			prefPut.commit();
			
		} catch (Exception e) {
		}
	}
}
