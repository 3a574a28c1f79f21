/*
 * Shows the current venue's event promotions as a list and opens a detail screen for a tapped row.
 * Each time the activity resumes, it attaches mDealLoadHandler and asks DealsService to load the
 * venue's deals. On result code 2 with no error text, QueryHandler queries the returned URI for
 * rows of type "Event". onQueryComplete then swaps in a new EventAdapter and closes the previous
 * cursor. A tap copies that row's columns into mIntent and downloads the display image.
 * PromoDetailActivity starts once the download finishes, whether it succeeded or failed.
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
import com.torreria.android.api.widget.PIEventAdapter;
import com.torreria.android.piwebservices.service.DealsService;

public class VenueEventsActivity extends ListActivity {
	private static final String TAG = VenueEventsActivity.class.getSimpleName();

	/**
	 * Read once in onCreate; deal loading, filtering, place-name lookup and the touch-stream
	 * record all go through this venue.
	 */
	private PIMapVenue mVenue;
	private EventAdapter mEventAdapter = null;
	private ListView mListView;
	private LayoutInflater mLayoutInflater;
	private QueryHandler mQueryHandler;
	/**
	 * mDealLoadHandler is attached in onResume and detached in onPause, so delivery to the handler
	 * is tied to the resumed period.
	 */
	private DetachableResultReceiver mDealLoadReceiver;
	/**
	 * Holds the wrapper made by the latest runQueryOnBackgroundThread call; only its cursor is
	 * handed back to the adapter.
	 */
	private PIMapPromotionDataCursor mPIMapPromotionDataCursor;

	/**
	 * Set on the first tap and cleared only in onResume, so later taps are ignored while the image
	 * download is pending.
	 */
	private boolean mListItemClicked;
	/**
	 * Filled in onListItemClick and read later by the download callback, which starts it.
	 */
	private Intent mIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState)  {
		super.onCreate(savedInstanceState);
		mVenue = TheClubApplication.getCurrentVenue();
		StandardActivity.setContentView(this, R.layout.listview, "Events");
		mLayoutInflater = getLayoutInflater();
		mListView = getListView();

		mQueryHandler = new QueryHandler();
		// The no-argument Handler binds to the looper of the calling thread, here the main thread
		// that runs onCreate.
		mDealLoadReceiver = new DetachableResultReceiver(new Handler());

		// Event View
		PI.addTouchStreamData(getApplicationContext(), PIProvider.getSessionId(), "", mVenue.getVenueId(), System.currentTimeMillis(), PI.TouchstreamType.SHOW_EVENTS);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Call the Superview Method
		super.onListItemClick(l, v, position, id);

		if (!mListItemClicked) {
			mListItemClicked = true;

			// Reads the tapped row from the adapter's current cursor, moved to the list position.
			Cursor cursor = mEventAdapter.getCursor();
			cursor.moveToPosition(position);

			String placeUUID = PIDataUtils.getString(cursor, "place_uuid");
			String promoTitle = PIDataUtils.getString(cursor, "title");
			String startDate = PIDataUtils.getString(cursor, "start_date");
			String endDate = PIDataUtils.getString(cursor, "end_date");
			// The place name is looked up on the venue by UUID rather than read from a cursor
			// column.
			String placeName = PIDataUtils.getPlaceName(mVenue, placeUUID);
			String promoType = PIDataUtils.getString(cursor, "type");
			String imageURL = PIDataUtils.getString(cursor, "display_image");
			String promoDescription = PIDataUtils.getString(cursor, "description");

			mIntent =  new Intent(this,PromoDetailActivity.class);
			// The adapter's row id for the tapped position is passed on as the promotion id.
			mIntent.putExtra("promotion_id", id);
			mIntent.putExtra("place_uuid", placeUUID);
			mIntent.putExtra("promotion_title", promoTitle);
			mIntent.putExtra("promotion_start_date", startDate);
			mIntent.putExtra("promotion_end_date", endDate);
			mIntent.putExtra("place_name", placeName);
			mIntent.putExtra("promotion_type", promoType);
			mIntent.putExtra("promotion_display_image", imageURL);
			mIntent.putExtra("promotion_description", promoDescription);
			
			// The intent is not started here; the download callback starts it.
			loadPromoImage(imageURL);
			
		} 
	}

	private final DetachableResultReceiver.Receiver mDealLoadHandler = new DetachableResultReceiver.Receiver() {
		@Override
		public void onReceiveResult(int resultCode, Bundle resultData) {

			boolean cachedResult = resultData.getBoolean("cached-result");
			String errorText = resultData.getString("error-text");
			Uri destinationUri = resultData.getParcelable("result-uri");

			switch (resultCode) {

			// Only code 2 is handled; every other code reaches the default branch and throws.
			case 2:
				if (errorText == null) {
						// The result URI serves as both cookie and query URI. The query keeps rows
						// whose type is "Event", sorted so the earliest end date comes first.
						mQueryHandler.startQuery(QueryHandler.TOKEN_GET_DEALS, destinationUri, destinationUri,
								null, "type=?",
								new String[] {
             				   "Event",
								}, "end_date ASC");
					
				}
				break;

			default:
				throw new IllegalArgumentException("Unknown resultCode: " + resultCode);
			}		
		}
	};

	/**
	 * Results come back through mDealLoadReceiver, keyed by the venue UUID.
	 */
	private void loadDeals() {
		DealsService.loadDestinationDeals(this, mDealLoadReceiver, null, mVenue.getVenueUUID());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clearing the flag re-enables taps, and every resume reloads the deals.
		mListItemClicked = false;
		mDealLoadReceiver.setReceiver(mDealLoadHandler);
		loadDeals();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Detaches the handler; a load started in onResume may still finish while paused.
		mDealLoadReceiver.clearReceiver();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.global, menu);
		// Opens the venue overview and finishes this list so it is not left on the back stack.
		menu.findItem(R.id.homeMenuItem).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {         
			public boolean onMenuItemClick(MenuItem item) {
				Intent intent = new Intent(getApplicationContext(), VenueOverviewActivity.class);
				startActivity(intent);
				VenueEventsActivity.this.finish();
				return true;
			}
		});

		menu.findItem(R.id.shareMenuItem).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				// String.format with no arguments returns the text unchanged.
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, String.format("I'm using The Club for Android!"));
				sendIntent.putExtra(Intent.EXTRA_TEXT, "Check it out on Facebook!!: http://www.facebook.com/apps/application.php?id=FACEBOOK_APP_ID&sk=wall&filter=2");
				startActivity(Intent.createChooser(sendIntent, "Share with..."));
				return true;
			}
		});
		menu.findItem(R.id.preferencesMenuItem).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				Intent intent = new Intent(getApplicationContext(), PreferencePaneActivity.class);
				startActivity(intent);
				return true;
			}
		});
		return true;
	}      

	private class QueryHandler extends AsyncQueryHandler {
		
		public static final int TOKEN_GET_DEALS = 1;

		public QueryHandler() {
			super(getContentResolver());
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			switch (token) {
		
			case TOKEN_GET_DEALS:
				// The old cursor is captured before the adapter is replaced and closed only after
				// the list holds the new adapter.
				Cursor oldCursor = (mEventAdapter != null) ? mEventAdapter.getCursor() : null;
				mEventAdapter = new EventAdapter(cursor);
				mListView.setAdapter(mEventAdapter);
				if (oldCursor != null) {
					oldCursor.close();
				}
				break;

			default:
				throw new IllegalArgumentException("Unknown token: " + token);
			}
		}
	}

	private class EventAdapter extends PIEventAdapter implements Filterable {
		public EventAdapter(Cursor c) {
			super(getApplicationContext(), mVenue, c);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// The holder was attached as the tag in newView, so every row view reaching bindView
			// carries one.
			ViewHolder holder = (ViewHolder) view.getTag();
			
			String promoTitle = PIDataUtils.getString(cursor, "title");
			holder.name.setText(promoTitle);
			
			String startDate = PIDataUtils.getString(cursor, "start_date");
			String endDate = PIDataUtils.getString(cursor, "end_date");
			String promoType = PIDataUtils.getString(cursor, "type");
		
			
			// Empty defaults mean a null date gives blank month and day text. For example, with
			// both dates null the range reads "-".
			String startDay = "";
			String endDay = "";
			String startMonth = "";
			String endMonth = "";
			
			if(startDate != null) {
				startMonth = DateUtils.getMonthForDeals(startDate);
				startDay = DateUtils.getDayForDeals(startDate);
			}
			
			holder.leftMonth.setText(startMonth);
			
			if(endDate != null) {
				endMonth = DateUtils.getMonthForDeals(endDate);
				endDay = DateUtils.getDayForDeals(endDate);
			}
			
			holder.rightMonth.setText(endMonth);
			
			if(startDay != null && endDay != null) {
				holder.dateRange.setText(String.format("%s-%s", startDay, endDay));
			}
			
			// The summary shows "@ name" only when both the UUID and its place name are present;
			// otherwise it is blanked so recycled rows keep no old text.
			String placeUUID = PIDataUtils.getString(cursor, "place_uuid");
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
			// Not attached to the parent; the list attaches the row itself.
			final View view = mLayoutInflater.inflate(R.layout.listview_short_row, parent, false);

			ViewHolder holder = new ViewHolder();
			holder.name = (TextView) view.findViewById(R.id.title);
			holder.summary = (TextView) view.findViewById(R.id.subtitle);
			holder.leftMonth = (TextView) view.findViewById(R.id.left_month);
			holder.rightMonth = (TextView) view.findViewById(R.id.right_month);
			holder.dateRange = (TextView) view.findViewById(R.id.date_range);

			view.setTag(holder);
			return view;
		}

		@Override
		public Cursor runQueryOnBackgroundThread(final CharSequence constraint) {
			// 2 selects the event promotion service
			if (constraint != null && constraint.length() != 0) {
				// A non-empty constraint searches promotions by name; a null or empty one returns
				// all of them.
				mPIMapPromotionDataCursor = mVenue.getMapPromotionSearchForName(constraint.toString(), 2L);
			} else {
				mPIMapPromotionDataCursor = mVenue.getPromotions(2L);
			}
			// A null wrapper becomes a null cursor.
			return (mPIMapPromotionDataCursor != null) ? mPIMapPromotionDataCursor.getCursor() : null;
		}
	}
	
	private void loadPromoImage(String url) {
		// Both outcomes end in starting mIntent, so a failed download only drops the image extra.
		ImageDownloader id = new ImageDownloader();
		id.download(url, new ImageDownloader.BitmapDownloaderDelegate() {

			public void downloadComplete(Bitmap bitmap) {

				if(bitmap != null) {
					Bundle mBundle = new Bundle();
					// The image travels as bytes in a nested Bundle under
					// "image_byte_array_bundle", since a Bitmap is not put on the intent directly.
					byte[] _bytes = ImageUtils.bitmapToByteArray(bitmap);
					mBundle.putByteArray("image_byte_array", _bytes);
					mIntent.putExtra("image_byte_array_bundle", mBundle);	
				}
				// Runs even when the bitmap is null, in which case the intent carries no image
				// bundle.
				startActivity(mIntent);
			}

			public void downloadFailed(Exception ex) {		
				startActivity(mIntent);
			}
		});
	}
}
