/*
 * Shows the detail screen for one place in the current venue: name, categories, logo, phone,
 * description, lists of sales and events, and, for theaters, a movie schedule browsed one day at a
 * time. onCreate reads its input from the launching intent and from the venue's place cursor,
 * builds the deal rows, and starts one download per distinct movie poster URL. The last download
 * to report back, whether it succeeded or failed, wires the back and next buttons and draws the
 * current day. Deal taps and parking taps start asynchronous work whose callbacks open the next
 * screen. Favorites are read in onResume and written back in onPause.
 */
package com.dornezo.theclub;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dornezo.theclub.domain.DailyScreening;
import com.dornezo.theclub.domain.Movie;
import com.dornezo.theclub.domain.Theater;
import com.dornezo.theclub.services.LoginService;
import com.dornezo.theclub.services.ParkingService;
import com.dornezo.theclub.services.ServicesHelper;
import com.dornezo.theclub.touchstream.PI;
import com.dornezo.theclub.touchstream.PIProvider;
import com.dornezo.theclub.util.DateUtils;
import com.dornezo.theclub.util.FavoriteHelper;
import com.dornezo.theclub.util.HttpAsyncTask;
import com.dornezo.theclub.util.HttpAsyncTaskDelegate;
import com.dornezo.theclub.util.ImageDownloader;
import com.dornezo.theclub.util.ImageUtils;
import com.dornezo.theclub.util.PIDataUtils;
import com.dornezo.theclub.widget.StandardActivity;
import com.torreria.android.api.PIMapVenue;
import com.torreria.android.api.dao.PIMapPlaceCategoriesDataCursor;
import com.torreria.android.api.dao.PIMapPlaceDataCursor;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VenueDetailActivity extends Activity implements HttpAsyncTaskDelegate {

	/**
	 * Venue taken from the application object; all place, category and name lookups go through it.
	 */
	private PIMapVenue mVenue;
	/**
	 * Comes from the "place_uuid" extra and is used for the parking request, the map intent and
	 * the favorites key.
	 */
	private String mPlaceUUID;
	private Long mPlaceId;
	/**
	 * Set on the first tap of the parking box and cleared only in onResume, so repeated taps while
	 * loading start no extra requests.
	 */
	private boolean mClosestParkingClicked;
	/**
	 * Same one-shot guard for deal rows: only the first tap builds an intent and starts a promo
	 * image download until onResume clears it.
	 */
	private boolean mDealCellClicked;
	private LinearLayout mParkingBox;
	private LinearLayout mStoreSalesBox;
	private TextView mStoreSalesHeader;
	private LinearLayout mStoreEventsBox;
	private TextView mStoreEventsHeader;
	private LinearLayout mMovieBox;
	/**
	 * Favorites for this venue, loaded in onResume, toggled from the menu and saved in onPause.
	 */
	private HashMap<String, String> mFavorites;
	/**
	 * Holds whichever dialog was shown most recently, either the parking loader or the movie
	 * download dialog; every callback dismisses through this field.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Each inner list is one deal's strings; positions 1, 2, 3, 5 and 6 are read as title, start
	 * date, end date, type ("Sale" or "Event") and promo image URL.
	 */
	private ArrayList<ArrayList<String>> mSaleInfo;
	private ArrayList<ArrayList<String>> mEventInfo;
	private Theater mTheater;
	/**
	 * Movie posters keyed by photo URL; a failed download stores the app icon, so every staged URL
	 * gets an entry.
	 */
	private HashMap<String, Bitmap> mUrlBitmapHashMap;
	private boolean mImagesLoaded;
	/**
	 * Distinct poster URLs; their count is the number of download callbacks that must arrive
	 * before the movies are drawn.
	 */
	private ArrayList<String> mMovieUrlArrayList;
	/**
	 * Counts finished poster downloads, failures included.
	 */
	private int mImageTokenCount;
	/**
	 * Index into the theater's screenings for the day being shown; starts at 0 and is moved only
	 * by the back and next buttons.
	 */
	private int mCurrentDay;
	private final String MOVIE_RATING_R = "R";
	private final String MOVIE_RATING_PG_13 = "PG-13";
	private final String MOVIE_RATING_PG = "PG";
	private final String MOVIE_RATING_G = "G";
	/**
	 * Built in a deal row's click handler and started later from loadPromoImage's download
	 * callback.
	 */
	private Intent mIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The application must already hold a current venue; its name is read straight away for
		// the title.
		mVenue = TheClubApplication.getCurrentVenue();
		StandardActivity.setContentView(this, R.layout.venuedetail, String.format("At %s", mVenue.getVenueName()));

		mParkingBox = (LinearLayout) findViewById(R.id.parkingbox);
		mStoreSalesBox = (LinearLayout) findViewById(R.id.new_salesbox);
		mStoreSalesHeader = (TextView) findViewById(R.id.new_sales);
		mStoreEventsBox = (LinearLayout) findViewById(R.id.new_eventsbox);
		mStoreEventsHeader = (TextView) findViewById(R.id.new_events);
		mMovieBox = (LinearLayout) findViewById(R.id.movies_box);
		mImageTokenCount = 0;
		mCurrentDay = 0;

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;

		Intent intent = getIntent();
		mPlaceUUID = intent.getStringExtra("place_uuid");
		boolean isTheater = intent.getBooleanExtra("place_is_theater", false);

		// get the deal info from bundle.
		Bundle saleBundle = intent.getBundleExtra("sale_bundle");
		// Keys are read as "sale_info0", "sale_info1" and so on up to the bundle's size, so the
		// sender must number them from zero with no gaps. With no bundle or an empty one, the box
		// and header are hidden and mSaleInfo stays null.
		if (saleBundle != null && saleBundle.size() > 0) {
			mStoreSalesBox.setVisibility(View.VISIBLE);
			mStoreSalesHeader.setVisibility(View.VISIBLE);
			mSaleInfo = new ArrayList<ArrayList<String>>();
			for (int i=0; i < saleBundle.size(); i++) {
				mSaleInfo.add(saleBundle.getStringArrayList("sale_info" + String.valueOf(i)));
			}
		}
		else {
			mStoreSalesBox.setVisibility(View.GONE);
			mStoreSalesHeader.setVisibility(View.GONE);
		}

		// get the event info from bundle.
		Bundle eventBundle = intent.getBundleExtra("event_bundle");
		// Same numbering rule with "event_info" keys; mEventInfo stays null when the section is
		// hidden.
		if (eventBundle != null && eventBundle.size() > 0) {
			mStoreEventsBox.setVisibility(View.VISIBLE);
			mStoreEventsHeader.setVisibility(View.VISIBLE);
			mEventInfo = new ArrayList<ArrayList<String>>();
			for (int i=0; i < eventBundle.size(); i++) {
				mEventInfo.add(eventBundle.getStringArrayList("event_info" + String.valueOf(i)));
			}
		}
		else {
			mStoreEventsBox.setVisibility(View.GONE);
			mStoreEventsHeader.setVisibility(View.GONE);
		}

		// This cursor is used for the rest of onCreate and closed at its end.
		PIMapPlaceDataCursor place = mVenue.getMapPlaceForUUID(mPlaceUUID);
		mPlaceId = place.getId();

		TextView tv = (TextView) findViewById(R.id.title);
		tv.setText(place.getName());

		// comma separated list of categories for this place
		PIMapPlaceCategoriesDataCursor categoryDataCursor = mVenue.getCategoriesForPlace(place.getId());
		StringBuffer categoryString = null;
		// Joins category names with ", ", so "Shoes" and "Apparel" give "Shoes, Apparel". A null
		// or empty cursor leaves categoryString null, which hides the subtitle below.
		if (categoryDataCursor != null && categoryDataCursor.moveToFirst()) {
			categoryString = new StringBuffer();
			do {
				if (categoryString.length() > 0) {
					categoryString.append(", ");
				}
				categoryString.append(categoryDataCursor.getName());
			} while (categoryDataCursor.moveToNext());
		}
		// Closed whether or not it had rows.
		if (categoryDataCursor != null) {
			categoryDataCursor.close();
		}

		tv = (TextView) findViewById(R.id.subtitle);
		if (categoryString != null) {
			tv.setText(categoryString.toString());
		}
		else {
			tv.setVisibility(View.GONE);
		}

		Bitmap logo = place.getLogo(mVenue);
		if (logo == null) {
			// default place logo icon. displays when no other logo is available.
			logo = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
		}
		ImageView logoImageView = (ImageView) findViewById(R.id.logo);
		logoImageView.setImageBitmap(logo);

		// Held in a final local so the click listener can build the "tel:" URI from it.
		final String phoneNumber = place.getPhoneNumber();
		if (phoneNumber != null && phoneNumber.length() > 0) {
			tv = (TextView) findViewById(R.id.phone);
			tv.setText(place.getPhoneNumber());
			View v = findViewById(R.id.phonebox);
			v.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					VenueDetailActivity.this.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)));
				}
			});
		}
		else {
			findViewById(R.id.phonebox).setVisibility(View.GONE);
		}

		// The tap shows an indeterminate dialog and sends the parking request; the reply arrives
		// in onHttpAsyncTaskSuccess or onHttpAsyncTaskFail.
		mParkingBox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!mClosestParkingClicked) {
					mProgressDialog = new ProgressDialog(VenueDetailActivity.this);
					mProgressDialog.setIndeterminate(true);
					mProgressDialog.setMessage("Loading Closest Parking...");
					mProgressDialog.show();
					mClosestParkingClicked = true;
					loadClosestParking();
				}
			}
		});

		String description = place.getDescription();
		if (description != null && description.length() > 0) {
			tv = (TextView) findViewById(R.id.info);
			tv.setText(description);
		}
		else {
			findViewById(R.id.infobox).setVisibility(View.GONE);
		}

		// All rows are added first, because setDealCellBackgrounds picks each background by the
		// row's child index in the box.
		if (mEventInfo != null) {
			for (int i=0; i < mEventInfo.size(); i++) {
				View storeEventCell = setAndGetDealCell(mEventInfo, i);
				mStoreEventsBox.addView(storeEventCell);
			}
			setDealCellBackgrounds(mEventInfo, mStoreEventsBox);
		}

		if (mSaleInfo != null) {
			for (int i=0; i < mSaleInfo.size(); i++) {
				View storeSaleCell = setAndGetDealCell(mSaleInfo, i);
				mStoreSalesBox.addView(storeSaleCell);
			}
			setDealCellBackgrounds(mSaleInfo, mStoreSalesBox);
		}

		if (!isTheater) {
			mMovieBox.setVisibility(View.GONE);
		}
		else {
			// The "theatre_response" extra holds the theater's JSON, which Theater.loadJson parses
			// into screenings.
			String theaterJson = new String(intent.getStringExtra("theatre_response"));
			mTheater = new Theater();
			try {
				// The dialog is shown before parsing; on a parse error it is dismissed here and a
				// toast is shown.
				mProgressDialog = ProgressDialog.show(this, "", "Please wait while we download movie info.");
				mTheater = mTheater.loadJson(theaterJson);
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "We apologize.  There was a problem loading movie data.", Toast.LENGTH_LONG).show();
				mImagesLoaded = false;
				mProgressDialog.dismiss();
			}
			// One download is started per distinct URL, and the dialog stays up until every
			// download has reported back. With no URLs no callback will come, so the dialog is
			// dismissed here.
			mUrlBitmapHashMap = new HashMap<String, Bitmap>();
			mMovieUrlArrayList = stageUrlMovieArrayList();
			for (int i=0; i < mMovieUrlArrayList.size(); i++) {
				loadMovieImages(mMovieUrlArrayList.get(i));
			}
			if (mMovieUrlArrayList.isEmpty()) {
				mProgressDialog.dismiss();
			}
		}

		// Records a place-detail view with the session id, place id, venue id and current time.
		PI.addTouchStreamData(this,
				PIProvider.getSessionId(),
				String.valueOf(place.getId()),
				mVenue.getVenueId(),
				System.currentTimeMillis(),
				PI.TouchstreamType.SHOW_PLACE_DETAIL
		);

		place.close();
	}

	@Override
	protected void onResume() {
		super.onResume();
		LoginService.getSessionId(this);

		// Runs on every resume, so favorites changed on other screens are picked up when returning
		// here.
		mFavorites = FavoriteHelper.readFavorites(getApplicationContext(), mVenue.getVenueUUID());
		// Clearing the guards here makes parking and deal taps work again after returning from the
		// screens they opened.
		mClosestParkingClicked = false;
		mDealCellClicked = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		FavoriteHelper.writeFavorites(getApplicationContext(), mFavorites, mVenue.getVenueUUID());
	}

	/**
	 * Builds one row from dealInfo.get(i): the title from index 1, and month labels plus
	 * "startDay-endDay" from the dates at indexes 2 and 3 via DateUtils. A null date leaves its
	 * month and day empty, so a missing start date with end day "15" shows "-15".
	 */
	private View setAndGetDealCell(ArrayList<ArrayList<String>> dealInfo, int i) {
		View sale = View.inflate(getApplicationContext(), R.layout.storesale_cell, null);
		TextView saleTitle = (TextView) sale.findViewById(R.id.title);
		TextView leftMonth = (TextView) sale.findViewById(R.id.left_month);
		TextView rightMonth = (TextView) sale.findViewById(R.id.right_month);
		TextView dateRange = (TextView) sale.findViewById(R.id.date_range);

		saleTitle.setText(dealInfo.get(i).get(1));
		String startDate = dealInfo.get(i).get(2);
		String endDate = dealInfo.get(i).get(3);
		String startDay = "";
		String endDay = "";
		String startMonth = "";
		String endMonth = "";
		if (startDate != null) {
			startMonth = DateUtils.getMonthForDeals(startDate);
			startDay = DateUtils.getDayForDeals(startDate);
		}
		leftMonth.setText(startMonth);
		if (endDate != null) {
			endMonth = DateUtils.getMonthForDeals(endDate);
			endDay = DateUtils.getDayForDeals(endDate);
		}
		rightMonth.setText(endMonth);
		if (startDay != null && endDay != null) {
			dateRange.setText(String.format("%s-%s", startDay, endDay));
		}
		// The listener looks the deal up again in mSaleInfo or mEventInfo by its type, using the
		// same index it had in dealInfo.
		final int index = i;
		final String dealType = dealInfo.get(i).get(5);
		sale.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Builds the promo intent with the deal's strings under "sale_info" or
				// "event_info", then loadPromoImage starts it after the image download ends.
				if (!mDealCellClicked) {
					mDealCellClicked = true;
					mIntent = new Intent(getApplicationContext(), PromoDetailActivity.class);
					Bundle bundle = new Bundle();
					if (dealType.equals("Sale")) {
						bundle.putStringArrayList("sale_info", mSaleInfo.get(index));
						mIntent.putExtra("sale_bundle", bundle);
						loadPromoImage(mSaleInfo.get(index).get(6));
					}
					else if (dealType.equals("Event")) {
						bundle.putStringArrayList("event_info", mEventInfo.get(index));
						mIntent.putExtra("event_bundle", bundle);
						loadPromoImage(mEventInfo.get(index).get(6));
					}
					mIntent.putExtra("promo_from_store_detail", true);
				}
			}
		});
		return sale;
	}

	/**
	 * One deal gets the single style; otherwise the first row is top, the inner rows middle and
	 * the last bottom. For three deals, row 0 is top, the loop makes row 1 middle and stops with i
	 * = 2, which becomes bottom; for two deals the loop does not run and i stays 1. The box must
	 * hold exactly one child per deal, from index 0.
	 */
	private void setDealCellBackgrounds(ArrayList<ArrayList<String>> dealInfo, LinearLayout dealBox) {
		if (dealInfo.size() == 1) {
			View deal = (View) dealBox.getChildAt(0);
			deal.setBackgroundDrawable(getResources().getDrawable(R.drawable.table_single_date));
		}
		else if (dealInfo.size() > 1) {
			View deal = (View) dealBox.getChildAt(0);
			deal.setBackgroundDrawable(getResources().getDrawable(R.drawable.table_top_date));
			int i = 1;
			for (i=1; i < dealInfo.size() - 1; i++) {
				deal = (View) dealBox.getChildAt(i);
				deal.setBackgroundDrawable(getResources().getDrawable(R.drawable.table_middle_date));
			}
			deal = (View) dealBox.getChildAt(i);
			deal.setBackgroundDrawable(getResources().getDrawable(R.drawable.table_bottom_date));
		}
	}

	/**
	 * Converts the image to bytes and attaches them under "image_byte_array_bundle". The promo
	 * screen opens in every case: without an image when the bitmap is null or the download fails.
	 */
	private void loadPromoImage(String url) {
		ImageDownloader id = new ImageDownloader();
		id.download(url, new ImageDownloader.BitmapDownloaderDelegate() {
			@Override
			public void downloadComplete(Bitmap bitmap) {
				if (bitmap != null) {
					Bundle bundle = new Bundle();
					byte[] bitmapData = ImageUtils.bitmapToByteArray(bitmap);
					bundle.putByteArray("image_byte_array", bitmapData);
					mIntent.putExtra("image_byte_array_bundle", bundle);
				}
				startActivity(mIntent);
			}

			@Override
			public void downloadFailed(Exception ex) {
				startActivity(mIntent);
			}					
		});
	}

	/**
	 * Whatever child is last in the movie box gets the bottom style; setMovies calls this after
	 * adding each day's rows.
	 */
	private void setBottomMovieRowBackground() {
		int last = mMovieBox.getChildCount();
		View bottom = mMovieBox.getChildAt(last - 1);
		bottom.setBackgroundResource(R.drawable.movie_table_bottom);
	}

	/**
	 * Compared case-insensitively; any value other than G, PG or PG-13, such as "NR", shows the R
	 * badge.
	 */
	private int getRatingBackground(String rating) {
		int id;
		if (rating.equalsIgnoreCase("G")) {
			id = R.drawable.rating_g;
		}
		else if (rating.equalsIgnoreCase("PG")) {
			id = R.drawable.rating_pg;
		}
		else if (rating.equalsIgnoreCase("PG-13")) {
			id = R.drawable.rating_pg13;
		}
		else {
			id = R.drawable.rating_r;
		}
		return id;
	}

	// Collects the distinct movie photo URLs across all screenings of the theater.
	private ArrayList<String> stageUrlMovieArrayList() {
		// The contains check keeps each URL once, in order of first appearance, so a movie shown
		// on several days is downloaded only once.
		ArrayList<String> urlMovieArrayList = new ArrayList<String>();
		for (int i=0; i < mTheater.getScreenings().size(); i++) {
			for (int j=0; j < mTheater.getScreenings().get(i).getMovies().size(); j++) {
				Movie movie = mTheater.getScreenings().get(i).getMovies().get(j);
				if (!urlMovieArrayList.contains(movie.getPhotoUrl())) {
					urlMovieArrayList.add(movie.getPhotoUrl());
				}
			}
		}
		return urlMovieArrayList;
	}

	/**
	 * Returns null for an unknown URL; once all staged downloads have reported back, every URL in
	 * the schedule has an entry.
	 */
	private Bitmap getBitmapForUrl(String url) {
		return mUrlBitmapHashMap.get(url);
	}
	
	/**
	 * Both callbacks count themselves, and the one that brings the count up to the list size wires
	 * the buttons, draws mCurrentDay and dismisses the dialog. containsKey keeps the first bitmap
	 * stored for a URL.
	 */
	private void loadMovieImages(String url) {
		ImageDownloader id = new ImageDownloader();
		id.download(url, new ImageDownloader.BitmapDownloaderDelegateWithStringToken() {
			@Override
			public void downloadFailed(Exception ex, String url) {
				mImageTokenCount++;
				Bitmap defaultLogo = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
				if (!mUrlBitmapHashMap.containsKey(url)) {
					mUrlBitmapHashMap.put(url, defaultLogo);
				}
				if (mImageTokenCount == mMovieUrlArrayList.size()) {
					setBackNextMovieButtonListeners();
					setMovies(mCurrentDay);
					mProgressDialog.dismiss();
				}
			}
			
			@Override
			public void downloadComplete(Bitmap bitmap, String url) {
				mImageTokenCount++;
				if (!mUrlBitmapHashMap.containsKey(url)) {
					mUrlBitmapHashMap.put(url, bitmap);
				}
				if (mImageTokenCount == mMovieUrlArrayList.size()) {
					setBackNextMovieButtonListeners();
					setMovies(mCurrentDay);
					mProgressDialog.dismiss();
				}
			}
		});
	}
	
	/**
	 * Changing day removes the current day's rows, starting at child index 1 so the first child
	 * stays, then draws the new day. The number removed equals that day's movie count, which is
	 * how many rows setMovies added. Back stops at day 0 and next at the last screening, each with
	 * a toast.
	 */
	private void setBackNextMovieButtonListeners() {
		ImageView backButton = (ImageView) findViewById(R.id.movies_backbutton);
		ImageView nextButton = (ImageView) findViewById(R.id.movies_nextbutton);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mCurrentDay > 0) {
					mMovieBox.removeViews(1, mTheater.getScreenings().get(mCurrentDay).getMovies().size());
					setMovies(--mCurrentDay);
				}
				else {
					Toast.makeText(getApplicationContext(), "Sorry, the previous days movies are unavailable.", Toast.LENGTH_SHORT).show();
				}
			}
		});
		nextButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mCurrentDay < mTheater.getScreenings().size() - 1) {
					mMovieBox.removeViews(1, mTheater.getScreenings().get(mCurrentDay).getMovies().size());
					setMovies(++mCurrentDay);
				}
				else {
					Toast.makeText(getApplicationContext(), "Sorry, the next days movies are unavailable.", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Adds one row per movie with its poster, title, rating badge and running time. Up to four
	 * showtimes go in movietimes1 and the rest in movietimes2, with j carried over: for six
	 * showings the first loop fills 0 to 3 and exits with j = 4, and the second loop adds 4 and 5.
	 */
	private void setMovies(int day) {
		DailyScreening dailyScreening = mTheater.getScreenings().get(day);
		TextView movieDate = (TextView) findViewById(R.id.movies_date);
		movieDate.setText(DateUtils.getDayForMovies(mTheater.getScreenings().get(day).getDate()));
		
		for (int i=0; i < dailyScreening.getMovies().size(); i++) {
			View movieCell = View.inflate(getApplicationContext(), R.layout.movie_row, null);
			Movie movie = dailyScreening.getMovies().get(i);

			ImageView image = (ImageView) movieCell.findViewById(R.id.image);
			TextView title = (TextView) movieCell.findViewById(R.id.title);
			ImageView rating = (ImageView) movieCell.findViewById(R.id.rating);
			TextView duration = (TextView) movieCell.findViewById(R.id.duration);
			
			image.setImageBitmap(getBitmapForUrl(movie.getPhotoUrl()));
			title.setText(movie.getTitle());
			rating.setImageResource(getRatingBackground(movie.getRating()));
			duration.setText(formatRunningTime(movie.getRunningTime()));
			
			int movieTimeCount = movie.getShowings().size();
			int j = 0;
			if (movieTimeCount > 0) {
				LinearLayout movieTimes1 = (LinearLayout) movieCell.findViewById(R.id.movietimes1);
				for (j=0; j < movieTimeCount && j < 4; j++) {
					View movieTime = View.inflate(getApplicationContext(), R.layout.movietime, null);
					TextView time = (TextView) movieTime.findViewById(R.id.title);
					time.setText(getMovieTimeFromMilitaryTime(movie.getShowings().get(j)));
					movieTimes1.addView(movieTime);
				}
			}
			if (movieTimeCount > 4) {
				LinearLayout movieTimes2 = (LinearLayout) movieCell.findViewById(R.id.movietimes2);
				for (; j < movieTimeCount; j++) {
					View movieTime = View.inflate(getApplicationContext(), R.layout.movietime, null);
					TextView time = (TextView) movieTime.findViewById(R.id.title);
					time.setText(getMovieTimeFromMilitaryTime(movie.getShowings().get(j)));
					movieTimes2.addView(movieTime);
				}
			}

			mMovieBox.addView(movieCell);
		}
		setBottomMovieRowBackground();
	}

	/**
	 * Expects "HH:MM" with at least five characters. Hours from 12 on get no suffix, and those above
	 * 12 lose 12; earlier hours get "am". For example, "19:30" becomes "7:30", "12:30" stays "12:30"
	 * and "09:45" becomes "9:45am". An empty string is returned unchanged.
	 */
	public String getMovieTimeFromMilitaryTime(String military) {
		String time;
		boolean isAM = false;
		if (military.length() > 0) {
			// Integer.valueOf throws NumberFormatException when the first two characters are not
			// digits. Midnight, "00:15", becomes "0:15am".
			int hours = Integer.valueOf(military.substring(0, 2));
			if (hours > 12) {
				hours -= 12;
			}
			else if (hours < 12) {
				isAM = true;
			}
			time = String.valueOf(hours) + military.substring(2, 5);
			if (isAM) {
				time += "am";
			}
		}
		else {
			time = military;
		}
		return time;
	}

	/**
	 * Takes the first character as hours and everything from the third character on as minutes, so
	 * "2:15" gives "2hrs. 15min." and "1:05" gives "1hr. 5min.", because parsing drops the leading
	 * zero. "0:45" gives "0hrs. 45min.". An empty string is returned unchanged.
	 */
	public String formatRunningTime(String raw) {
		String runningTime;
		if (raw.length() > 0) {
			int hours = Integer.valueOf(raw.substring(0, 1));
			int minutes = Integer.valueOf(raw.substring(2));
			if (hours != 1) {
				runningTime = String.valueOf(hours) + "hrs. " + minutes + "min.";
			}
			else {
				runningTime = String.valueOf(hours) + "hr. " + minutes + "min.";
			}
		}
		else {
			runningTime = raw;
		}
		return runningTime;
	}

	/**
	 * Formats today with DateUtils.RAW_MOVIE_DATE_FORMAT and returns the index of the first
	 * screening whose date string matches, ignoring case, or 0 when none does.
	 */
	public int getCurrentDay() {
		Calendar calendar = Calendar.getInstance();
		String date = DateUtils.RAW_MOVIE_DATE_FORMAT.format(calendar.getTime()).toString();
		for (int i=0, days=mTheater.getScreenings().size(); i < days; i++) {
			if (date.equalsIgnoreCase(mTheater.getScreenings().get(i).getDate())) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * The callbacks below act on the tag "get_closest_parking".
	 */
	private void loadClosestParking() {
		ParkingService.getClosestParking(this, mPlaceUUID);
	}

	/**
	 * Expects an object with a "closestParking" array and takes its first element as the parking
	 * UUID, then opens the map with the place and that parking. A missing key or an empty array
	 * throws JSONException, which the caller turns into a toast.
	 */
	private void doClosestParking(String response) throws JSONException {
		JSONObject object = new JSONObject(response);
		JSONArray jsonArray = object.getJSONArray("closestParking");
		String closestParkingUUID = jsonArray.getString(0);

		Intent mapIntent = new Intent(getApplicationContext(), VenueMapActivity.class);
		mapIntent.putExtra("place_uuid", mPlaceUUID);
		mapIntent.putExtra("place_has_promo", true);
		mapIntent.putExtra("place_id", mPlaceId);
		mapIntent.putExtra("closest_parking", closestParkingUUID);
		startActivity(mapIntent);
		mProgressDialog.dismiss();
	}

	@Override
	public void onHttpAsyncTaskComplete(HttpAsyncTask httpRequest) {
		String responseText = httpRequest.getResponseText();
		if (httpRequest.getResponseStatusCode() == HttpURLConnection.HTTP_OK && responseText != null && httpRequest.getTag().equals("services_login")) {
			String sessionId = ServicesHelper.simpleXmlValueFetch(responseText, "SessionID");
			if (sessionId != null && sessionId.length() > 0) {
				LoginService.SERVICES_SESSION_ID = sessionId;
			}
			else {
				Toast.makeText(this, "Could not log into services. Please check your network connection and try again.", Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onHttpAsyncTaskFail(HttpAsyncTask httpRequest, Throwable throwable) {
		String tag = httpRequest.getTag();
		if (tag.equals("get_closest_parking")) {
			mProgressDialog.dismiss();
			Toast.makeText(getApplicationContext(), "Closest parking could not be loaded.  Please check your internet connection.", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onHttpAsyncTaskSuccess(HttpAsyncTask httpRequest, String response) {
		String tag = httpRequest.getTag();
		if (tag.equals("get_closest_parking")) {
			try {
				// A parse error dismisses the dialog and shows a toast; in that case no map is
				// opened.
				doClosestParking(response);
			} catch (JSONException e) {
				e.printStackTrace();
				mProgressDialog.dismiss();
				Toast.makeText(getApplicationContext(), "Closest parking could not be loaded.", Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.venue_detail, menu);

		// home
		MenuItem home = (MenuItem) menu.findItem(R.id.homeMenuItem);
		// Opens the venue overview and finishes this screen.
		home.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				Intent intent = new Intent(getApplicationContext(), VenueOverviewActivity.class);
				startActivity(intent);
				finish();
				return true;
			}
		});

		// share
		MenuItem share = (MenuItem) menu.findItem(R.id.shareMenuItem);
		// Offers a plain-text share message through the system chooser.
		share.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(android.content.Intent.EXTRA_SUBJECT, String.format("I'm using The Club for Android!"));
				String shareBody = "Check it out on Facebook!!: http://www.facebook.com/apps/application.php?id=FACEBOOK_APP_ID&sk=wall&filter=2";
				intent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
				startActivity(Intent.createChooser(intent, "Share with..."));
				return true;
			}
		});

		// preferences 
		MenuItem preferences = (MenuItem) menu.findItem(R.id.preferencesMenuItem);
		preferences.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				Intent intent = new Intent(getApplicationContext(), PreferencePaneActivity.class);
				startActivity(intent);
				return true;
			}
		});

		// favorites
		MenuItem favorite = (MenuItem) menu.findItem(R.id.favoritessMenuItem);
		// The title is set from the current favorite state before the listener is attached.
		favorite = handleFavoriteIconInMenu(favorite);
		favorite.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				String placeName = PIDataUtils.getPlaceName(mVenue, mPlaceUUID);
				// The toast and the new title follow the state before the toggle, so a place that
				// was a favorite reports "removed" and offers "Add Favorite"; toggleFavorites then
				// flips it, and onPause saves the map.
				if (FavoriteHelper.isFavorite(mFavorites, mPlaceUUID)) {
					Toast.makeText(
							getApplicationContext(), 
							placeName + " removed from Favorites", 
							Toast.LENGTH_SHORT)
							.show();
					item.setTitle("Add Favorite");
				}
				else {
					Toast.makeText(
							getApplicationContext(), 
							placeName + " added to Favorites", 
							Toast.LENGTH_SHORT)
							.show();
					item.setTitle("Remove Favorite");
				}
				FavoriteHelper.toggleFavorites(mFavorites, mPlaceUUID, placeName, mVenue.getVenueId(), getApplicationContext());
				return true;
			}
		});
		return true;
	}

	/**
	 * Shows the action a tap would take: "Remove Favorite" for a current favorite, otherwise "Add
	 * Favorite".
	 */
	private MenuItem handleFavoriteIconInMenu(MenuItem favorite) {
		if (FavoriteHelper.isFavorite(mFavorites, mPlaceUUID)) {
			favorite.setTitle("Remove Favorite");
		}
		else {
			favorite.setTitle("Add Favorite");
		}
		return favorite;
	}	
}
