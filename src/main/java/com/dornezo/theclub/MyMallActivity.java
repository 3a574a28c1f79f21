/*
 * Builds a venue detail screen on a map-capable activity: the venue comes from TheClubApplication,
 * while the Facebook handle, alerts and gallery images come from the launching intent's bundle.
 * Opening hours flow from the venue's operation-minutes cursor through initWeeklyHours and
 * getDayViewData to the rows that createTimeView inflates. When a Facebook handle is given,
 * onCreate starts a FacebookService request with this activity as delegate. A successful token
 * response then triggers the feed request, whose body setFacebookData parses before
 * setFacebookLayout fills the Facebook box, either directly or after loadFacebookPicture. The
 * progress dialog shown in onCreate is dismissed by whichever step ends that chain.
 */
package com.dornezo.theclub;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dornezo.theclub.services.FacebookService;
import com.dornezo.theclub.util.HttpAsyncTask;
import com.dornezo.theclub.util.HttpAsyncTaskDelegate;
import com.dornezo.theclub.util.ImageDownloader;
import com.dornezo.theclub.util.ImageUtils;
import com.dornezo.theclub.widget.StandardActivity;
import com.google.android.maps.MapActivity;
import com.torreria.android.api.PIMapVenue;
import com.torreria.android.api.dao.PIMapOperationMinutesDataCursor;
import com.torreria.android.api.dao.PIMapVenueDataCursor;
import com.torreria.android.api.dao.PIMapVenueSummaryDataCursor;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyMallActivity extends MapActivity implements HttpAsyncTaskDelegate {
	
	/**
	 * Holds the seven Day entries in Monday-to-Sunday order as added by initWeeklyHours;
	 * createTimeView relies on that order when it reads indexes 0 and 6.
	 */
	public class WeeklyHours {
		// Inner Class Variables
		ArrayList<Day> days;
		
		// Class Methods
		public WeeklyHours() {
			// Initialize Arrays
			days = new ArrayList<Day>();
		}
		
	}
	
	/**
	 * One day's hours, stored as minutes since midnight in the form formatTime reads, plus a
	 * three-letter day label.
	 */
	public class Day {
		// Class Variables
		int open;
		int close;
		String day;
		
		// Class Methods
		public Day(int open, int close) {
			this.open = open;
			this.close = close;
			day = "";
		}
		
		public Day(int open, int close, String day) {
			this.open = open;
			this.close = close;
			this.day = day;
		}
		
	}
	
	// Facebook Data Structure
	public class FacebookData {
		
		String id;
		String from;
		String message;
		String picture;
		/**
		 * Set only when loadFacebookPicture's download returns a bitmap; while it is null,
		 * setFacebookLayout hides the image view.
		 */
		Bitmap pictureBitmap;
		String link;
		String linkName;
		String commentLink;
		String type;
		String created_time;
		/**
		 * Both counts stay 0 when the post has no likes or comments object, and become -1 when
		 * that object has no count; setFacebookLayout hides the comment text only at -1.
		 */
		int likeCount;
		int commentCount;
		
	}
	
	// Class Fields
	private final String WEBMAP_URL = "http://maps.googleapis.com/maps/api/staticmap?center=%s,%s&zoom=%s&size=%sx%s&maptype=roadmap&markers=color:blue|%s,%s&sensor=false";
	/**
	 * These fill the zoom and size slots of WEBMAP_URL; setupWebMapView passes latitude and
	 * longitude twice, once for the map center and once for the marker.
	 */
	private final String WEBMAP_ZOOM = "9";
	private final String WEBMAP_WIDTH = "140";
	private final String WEBMAP_HEIGHT = "160";

	// Class Fields
	private ProgressDialog mProgressDialog;
	/**
	 * Replaced on each setFacebookData call; loadFacebookPicture and setFacebookLayout read it, so
	 * they must run only after parsing has filled it.
	 */
	private FacebookData mFacebookData;
	private String mFacebookURL;
	private boolean mDetachedFromWindow;
	
	private PIMapVenue mVenue;
	private WebView mWebMap;

	/**
	 * Decoded gallery bitmaps, filled in onCreate before ImageAdapter is attached; the adapter's
	 * count and items come straight from this list.
	 */
	ArrayList<Bitmap> mPhotos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Current Venue
		mVenue = TheClubApplication.getCurrentVenue();
		
		// Set local variables
		PIMapVenueSummaryDataCursor venueSummary;
		// This summary cursor is used only for the phone number and is closed right after that is
		// read.
		venueSummary = TheClubApplication.getPIMapReference().getVenueForUUID(mVenue.getVenueUUID());
		
		// intentBundle must be present. It is dereferenced below without a null check.
		StandardActivity.setContentView(this, R.layout.my_mall, mVenue.getVenueName());
		
		Intent intent = getIntent();
		Bundle intentBundle = intent.getBundleExtra("mall_info_bundle");
		mFacebookURL = intentBundle.getString("mall_info_facebook");
		intentBundle.getString("mall_info_twitter");
		ArrayList<String> mallAlerts = intentBundle.getStringArrayList("mall_info_alerts");

		
		// Get all of the images for the gallery
		mPhotos = new ArrayList<Bitmap>();
		// Each image travels as its own byte-array extra whose key ends in its index, from 0 to
		// size minus 1; when the count is absent, getInt yields 0 and the loop reads nothing.
		Integer size = intentBundle.getInt("mall_info_images_size");
		if(size != null){
			for(int i = 0 ;i < size; i++){
				byte[] bitmapArray = intentBundle.getByteArray("mall_info_images"+String.valueOf(i));
				// Missing entries are skipped, so mPhotos can end up shorter than size.
				if(bitmapArray != null){
					Bitmap b = ImageUtils.byteArrayToBitmap(bitmapArray);
					mPhotos.add(b);
				}
			}
		}
		
		setupWebMapView();
		
		WeeklyHours weeklyHours = initWeeklyHours();
		ArrayList<Day> days = getDayViewData(weeklyHours);
		
		LinearLayout timesBox = (LinearLayout) findViewById(R.id.mall_time_box);
		
		// Rows are numbered from 1 because createTimeView treats row 1 as the merged range
		// starting the week and every later row as a single day.
		for(int i=0; i < days.size(); i++) {
			LinearLayout timeView = createTimeView(weeklyHours, days, i + 1);
			timesBox.addView(timeView);
		}
		
		final String phoneNumber = venueSummary.getPhoneNumber();
		venueSummary.close();
		TextView phoneNumberViev = (TextView) findViewById(R.id.phone);
		phoneNumberViev.setText(phoneNumber);
		phoneNumberViev.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Create a call intent
				Intent callMall = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
				// Fire off the intent
				startActivity(callMall);
			}
			
		});


		LinearLayout mallNewsLayout = (LinearLayout) findViewById(R.id.mallnews_box);
		if(mallAlerts != null && mallAlerts.size() > 0){
			mallNewsLayout.setVisibility(View.VISIBLE);
			for(int i = 0; i < mallAlerts.size() ; i++){
				LinearLayout mallNewsAlert = (LinearLayout) View.inflate(getApplicationContext(), R.layout.mall_news, null);
				// The title is looked up in the activity's layout rather than in the inflated
				// alert, so each pass sets the same header text.
				TextView title = (TextView) findViewById(R.id.mall_news_title);
				title.setText(mVenue.getVenueName() + " News");
				TextView message = (TextView) mallNewsAlert.findViewById(R.id.mall_news_content);
				message.setText(mallAlerts.get(i));
				mallNewsLayout.addView(mallNewsAlert);
			}
		} else{
			mallNewsLayout.setVisibility(View.GONE);
		}
		
		RelativeLayout facebookLayout = (RelativeLayout) findViewById(R.id.facebook_box);
		// A null or empty handle hides the Facebook box; otherwise the request is started and the
		// dialog is shown, to be dismissed later by the HTTP callbacks or setFacebookLayout.
		if(mFacebookURL != null && !mFacebookURL.equalsIgnoreCase("")){
			FacebookService.getAccessToken(getApplicationContext(), this);
			mProgressDialog = ProgressDialog.show(MyMallActivity.this, "", "Loading Facebook data...");
		} else {
			facebookLayout.setVisibility(View.GONE);
		}
		// The listener is attached even when the box is hidden; it opens the page formed by
		// appending mFacebookURL to the Facebook base address.
		facebookLayout.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				String url = String.format("%s%s", "http://www.facebook.com/", mFacebookURL);
				Uri uri = Uri.parse(url);
				startActivity(new Intent(Intent.ACTION_VIEW, uri));						
			}
		});
		TextView t = (TextView) facebookLayout.findViewById(R.id.facebook_header);
		// Moves the header above its siblings in the RelativeLayout so the post contents do not
		// cover it.
		t.bringToFront();

		if(mPhotos.size() > 0){
			Gallery image = (Gallery) findViewById(R.id.gallery);

			image.setAdapter(new ImageAdapter(this));
			// Starts the gallery on the middle photo; with 5 photos, index 2 is selected.
			image.setSelection(mPhotos.size()/2);
		}
		
		LinearLayout giftCardlayout = (LinearLayout) findViewById(R.id.giftcard_box);
		giftCardlayout.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Opens an external gift card page in the browser.
				Uri uri = Uri.parse("https://www279.americanexpress.com/gpmobile/initial.do");
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
				
			}
		});

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Dismiss the progress dialog to avoid window leaks.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		// Any exception from the superclass handling is caught and ignored, so the activity keeps
		// running with its current views.
		try {
			super.onConfigurationChanged(newConfig);
		} catch (Exception e){
			
		}
	}

	@Override
	public void onDetachedFromWindow() {
		// Dismiss the progress dialog to avoid window leaks.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	private void setupWebMapView() {
		
		// Setup mapping information
		final String latitude = String.valueOf(mVenue.getLocation().getLatitude());
		final String longitude = String.valueOf(mVenue.getLocation().getLongitude());
		// With latitude 40.1 and longitude -75.2, the query gets center=40.1,-75.2, zoom=9,
		// size=140x160 and a blue marker at the same point.
		String centerUrl = String.format(WEBMAP_URL, latitude, longitude, WEBMAP_ZOOM, WEBMAP_WIDTH, WEBMAP_HEIGHT, latitude, longitude);
		
		// Set local variables
		mWebMap = (WebView) findViewById(R.id.webMap);
		mWebMap.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps page loads inside this WebView instead of handing them to a
		// browser.
		mWebMap.setWebViewClient(new WebViewClient());
		mWebMap.loadUrl(centerUrl);
		mWebMap.setOnTouchListener(new View.OnTouchListener() {

			// The ACTION_DOWN that starts a touch starts the external map intent. Returning false
			// leaves the event to the WebView.
			public boolean onTouch(View v, MotionEvent event) {
				
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					String urlString = "http://maps.google.com/maps?q=" + latitude + "," + longitude;
					Uri urlUri = Uri.parse(urlString);
					Intent mapCall = new Intent(Intent.ACTION_VIEW, urlUri);
					startActivity(mapCall);
				}
				return false;
			}
			
		});
		
	}
	
	/**
	 * MapActivity requires this; false reports that no route is shown.
	 */
	@Override
    protected boolean isRouteDisplayed() {
        return false;
    }
	
	/**
	 * Inflates the shared menu and gives each of its three items its own click handler; returning
	 * true lets the menu be shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.global, menu);
	    
	    MenuItem homeMenu = menu.findItem(R.id.homeMenuItem);
	    homeMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){

            public boolean onMenuItemClick(MenuItem item) {
            	
                 Intent myIntent = new Intent(getApplicationContext(), VenueOverviewActivity.class);
                 startActivity(myIntent);
                 
                 // Finishing here keeps the back button from returning to this screen after going
                 // home.
                 finish();
                                
                 return true;
             }

		});
	    
	    MenuItem shareMenu = menu.findItem(R.id.shareMenuItem);
	    shareMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
            public boolean onMenuItemClick(MenuItem item) {
                 
                Intent intent = new Intent(Intent.ACTION_SEND);
	            intent.setType("text/plain");
	            intent.putExtra(Intent.EXTRA_SUBJECT, String.format("I'm using The Club for Android!"));
	            intent.putExtra(Intent.EXTRA_TEXT, "Check it out on Facebook!!: http://www.facebook.com/apps/application.php?id=YOUR_FACEBOOK_APP_ID&sk=wall&filter=2");
	            // The chooser makes the user pick the app that sends the share text each time.
	            startActivity(Intent.createChooser(intent, "Share with..."));
	            
                return true;
            }

		});
	    
	    MenuItem preferencesMenu = menu.findItem(R.id.preferencesMenuItem);
	    preferencesMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){

            public boolean onMenuItemClick(MenuItem item) {
            	 
                Intent intent = new Intent(getApplicationContext(), PreferencePaneActivity.class);
                startActivity(intent);
                
                return true;
            }

		});
	    
	    return true;
		
	}

	/**
	 * Builds one hours row, where day is the 1-based row index into the changes list. For example,
	 * with Monday to Saturday at 600 to 1260 and Sunday at 720 to 1080, days holds MON and SUN:
	 * row 1 reads "MON - SAT" with "10:00 AM - 9:00 PM", and row 2 reads "SUN" with "12:00 PM -
	 * 6:00 PM". Row 1 always takes its hours from Monday's entry in weeklyHours, and with only one
	 * change it spans MON to SUN.
	 */
	private LinearLayout createTimeView(WeeklyHours weeklyHours, ArrayList<Day> days, int day) {
		LinearLayout timeView = (LinearLayout) View.inflate(getApplicationContext(), R.layout.mall_time, null);

		TextView displayDays = (TextView) timeView.findViewById(R.id.days);
		TextView displayHours = (TextView) timeView.findViewById(R.id.hours);

		if(day == 1){
			if(days.size() == 1){
				displayDays.setText(weeklyHours.days.get(0).day + " - " + weeklyHours.days.get(6).day);
				displayHours.setText(formatTime(weeklyHours.days.get(0).open) + " - " + formatTime(weeklyHours.days.get(0).close));
			} else if(days.size() >= 2) {
				displayDays.setText(days.get(0).day + " - " + getPreviousDay(days.get(1).day));
				displayHours.setText(formatTime(weeklyHours.days.get(0).open) + " - " + formatTime(weeklyHours.days.get(0).close));
			}
		} else if(day >=2) {
			displayDays.setText(days.get(day-1).day);
			displayHours.setText(formatTime(days.get(day-1).open) + " - " + formatTime(days.get(day-1).close));
			// Rows after the first get a 5-pixel top margin; the first row keeps its inflated
			// layout parameters.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 5, 0, 0);
			timeView.setLayoutParams(params);
		}
		return timeView;
	}

	/**
	 * Maps a three-letter label to the day before it, wrapping MON to SUN; any other text gives an
	 * empty string.
	 */
	private String getPreviousDay(String day) {
		return day.equals("MON") ? "SUN" : day.equals("TUE") ? "MON" : day
				.equals("WED") ? "TUE" : day.equals("THU") ? "WED" : day
				.equals("FRI") ? "THU" : day.equals("SAT") ? "FRI" : day
				.equals("SUN") ? "SAT" : "";
	}

	/**
	 * Keeps only the days whose open or close time differs from the day before, so each entry
	 * marks where the hours change. The comparison starts from 0 and 0, so Monday is kept unless
	 * both its times are 0. Equal hours that are not adjacent still give separate entries: MON
	 * 600-1200, TUE 540-1200 and WED 600-1200 give three entries.
	 */
	private ArrayList<Day> getDayViewData(WeeklyHours weeklyHours) {
		int beforeOpen = 0;
		int beforeClose = 0;

		ArrayList<Day> returnList = new ArrayList<Day>();
		for (int day = 0; day < weeklyHours.days.size(); day++) {
			int open = weeklyHours.days.get(day).open;
			int close = weeklyHours.days.get(day).close;
			String dayOfWeek = weeklyHours.days.get(day).day;
			if (open != beforeOpen || close != beforeClose) {
				returnList.add(new Day(open, close, dayOfWeek));
			}
			beforeOpen = open;
			beforeClose = close;
		}
		return returnList;
	}

	/**
	 * Reads the seven open and close minutes from the venue's operation-minutes record in
	 * Monday-to-Sunday order, the order that createTimeView's indexes and getPreviousDay's labels
	 * depend on.
	 */
	private WeeklyHours initWeeklyHours() {
		
		WeeklyHours weeklyHours = new WeeklyHours();
		
		PIMapVenueDataCursor venueCursor = mVenue.getVenue();
		// The operation-minutes cursor is found through the id stored on the venue cursor, so the
		// venue cursor has to stay open until this lookup is done.
		PIMapOperationMinutesDataCursor operation = mVenue
				.getOperationMinutes(venueCursor.getOperationMinutesId());

		int open = operation.getMondayOpenMinute();
		int close = operation.getMondayCloseMinute();
		String day = "MON";
		weeklyHours.days.add(new Day(open, close, day));

		open = operation.getTuesdayOpenMinute();
		close = operation.getTuesdayCloseMinute();
		day = "TUE";
		weeklyHours.days.add(new Day(open, close, day));

		open = operation.getWednesdayOpenMinute();
		close = operation.getWednesdayCloseMinute();
		day = "WED";
		weeklyHours.days.add(new Day(open, close, day));

		open = operation.getThursdayOpenMinute();
		close = operation.getThursdayCloseMinute();
		day = "THU";
		weeklyHours.days.add(new Day(open, close, day));

		open = operation.getFridayOpenMinute();
		close = operation.getFridayCloseMinute();
		day = "FRI";
		weeklyHours.days.add(new Day(open, close, day));

		open = operation.getSaturdayOpenMinute();
		close = operation.getSaturdayCloseMinute();
		day = "SAT";
		weeklyHours.days.add(new Day(open, close, day));

		open = operation.getSundayOpenMinute();
		close = operation.getSundayCloseMinute();
		day = "SUN";
		weeklyHours.days.add(new Day(open, close, day));

		// Both cursors are closed only after all seven days are copied into plain Day objects.
		venueCursor.close();
		operation.close();
		
		return weeklyHours;
	}

	/**
	 * Minutes since midnight to 12-hour text. For example, 570 gives "9:30 AM" and 1290 gives
	 * "9:30 PM". Hours from 12 to 23 are labelled PM, and midnight (0 or 1440) is "12:00 AM".
	 */
	private String formatTime(int timeMinues) {
		int hour = timeMinues / 60;
		int minutes = timeMinues % 60;
		String minString = String.valueOf(minutes);
		// Minutes are always written as two digits.
		if(minutes < 10){
			minString = "0" + minString;
		}
		String times = "";
		if(hour >= 12 && hour < 24){
			// Hour 12 keeps its value, so 750 gives "12:30 PM".
			hour = hour > 12 ? hour - 12 : hour;
			times = String.valueOf(hour) + ":" + minString + " PM";
		} else{
			hour = (hour == 0 || hour == 24) ? 12 : hour;
			times = String.valueOf(hour) + ":" + minString + " AM";
		}
		return times;
	}
	
	/**
	 * Produces "N units ago" text by subtracting each field of the timestamp from the current GMT
	 * time, field by field. It returns the largest unit whose difference is positive; when the
	 * next smaller field is negative, it borrows one from the larger unit instead. For example, a
	 * post at 11:50 read at 12:20 gives hour 1 and minute -30, so it shows 30 minutes ago. A post
	 * in the same minute gives an empty string.
	 */
	private String convertFacebookTime(String time){
		// Expects yyyy-MM-ddTHH:mm... (GMT)
		int year 	= Integer.valueOf(time.substring(0, 4));
		int month	= Integer.valueOf(time.substring(5, 7));
		int day		= Integer.valueOf(time.substring(8, 10));
		int hour	= Integer.valueOf(time.substring(11, 13));
		int min		= Integer.valueOf(time.substring(14, 16));
		
		Calendar currentCal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		currentCal.getTime();
		int currentYear			= currentCal.get(Calendar.YEAR);
		int currentMonth		= currentCal.get(Calendar.MONTH) + 1;
		int currentDay			= currentCal.get(Calendar.DAY_OF_MONTH);
		int currentHour			= currentCal.get(Calendar.HOUR_OF_DAY);
		int currentMin			= currentCal.get(Calendar.MINUTE);
		
		year = currentYear - year;
		month = currentMonth - month;
		day = currentDay - day;
		hour = currentHour - hour;
		min = currentMin - min;  
		// Year branch: a post in November read in March of the next year gives year 1 and month
		// -8, so month plus 12 yields "4 months ago".
		if(year > 0){
			if(month > 0){
				if(year > 1){
					return year + " years ago";
				} else {
					return year + " year ago";
				}
			} else {
				if(year > 1){
					return (year - 1) > 1 ? (year - 1) + " years ago" : (year - 1) + " year ago";
				}
				if(month+12 > 1){
					return (month + 12) + " months ago";
				} else {
					return (month + 12) + " month ago";
				}
			}
		} else if(month == 1 && day < 0){
			if(day == -1){
				return (day + 30) + " day ago";
			} else {
				return (day + 30) + " days ago";
			}
		} else if(month > 0){
			if(month > 1){
				return month + " months ago";
			} else {
				return month + " month ago";
			}
		} else if(day > 0){
			// A post on day 4 at 22:00 read on day 5 at 02:00 gives day 1 and hour -20, so hour
			// plus 24 yields "4 hours ago".
			if(hour > 0){
				if(day > 1){
					return day + " days ago";
				} else {
					return day + " day ago";
				}
			} else {
				if(day > 1){
					return (day - 1) > 1 ? (day - 1) + " days ago" : (day - 1) + " day ago";
				}
				if(hour+24 > 1){
					return (hour + 24) + " hours ago";
				} else {
					return (hour + 24) + " hour ago";
				}
			}
		} else if(hour > 0){
			if(min > 0){
				if(hour > 1){
					return hour + " hours ago";
				} else {
					return hour + " hour ago";
				}
			} else {
				// A post at 10:50 read at 12:20 gives hour 2 and minute -30; one hour is taken
				// back for the borrowed minutes, giving "1 hour ago".
				if(hour > 1){
					return (hour - 1) > 1 ? (hour - 1) + " hours ago" : (hour - 1) + " hour ago";
				}
				if(min + 60 > 1){
					return (min + 60) + " minutes ago";
				} else {
					return (min + 60) + " minute ago";
				}
			}
		} else {
			if(min > 0){
				if(min > 1){
					return min + " minutes ago";
				} else {
					return min + " minute ago";
				}
			}
		}
		return "";
		
	}

	/**
	 * Shows each Facebook view only when its value is present, then dismisses the progress dialog.
	 * Both the no-picture path and the download callbacks end here, so the dialog closes once the
	 * post is shown. The dialog is created in onCreate whenever the request chain starts.
	 */
	private void setFacebookLayout() {
		// Display Facebook contents
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.facebook_contents);
		layout.setVisibility(View.VISIBLE);
		
		// Setup title
		TextView facebookVenueText = (TextView) findViewById(R.id.facebook_venue);
		facebookVenueText.setText(mVenue.getVenueName());
		facebookVenueText.setVisibility(View.VISIBLE);
		
		// Setup title
		TextView facebookTitle = (TextView) findViewById(R.id.facebook_title);
		if(mFacebookData.message != null){
			facebookTitle.setText(mFacebookData.message);
			facebookTitle.setVisibility(View.VISIBLE);
		} else {
			facebookTitle.setVisibility(View.GONE);
		}
		
		// Setup image
		ImageView facebookImage = (ImageView) findViewById(R.id.facebook_image);
		if(mFacebookData.pictureBitmap != null){
			facebookImage.setVisibility(View.VISIBLE);
			facebookImage.setImageBitmap(mFacebookData.pictureBitmap);
		} else {
			facebookImage.setVisibility(View.GONE);
		}
		
		// Setup link title
		TextView facebookLinkTitle = (TextView) findViewById(R.id.facebook_linktitle);
		if(mFacebookData.linkName != null){
			facebookLinkTitle.setText(mFacebookData.linkName);
			facebookLinkTitle.setVisibility(View.VISIBLE);
		} else {
			facebookLinkTitle.setVisibility(View.GONE);
		}
		
		// Setup post by
		TextView facebookPostBy = (TextView) findViewById(R.id.facebook_postby);
		if(mFacebookData.from != null){
			facebookPostBy.setText("By: " + mFacebookData.from);
			facebookPostBy.setVisibility(View.VISIBLE);
		} else {
			facebookPostBy.setVisibility(View.GONE);
		}
		
		// Setup time posted
		TextView facebookTimeText = (TextView) findViewById(R.id.facebook_timeposted);
		if(mFacebookData.created_time != null){
			String time = convertFacebookTime(mFacebookData.created_time);
			facebookTimeText.setText(time);
			facebookTimeText.setVisibility(View.VISIBLE);
		} else {
			facebookTimeText.setVisibility(View.GONE);
		}
		
		// Setup number of comments
		TextView comment = (TextView) findViewById(R.id.facebook_comment);
		// A count of 0, kept when the post has no comments object, still shows "0 Comments"; only
		// 1 takes the singular.
		if(mFacebookData.commentCount != -1){
			String com = String.valueOf(mFacebookData.commentCount);
			String commentPlural = mFacebookData.commentCount == 1 ? " Comment" : " Comments";
			comment.setText(com + commentPlural);
			comment.setVisibility(View.VISIBLE);
		} else {
			comment.setVisibility(View.GONE);
		}
		
		// Dismiss progress dialog
		mProgressDialog.dismiss();
	}
	
	/**
	 * Downloads the post picture; both the failure and the completion callback call
	 * setFacebookLayout, so the post is shown with or without its image.
	 */
	private void loadFacebookPicture() {
		
		if(mFacebookData.picture != null){
			
			ImageDownloader imageDownloader = new ImageDownloader();
			imageDownloader.download(mFacebookData.picture, new ImageDownloader.BitmapDownloaderDelegate() {

				public void downloadFailed(Exception ex) {
					
					setFacebookLayout();
					
				}

				public void downloadComplete(Bitmap bitmap) {
					
					if(bitmap != null) {
						mFacebookData.pictureBitmap = bitmap;
					} 
					
					setFacebookLayout();
					
				}
		    	
		    });
			
		}
		
	}
	
	/**
	 * Parses the first entry of the response's data array into a fresh mFacebookData. Absent or
	 * null fields stay null, and the count fields follow the rules on FacebookData.
	 */
	private void setFacebookData(String responseString) {
		
		mFacebookData = new FacebookData();
		FacebookData initialFacebookData = new FacebookData();

		try {
			
			JSONObject json = new JSONObject(responseString);
			JSONArray jArray = (json.isNull("data")) ? null : json.getJSONArray("data");
			JSONObject facebookObj = (jArray == null || jArray.isNull(0)) ? null : jArray.getJSONObject(0);
			if(facebookObj == null){
				// An empty feed is routed to the same catch as malformed JSON, which dismisses the
				// dialog and shows a toast.
				throw new JSONException("No feed entry");
			}
			JSONObject from = (facebookObj.isNull("from")) ? null : facebookObj.getJSONObject("from");
						
			mFacebookData.from = (from == null || from.isNull("name")) ? null : from.getString("name");
			initialFacebookData.from = mFacebookData.from;
			
			mFacebookData.message = (facebookObj.isNull("message")) ? null : facebookObj.getString("message");
			initialFacebookData.message = mFacebookData.message;
			// When there is no message, the text falls back to story, then description, then
			// caption; the first one present is used.
			if(mFacebookData.message == null){
				mFacebookData.message = (facebookObj.isNull("story")) ? null : facebookObj.getString("story");
				if(mFacebookData.message == null){
					mFacebookData.message = (facebookObj.isNull("description")) ? null : facebookObj.getString("description");
					if(mFacebookData.message == null){
						mFacebookData.message = (facebookObj.isNull("caption")) ? null : facebookObj.getString("caption");
					}
				}
			}
			
			mFacebookData.picture = (facebookObj.isNull("picture")) ? null : facebookObj.getString("picture");
			initialFacebookData.picture = mFacebookData.picture;
			
			mFacebookData.link = (facebookObj.isNull("link")) ? null : facebookObj.getString("link");
			initialFacebookData.link = mFacebookData.link;
			
			mFacebookData.linkName = (facebookObj.isNull("name")) ? null : facebookObj.getString("name");
			initialFacebookData.linkName = mFacebookData.linkName;
			
			JSONArray actions = (facebookObj.isNull("actions")) ? null : facebookObj.getJSONArray("actions");
			if(actions != null){
				JSONObject firstAction = (actions.isNull(0)) ? null : actions.getJSONObject(0);
				mFacebookData.commentLink = (firstAction.isNull("link")) ? null : firstAction.getString("link");
				initialFacebookData.commentLink = mFacebookData.commentLink;
			}
			
			mFacebookData.type = (facebookObj.isNull("type")) ? null : facebookObj.getString("type");
			initialFacebookData.type = mFacebookData.type;
			
			mFacebookData.created_time = (facebookObj.isNull("created_time")) ? null : facebookObj.getString("created_time");
			initialFacebookData.created_time = mFacebookData.created_time;
			
			JSONObject likes = (facebookObj.isNull("likes")) ? null : facebookObj.getJSONObject("likes");
			if(likes != null){
				mFacebookData.likeCount = (likes.isNull("count")) ? -1 : likes.getInt("count");
				initialFacebookData.likeCount = mFacebookData.likeCount;
			}
			
			JSONObject comments = (facebookObj.isNull("comments")) ? null : facebookObj.getJSONObject("comments");
			if(comments != null){
				mFacebookData.commentCount = (comments.isNull("count")) ? -1 : comments.getInt("count");
				initialFacebookData.commentCount = mFacebookData.commentCount;
			}
			
			// Without a picture URL the layout is filled at once; otherwise it is filled from the
			// download callbacks.
			if(mFacebookData.picture == null){
				setFacebookLayout();
			} else {
				loadFacebookPicture();
			}
			
		} catch (JSONException e) {
			mProgressDialog.dismiss();
			Toast.makeText(getApplicationContext(), "There was a problem loading Facebook data please check your internet connection.", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
		
	}

	/**
	 * Acts only on a non-200 status or a null body. For either Facebook tag it shows a toast and
	 * dismisses the dialog; other tags and good responses do nothing here, and successful bodies
	 * are handled in onHttpAsyncTaskSuccess.
	 */
	public void onHttpAsyncTaskComplete(HttpAsyncTask httpRequest) {
		String response = httpRequest.getResponseText();
		if(httpRequest.getResponseStatusCode() != HttpURLConnection.HTTP_OK || response == null) {
		
			/*
			 * Handle an error
			 */
			if(httpRequest.getTag().equals("get_facebook_feed")) {
				
				Toast.makeText(this, "Could not load Facebook Info. Please check your network connection and try again.", Toast.LENGTH_LONG).show();
				
				mProgressDialog.dismiss();
				
				return;
				
			}
			
			if(httpRequest.getTag().equals("get_facebook_access_token")) {
				
				Toast.makeText(this, "Could not load Facebook Info. Please check your network connection and try again.", Toast.LENGTH_LONG).show();
				
				mProgressDialog.dismiss();
				
				return;
				
			}

		}
		
	}

	/**
	 * Only a failure of the feed request is handled here; a failure tagged as the token request
	 * gets no toast or dismissal in this method.
	 */
	public void onHttpAsyncTaskFail(HttpAsyncTask httpRequest, Throwable error) {
		
		if(httpRequest.getTag().equals("get_facebook_feed")) {
			
			Toast.makeText(this, "Could not load Facebook Info. Please check your network connection and try again.", Toast.LENGTH_LONG).show();
			
			mProgressDialog.dismiss();
			
		}
		
	}

	/**
	 * The token response is passed on to start the feed request, and the feed response is parsed;
	 * any other tag is ignored.
	 */
	public void onHttpAsyncTaskSuccess(HttpAsyncTask httpRequest, String response) {

		if(httpRequest.getTag().equals("get_facebook_feed")) {
			setFacebookData(response);
		}
		
		if(httpRequest.getTag().equals("get_facebook_access_token")) {
			
			String accessToken = response;
			
			// Line breaks are removed because the response body is used directly as the token in
			// the feed request.
			if(accessToken.contains("\n"))
				accessToken = accessToken.replace("\n", "");
	
			FacebookService.loadFeedData(getApplicationContext(), this, mFacebookURL, accessToken);
						
		}
		
	}
	
	/**
	 * Feeds mPhotos to the Gallery; each getView call builds a new wrap-content ImageView rather
	 * than reusing convertView, and both item and id are just the position.
	 */
	public class ImageAdapter extends BaseAdapter{
	    int mGalleryItemBackground;
	    private Context mContext;

	    public ImageAdapter(Context c) {
	        mContext = c;
	    }

	    public int getCount() {
	        return mPhotos.size();
	    }

	    public Object getItem(int position) {
	        return position;
	    }

	    public long getItemId(int position) {
	        return position;
	    }

	    public View getView(int position, View convertView, ViewGroup parent) {
	        ImageView i = new ImageView(mContext);

	        i.setImageBitmap(mPhotos.get(position));
	        i.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

	        return i;
	    }
	}
	
}
