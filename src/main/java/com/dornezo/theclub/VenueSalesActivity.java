/*
 * Shows the current venue's sale promotions in a list and opens a detail screen for a tapped row.
 * Each resume attaches mDealLoadHandler and asks DealsService to load the venue's deals. A result
 * code of 2 with no error starts an async content query for "Sale" rows, and the resulting cursor
 * is wrapped in a new DealAdapter that replaces the old one. A tap copies the row into the shared
 * mIntent and downloads the promo image, and the download callback starts the detail activity.
 * mListItemClicked blocks further taps until the next resume.
 */
package com.dornezo.theclub;

import android.app.ListActivity;
import android.content.AsyncQueryHandler;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import com.dornezo.theclub.touchstream.PI;
import com.dornezo.theclub.touchstream.PIProvider;
import com.dornezo.theclub.util.DateUtils;
import com.dornezo.theclub.util.DetachableResultReceiver;
import com.dornezo.theclub.util.ImageDownloader;
import com.dornezo.theclub.util.ImageUtils;
import com.dornezo.theclub.util.PIDataUtils;
import com.dornezo.theclub.widget.StandardActivity;
import com.dornezo.theclub.widget.ViewHolder;
import com.torreria.android.api.PIMapVenue;
import com.torreria.android.api.dao.PIMapPromotionDataCursor;
import com.torreria.android.api.widget.PIDealAdapter;
import com.torreria.android.piwebservices.service.DealsService;

public class VenueSalesActivity extends ListActivity {

	private static final String TAG = VenueSalesActivity.class.getSimpleName();

	private ListView mListView;

	/**
	 * Gets DealsService results; mDealLoadHandler is set on it in onResume and cleared from it in
	 * onPause.
	 */
	private DetachableResultReceiver mDealLoadReceiver;
	private LayoutInflater mLayoutInflater;
	private QueryHandler mQueryHandler;
	private PIMapVenue mVenue;
	private DealAdapter mDealAdapter = null;
	/**
	 * Built in onListItemClick and read later by the image download callbacks, so it carries the
	 * tapped row's data from the tap to the launch.
	 */
	private Intent mIntent;
	/**
	 * Set on the first tap and reset only in onResume, so taps made while the image is downloading
	 * cannot start a second download or a second detail screen.
	 */
	private boolean mListItemClicked;
	/**
	 * Written by runQueryOnBackgroundThread; its cursor is what the filter hands to the adapter.
	 */
	private PIMapPromotionDataCursor mPIMapPromotionDataCursor;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Read once and used by tracking, deal loading, place-name lookup and filtering, so it
		// must be non-null here: the tracking call below dereferences it.
		mVenue = TheClubApplication.getCurrentVenue();

		StandardActivity.setContentView(this, R.layout.listview, "Sales");

		mLayoutInflater = getLayoutInflater();
		mListView = getListView();
		mQueryHandler = new QueryHandler();
		// Bound to a Handler made on the main thread, which created this activity.
		mDealLoadReceiver = new DetachableResultReceiver(new Handler());

		PI.addTouchStreamData(this, PIProvider.getSessionId(), "", mVenue.getVenueId(),
				System.currentTimeMillis(), PI.TouchstreamType.SHOW_PROMOS);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		if (!mListItemClicked) {
			mListItemClicked = true;

			// Moves the adapter's cursor to the tapped position before any column is read; this
			// needs mDealAdapter to be set, which it is once the list shows rows.
			Cursor cursor = mDealAdapter.getCursor();
			cursor.moveToPosition(position);

			String placeUUID = PIDataUtils.getString(cursor, "place_uuid");
			String promoTitle = PIDataUtils.getString(cursor, "title");
			String startDate = PIDataUtils.getString(cursor, "start_date");
			String endDate = PIDataUtils.getString(cursor, "end_date");
			// The place name comes from the venue's data, looked up by the row's place UUID, not
			// from the cursor.
			String placeName = PIDataUtils.getPlaceName(mVenue, placeUUID);
			String promoType = PIDataUtils.getString(cursor, "type");
			String imageURL = PIDataUtils.getString(cursor, "display_image");
			String promoDescription = PIDataUtils.getString(cursor, "description");		
			
			mIntent = new Intent(this, PromoDetailActivity.class);
			mIntent.putExtra("promotion_id", id);
			mIntent.putExtra("place_uuid", placeUUID);
			mIntent.putExtra("promotion_title", promoTitle);
			mIntent.putExtra("promotion_start_date", startDate);
			mIntent.putExtra("promotion_end_date", endDate);
			mIntent.putExtra("place_name", placeName);
			mIntent.putExtra("promotion_type", promoType);
			mIntent.putExtra("promotion_display_image", imageURL);
			mIntent.putExtra("promotion_description", promoDescription);
			
			// The detail activity is not started here but from the download callbacks, so it opens
			// only after the image attempt ends.
			loadPromoImage(imageURL);
		}
	}

	private final DetachableResultReceiver.Receiver mDealLoadHandler = new DetachableResultReceiver.Receiver() {
		@Override
		public void onReceiveResult(int resultCode, Bundle resultData) {
			resultData.getBoolean("cached-result");
			final String error = resultData.getString("error-text");
			final Uri dealUri = resultData.getParcelable("result-uri");
			
			// Only code 2 is handled; any other code throws, so DealsService must send nothing
			// else to this receiver.
			switch (resultCode) {
				case 2: {
					// With an error text, no query runs and the list keeps its current adapter and
					// cursor.
					if (error == null) {
						// The URI is passed both as the cookie and as the query URI; rows are
						// limited to type "Sale" and ordered by end_date ascending, so the sale
						// that ends first is listed first.
						mQueryHandler.startQuery(QueryHandler.TOKEN_GET_DEALS, dealUri, dealUri, null,
										"type=?", new String[] { "Sale" }, "end_date ASC");
					}
					break;
				}
				default: {
					throw new IllegalArgumentException("Unknown resultCode: " + resultCode);
				}
			}
		}
	};

	/**
	 * The third argument is null; results arrive through mDealLoadReceiver.
	 */
	private void loadDeals() {
		DealsService.loadDestinationDeals(this, mDealLoadReceiver, null, mVenue.getVenueUUID());
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Re-enables taps when the user comes back, for example from the detail screen.
		mListItemClicked = false;
		mDealLoadReceiver.setReceiver(mDealLoadHandler);
		// Runs on every resume, after the handler is attached, so the list is reloaded each time
		// the screen returns.
		loadDeals();
	}
	
	@Override
	protected void onPause() {
		super.onPause();	
		
		mDealLoadReceiver.clearReceiver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Only the current adapter's cursor is closed here; earlier cursors are closed when
		// onQueryComplete replaces the adapter.
		if (mDealAdapter != null && mDealAdapter.getCursor() != null) {
			mDealAdapter.getCursor().close();
		}
	}

	
	/**
	 * Both callbacks start mIntent, so the detail screen opens whether the download succeeds or
	 * fails. A non-null bitmap is turned into bytes and attached inside a nested Bundle under
	 * "image_byte_array_bundle"; a null bitmap launches without that extra.
	 */
	private void loadPromoImage(String url) {
		ImageDownloader id = new ImageDownloader();
		id.download(url, new ImageDownloader.BitmapDownloaderDelegate() {
			
			@Override
			public void downloadComplete(Bitmap b) {
				if (b != null) {
					Bundle resultData = new Bundle();
					byte[] byteArray = ImageUtils.bitmapToByteArray(b);
					resultData.putByteArray("image_byte_array",byteArray);
					mIntent.putExtra("image_byte_array_bundle", resultData);
				}
				
				startActivity(mIntent);
			}
			
			@Override
			public void downloadFailed(Exception ex) {
				startActivity(mIntent);
			}
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// The three items below are found by id in this menu; findItem returns null for a missing
		// id, so each must exist in R.menu.global.
		inflater.inflate(R.menu.global, menu);
		MenuItem item = menu.findItem(R.id.homeMenuItem);

		item.setOnMenuItemClickListener(new OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				Intent intent = new Intent(VenueSalesActivity.this, VenueOverviewActivity.class);
				startActivity(intent);
				// Finishing removes this screen, so Back from the overview does not return to it.
				finish();
				return true;
			}
		});
		
		item = menu.findItem(R.id.shareMenuItem);

		item.setOnMenuItemClickListener(new OnMenuItemClickListener() {

			public boolean onMenuItemClick(MenuItem item) {
				
				Intent share = new Intent(android.content.Intent.ACTION_SEND);
				share.setType("text/plain");
				share.putExtra(Intent.EXTRA_SUBJECT, String.format("I'm using The Club for Android!"));
				share.putExtra(Intent.EXTRA_TEXT, "Check it out on Facebook!!: http://www.facebook.com/apps/application.php?id=YOUR_FACEBOOK_APP_ID&sk=wall&filter=2");
				
				startActivity(Intent.createChooser(share, "Share with..."));
				return true;
			}
		});
		
		item = menu.findItem(R.id.preferencesMenuItem);
		item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				Intent intent = new Intent(VenueSalesActivity.this, PreferencePaneActivity.class);
				startActivity(intent);				
				// This activity is not finished here, so Back from preferences returns to the
				// list.
				return true;
			}
		});
		
		return true;
	}	
	
	/**
	 * Renders each promotion row from the cursor into a ViewHolder and, when filtered, queries the
	 * venue directly instead of the content resolver.
	 */
	private class DealAdapter extends PIDealAdapter implements Filterable
				  {

		public DealAdapter(Cursor c) {
			super(getApplicationContext(), mVenue, c);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {

			// The tag is the ViewHolder set in newView, so bindView only works on views that
			// newView created.
			ViewHolder holder = (ViewHolder) view.getTag();

			String promoTitle = PIDataUtils.getString(cursor, "title");
			holder.name.setText(promoTitle);

			String startDate = PIDataUtils.getString(cursor, "start_date");
			String endDate = PIDataUtils.getString(cursor, "end_date");
			String type = PIDataUtils.getString(cursor, "type");
			
			String startMonthStr;
			String startDayStr;
			String endMonthStr;
			String endDayStr;
			// For each date, a null value is replaced by a fixed date string, so the month and day
			// strings are always computed before they are shown.
			if (type.equalsIgnoreCase("Sale")) {				
				if (startDate != null) {
					startMonthStr = DateUtils.getMonthForDeals(startDate);
					startDayStr = DateUtils.getDayForDeals(startDate);
				} else {
					startMonthStr = DateUtils.getMonthForDeals("20110928");
					startDayStr = DateUtils.getDayForDeals("20110928");
				}

				holder.leftMonth.setText(startMonthStr);
				
				if (endDate != null) {
					endMonthStr = DateUtils.getMonthForDeals(endDate);
					endDayStr = DateUtils.getDayForDeals(endDate);
				} else {
					endMonthStr = DateUtils.getMonthForDeals("20110928");
					endDayStr = DateUtils.getDayForDeals("20110928");
				}
				
				holder.rightMonth.setText(endMonthStr);
			} else {
				if (startDate != null) {
					startMonthStr = DateUtils.getMonthForDeals(startDate);
					startDayStr = DateUtils.getDayForDeals(startDate);
				} else {
					startMonthStr = DateUtils.getMonthForDeals("20110928");
					startDayStr = DateUtils.getDayForDeals("20110928");
				}

				holder.leftMonth.setText(startMonthStr);
				
				if (endDate != null) {
					endMonthStr = DateUtils.getMonthForDeals(endDate);
					endDayStr = DateUtils.getDayForDeals(endDate);
				} else {
					endMonthStr = DateUtils.getMonthForDeals("20110928");
					endDayStr = DateUtils.getDayForDeals("20110928");
				}
				
				holder.rightMonth.setText(endMonthStr);
			}

			// Shows the days as "start-end"; if the helpers return "3" and "17", the text is
			// "3-17". The text is left unchanged when either day is null.
			if (startDayStr != null && endDayStr != null) {
				holder.dateRange.setText(String.format("%s-%s", startDayStr, endDayStr));
			}

			String placeUUID = PIDataUtils.getString(cursor, "place_uuid");
			// The summary is cleared when there is no place UUID or no matching place, because a
			// recycled row would otherwise keep the previous row's text.
			if (placeUUID != null) {
				String placeName = PIDataUtils.getPlaceName(mVenue, placeUUID);
				if (placeName != null) {
					holder.summary.setText(String.format("@ %s", placeName));
				} else {
					holder.summary.setText("");
				}
			} else {
				holder.summary.setText("");
			}
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			
			// Not attached to the parent here; the ListView adds the row itself.
			View v = mLayoutInflater.inflate(R.layout.listview_short_row, parent, false);

			ViewHolder holder = new ViewHolder();
			holder.name = (TextView) v.findViewById(R.id.title);
			holder.summary = (TextView) v.findViewById(R.id.subtitle);
			holder.leftMonth = (TextView) v.findViewById(R.id.left_month);
			holder.rightMonth = (TextView) v.findViewById(R.id.right_month);
			holder.dateRange = (TextView) v.findViewById(R.id.date_range);
			v.setTag(holder);

			return v;
		}

		@Override
		public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
			// A null or empty constraint lists all the venue's promotions; otherwise promotions
			// are searched by name. Both calls pass 2L.
			if (constraint == null || constraint.length() == 0) {
				mPIMapPromotionDataCursor = mVenue.getPromotions(2L);
			} else {
				mPIMapPromotionDataCursor = mVenue.getMapPromotionSearchForName(constraint
						.toString(), 2L);
			}
			
			// No promotion result gives a null cursor.
			return mPIMapPromotionDataCursor != null?mPIMapPromotionDataCursor.getCursor():null;
		}
	}

	/**
	 * Runs the content query off the main thread, and onQueryComplete runs on the thread that
	 * created the handler, the main thread in onCreate.
	 */
	private class QueryHandler extends AsyncQueryHandler {
		public static final int TOKEN_GET_DEALS = 1;
		
		public QueryHandler() {
			super(getContentResolver());
		}
		
		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {			
			
			switch (token) {
				case TOKEN_GET_DEALS:
					// The old cursor is saved before the adapter is replaced and closed only after
					// the new adapter is set, and only if it is a different object, so the list
					// never holds a closed cursor.
					Cursor oldCursor = mDealAdapter != null ? mDealAdapter.getCursor() : null;
					mDealAdapter = new DealAdapter(cursor);
					mListView.setAdapter(mDealAdapter);
					if (oldCursor != null && oldCursor != cursor) {
						oldCursor.close();
					}
					break;
				default:
					// Only TOKEN_GET_DEALS queries are started here, so any other token throws.
					throw new IllegalArgumentException("Unknown token: " + token);
			}
		}
	}
}
