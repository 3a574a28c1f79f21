/*
 * Shows the home screen for the current venue: buttons open sales, events, food, map, directory,
 * mall info and a daily game, and small indicators mark new content. Each resume re-reads the game
 * config, syncs push options and favorites, and asks DealsService for deals. The result receiver
 * then starts two content-provider queries, and QueryHandler compares their row counts with stored
 * counts to show indicators and enable the sales and events buttons. Mall info comes back through
 * onHttpAsyncTaskSuccess, which builds a bundle, downloads thumbnails and starts MyMallActivity
 * once every download has reported. The game button runs playGame on a worker thread, which
 * pre-caches images and picks the game screen from the stored game type.
 */
package com.dornezo.theclub;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.AsyncQueryHandler;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dornezo.theclub.services.FavoritesService;
import com.dornezo.theclub.services.ImageCacheService;
import com.dornezo.theclub.services.LoginService;
import com.dornezo.theclub.services.MallInfoService;
import com.dornezo.theclub.services.PushOptionsService;
import com.dornezo.theclub.services.ServicesHelper;
import com.dornezo.theclub.touchstream.PI;
import com.dornezo.theclub.touchstream.PIProvider;
import com.dornezo.theclub.util.DealHelper;
import com.dornezo.theclub.util.DetachableResultReceiver;
import com.dornezo.theclub.util.FavoriteHelper;
import com.dornezo.theclub.util.GameConfigHelper;
import com.dornezo.theclub.util.HttpAsyncTask;
import com.dornezo.theclub.util.HttpAsyncTaskDelegate;
import com.dornezo.theclub.util.ImageDownloader;
import com.dornezo.theclub.util.ImageUtils;
import com.dornezo.theclub.util.PushMessageHelper;
import com.dornezo.theclub.util.PushOptionsHelper;
import com.dornezo.theclub.widget.StandardActivity;
import com.torreria.android.api.PIMapVenue;
import com.torreria.android.piwebservices.service.DealsService;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VenueOverviewActivity extends Activity implements HttpAsyncTaskDelegate {
	
	private static final String TAG = "TheClub";
	
	/**
	 * Ids for the two managed progress dialogs, used with showDialog, onCreateDialog and
	 * dismissDialog.
	 */
	private static final int DIALOG_KEY_GAME = 1;
	private static final int DIALOG_KEY_INITIALIZING = 2;
	
	/**
	 * Intent extra holding the game config JSON; when present, initializeGame stores it so later
	 * launches without the extra reuse it.
	 */
	public static final String EXTRA_PLAY_A_DAY_CONFIGURATION = "EXTRA_PLAY_A_DAY_CONFIGURATION";
	

	private PIMapVenue mVenue;
	private ImageButton _salesButton, _eventsButton, _playADayButton;
	/**
	 * Set after the first launch attempt with no usable intent, so playGame retries initializeGame
	 * only once before falling back to the doors game.
	 */
	private boolean mGameInitRetried;
	/**
	 * Created by the info button and closed by the mall-info callbacks and onDetachedFromWindow.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Remember which of the two list screens was opened last, so QueryHandler can keep that
	 * indicator hidden when the count has not changed.
	 */
	private boolean mEventsClicked, mSalesClicked;
	
	private DetachableResultReceiver mDealLoadReceiver;
	private QueryHandler mQueryHandler;
	
	/**
	 * Stored deal counts for this venue: index 0 is sales, index 1 is events, read and written
	 * through DealHelper.
	 */
	private ArrayList<Integer> mDealCount;
	private ImageView mNewSaleIndicator, mNewEventIndicator, mNewMallInfoIndicator;
	/**
	 * Per-venue flags from push messages: index 0 means new mall info, index 1 means new mall
	 * events.
	 */
	private ArrayList<Boolean> mNewMallNewsMallEvents;
	private ArrayList<Boolean> mPushOptions;
	/**
	 * Intent and bundle for MyMallActivity, built by loadMallInfoBundle and completed by the
	 * thumbnail download callbacks.
	 */
	private Intent mMallInfoIntent;
	private Bundle mMallInfoBundle;
	
	private String mBackgroundImageUrl, mIntroImageUrl, mSorryImageUrl, mWinnerImageUrl, mRulesText;
	/**
	 * Selects the game activity in playGame; stays 0 until a config is parsed, which launches
	 * nothing.
	 */
	private int mPADGameType;
	private ArrayList<String> mGoodImageURLs, mBadImageURLs;
	private Bundle mPADBundle;
	/**
	 * Expected thumbnail count and the number of downloads that have finished, successful or not.
	 */
	private int mNumMallInfoPhotos, mMallInfoPhotoCount;
	private final String GAME_CONGRATS_TEXT = "CONGRATULATIONS TO YESTERDAY'S WINNER, ";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every later step reads this venue, so one must already be selected in the application.
		mVenue = TheClubApplication.getCurrentVenue();
		StandardActivity.setContentView(this, R.layout.venue_overview, "Home");
		
		mQueryHandler = new QueryHandler();
		// The Handler is created on the main thread, so deal results are delivered there and may
		// touch views.
		mDealLoadReceiver = new DetachableResultReceiver(new Handler());
		// Linked here and cleared in onDestroy, so results stop reaching this activity once it is
		// gone.
		mDealLoadReceiver.setReceiver(mDealLoadHandler);
		
		Button backBtn = StandardActivity.getCustomTitleLeftButton(this);
		if (backBtn != null) {
			backBtn.setVisibility(Button.VISIBLE);
			backBtn.setBackgroundResource(R.drawable.header_back_sel);
			backBtn.setText("Malls");
			backBtn.setTextColor(Color.WHITE);
			backBtn.setPadding(5,1,0,0);
			
			backBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		

		
		Button rightButton = (Button)findViewById(R.id.titlebar_right_button);
		rightButton.setVisibility(View.INVISIBLE);
		
		TextView venueName = (TextView)findViewById(R.id.venue_name);
		venueName.setText(mVenue.getVenueName());
		
		_salesButton = (ImageButton)findViewById(R.id.sales_button);
		// Starts disabled; QueryHandler enables it only when at least one sale exists.
		_salesButton.setEnabled(false);
		_salesButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mNewSaleIndicator.setVisibility(View.INVISIBLE);
				// Recording the click lets the next query result with an unchanged count keep the
				// indicator hidden.
				mSalesClicked = true;
				mEventsClicked = false;
				
				Intent intent = new Intent(getApplicationContext(), VenueSalesActivity.class);
				startActivity(intent);
			}
		});
		
		_eventsButton = (ImageButton)findViewById(R.id.events_button);
		// Starts disabled; QueryHandler enables it only when at least one event exists.
		_eventsButton.setEnabled(false);
		_eventsButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mNewEventIndicator.setVisibility(View.INVISIBLE);
				mSalesClicked = false;
				mEventsClicked = true;
				// Clears the new-events push flag and saves it, so the indicator is not forced on
				// by the flag at the next resume.
				mNewMallNewsMallEvents.set(1, false);
				PushMessageHelper.writeMallNewsMallEvents(getApplicationContext(), mNewMallNewsMallEvents, mVenue.getVenueUUID());
				
				Intent intent = new Intent(getApplicationContext(), VenueEventsActivity.class);
				startActivity(intent);
			}
		});
		
		ImageButton foodButton = (ImageButton)findViewById(R.id.food_button);
		foodButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), VenueFoodActivity.class);
				startActivity(intent);
			}
		});
		
		ImageButton mallMapButton = (ImageButton)findViewById(R.id.mall_map_button);
		mallMapButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), VenueMapActivity.class);
				startActivity(intent);
			}
		});
		
		ImageButton directoryButton = (ImageButton)findViewById(R.id.directory_button);
		directoryButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent =  new Intent(getApplicationContext(), VenueDirectoryActivity.class);
				startActivity(intent);
			}
		});
		
		_playADayButton = (ImageButton)findViewById(R.id.play_a_day_button);
		// The built-in image is shrunk by screen density until initializeGame replaces it with the
		// configured home image.
		Bitmap padImg = BitmapFactory.decodeResource(getResources(), R.drawable.play_a_day);
		_playADayButton.setImageBitmap(scaleBitmap(padImg));
		_playADayButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog is shown on the UI thread before the worker starts; playGame
				// dismisses it through runOnUiThread.
				showDialog(DIALOG_KEY_GAME);
				
				Thread thread = new Thread(new Runnable() { 
				    public void run() {
				        // Gives the worker thread a Looper, which Android requires on a thread
				        // before a Handler can be created there.
				        Looper.prepare();
				        playGame();
				    }
				});

				thread.start();
			}
		});

		ImageButton infoButton = (ImageButton)findViewById(R.id.info_button);
		infoButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mNewMallInfoIndicator.setVisibility(View.INVISIBLE);
				// Clears the new-mall-info flag at index 0 and saves it for this venue.
				mNewMallNewsMallEvents.set(0, false);
				PushMessageHelper.writeMallNewsMallEvents(getApplicationContext(), mNewMallNewsMallEvents, mVenue.getVenueUUID());
				mProgressDialog = new ProgressDialog(VenueOverviewActivity.this);
				mProgressDialog.setMessage("Loading Mall Info...");
				mProgressDialog.setIndeterminate(true);			
				mProgressDialog.show();
				// The response comes back through the HttpAsyncTaskDelegate methods, which handle
				// the tag mall_info_service.
				MallInfoService.loadMallInfo(getApplicationContext(), VenueOverviewActivity.this, mVenue.getVenueUUID(), mProgressDialog);
			}
		});
		
		TextView lastWinner = (TextView)findViewById(R.id.yesterdays_winner);
		
		// Returns null when no winner name is stored, which leaves the label empty.
		if(getYesterdaysWinner() != null)
			lastWinner.setText(GAME_CONGRATS_TEXT + getYesterdaysWinner());
		else
			lastWinner.setText("");
		
		// Runs on every create until the user has signed up, opening the signup screen over this
		// one.
		if(!TheClubApplication.hasSignedUpForEmailNotifications())
		{
			Intent intent = new Intent(this, SignupActivity.class);
			startActivity(intent);
		}

		// Records a venue visit in the touch stream for this session.
		PI.addTouchStreamData(this, PIProvider.getSessionId(), "", mVenue.getVenueId(), System.currentTimeMillis(), PI.TouchstreamType.VISIT_VENUE_ID);
	}
		
	@Override
	public void onDetachedFromWindow(){
		// Closing the dialog before the window goes away keeps it from outliving its window.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		
		// Any exception from the superclass here is swallowed.
		try {
			super.onDetachedFromWindow();
		} catch (Exception e) {}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		LoginService.getSessionId(this);
		// Runs on every resume, so the game button and bundle follow the latest stored config.
		initializeGame();
				
		//Sync push options and favorites with mobile services
		mPushOptions = PushOptionsHelper.readPushOptions(getApplicationContext(), mVenue.getVenueUUID());
		PushOptionsService.syncPushOptions(this, this, mVenue.getVenueUUID(), mPushOptions);
		HashMap<String, String> favorites = FavoriteHelper.readFavorites(getApplicationContext(), mVenue.getVenueUUID());
		String storeIdsForSync = FavoriteHelper.getStoreIdsForSync(favorites);
		FavoritesService.syncFavorites(this, this, mVenue.getVenueUUID(), storeIdsForSync);
				
		// These flags must be loaded before loadDeals, because QueryHandler reads index 1 when the
		// events query returns.
		mNewMallNewsMallEvents = PushMessageHelper.readMallNewsMallEvents(getApplicationContext(), mVenue.getVenueUUID());
		// The indicators are looked up here; the click listeners set in onCreate use them only
		// after the activity has resumed.
		mNewSaleIndicator = (ImageView)findViewById(R.id.new_sale_indicator);
		mNewEventIndicator = (ImageView)findViewById(R.id.new_event_indicator);
		mNewMallInfoIndicator = (ImageView)findViewById(R.id.new_info_indicator);
		
		if(mNewMallNewsMallEvents.get(0))
		{
			mNewMallInfoIndicator.setVisibility(View.VISIBLE);
		}
		else
			mNewMallInfoIndicator.setVisibility(View.INVISIBLE);		

		// Starts the deal load, whose results drive the sale and event indicators and buttons.
		loadDeals();

		// When another mall has been chosen, this screen closes; posting with zero delay runs
		// finish after onResume returns.
		if(TheClubApplication.isSelectAnotherMall()){
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					finish();
				}
			}, 0);

		}
		if(TheClubApplication.isGoingOverview())
			TheClubApplication.setGoingOverview(false);
	}
		
	@Override
	public void onHttpAsyncTaskComplete(HttpAsyncTask httpRequest) {
		String response = httpRequest.getResponseText();
		
		// Only a 200 response with a body is handled, and only for the login request: a non-empty
		// SessionID becomes the shared services session, otherwise the user is warned.
		if(httpRequest.getResponseStatusCode() == HttpURLConnection.HTTP_OK && response != null) {
			if(httpRequest.getTag().equals("services_login")) {
				String sessionId = ServicesHelper.simpleXmlValueFetch(response, "SessionID");
				if(sessionId != null && sessionId.length() > 0) {
					LoginService.SERVICES_SESSION_ID = sessionId;				
				}
				else
					Toast.makeText(this, "Could not log into services. Please check your network connection and try again.", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	@Override
	public void onHttpAsyncTaskFail(HttpAsyncTask httpRequest, Throwable error) {
		// Only a failed mall-info request has an effect, closing its progress dialog; failed syncs
		// are ignored.
		if(httpRequest.getTag().equals("sync_favorites")) {
		}
		else if(httpRequest.getTag().equals("sync_push_options")) {
		}
		else if(httpRequest.getTag().equals("mall_info_service")) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}
	}
	
	@Override
	public void onHttpAsyncTaskSuccess(HttpAsyncTask httpRequest, String response) {
		//is this handler ever called with a login service request?
		if (httpRequest.getTag().toString().equalsIgnoreCase("services_login"))
			return;
		
		try {
			// Any body that is not a JSON object also throws and ends in the catch below.
			JSONObject resultJson = new JSONObject(response);
			Boolean success = resultJson.getBoolean("success");
			
			// A response without a success key throws. For mall info, the dialog is then closed
			// and a message shown.
			if(success) {
				// For the two sync requests a successful reply leads to no action here.
				if(httpRequest.getTag().equals("sync_favorites")) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					}
				}
				else if(httpRequest.getTag().equals("sync_push_options")) { 
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					}
				}
				else if(httpRequest.getTag().equals("mall_info_service")) {					
					// Only a mall-info reply with success true goes on to build the screen;
					// success false shows the failure message.
					loadMallInfoBundle(resultJson);
				}
			}
			else if(httpRequest.getTag().equals("mall_info_service")) {
				showMallDataFailure();
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			if(httpRequest.getTag().equals("mall_info_service")) {
				showMallDataFailure();
			}
		}
	}
	
	/**
	 * Downloads one thumbnail, keyed by its index in token. Both callbacks count a finished
	 * download, and whichever one brings the count to mNumMallInfoPhotos starts MyMallActivity.
	 * Example with 3 images where index 1 fails: keys mall_info_images0 and mall_info_images2 are
	 * stored, mall_info_images_size is still 3, so the receiver must handle missing keys.
	 */
	private void loadMallPhotos(String url, final int token)
	{
		ImageDownloader bitmapDownloader = new ImageDownloader();
		bitmapDownloader.download(url, token, null, new ImageDownloader.BitmapDownloaderDelegateWithIntToken() {
			@Override
			public void downloadComplete(Bitmap bitmap, int token, Boolean cacheSuccessful) {
				mMallInfoPhotoCount++;
				
				if(bitmap != null) {
					byte[] imageBytes = ImageUtils.bitmapToByteArray(bitmap);
					// Stored as bytes, because a bundle cannot hold the bitmap directly here.
					mMallInfoBundle.putByteArray("mall_info_images"+String.valueOf(token), imageBytes);
				}
				
				// Downloads may finish in any order; the index in the key keeps each image in its
				// place.
				if(mMallInfoPhotoCount >= mNumMallInfoPhotos)
				{
					mMallInfoBundle.putInt("mall_info_images_size", mNumMallInfoPhotos);
					mMallInfoIntent.putExtra("mall_info_bundle", mMallInfoBundle);
					startActivity(mMallInfoIntent);
					mProgressDialog.dismiss();
				}
			}

			@Override
			public void downloadFailed(Exception excep, int token, Boolean cacheSuccessful) {
				mMallInfoPhotoCount++;
				
				if(mMallInfoPhotoCount >= mNumMallInfoPhotos)
				{
					mMallInfoBundle.putInt("mall_info_images_size", mNumMallInfoPhotos);
					mMallInfoIntent.putExtra("mall_info_bundle", mMallInfoBundle);
					startActivity(mMallInfoIntent);
					mProgressDialog.dismiss();
				}
			}
		});
	}
	
	private void loadMallInfoBundle(JSONObject resultJson) {
		
		// A fresh bundle per reply, so data from an earlier load never carries over.
		mMallInfoBundle = new Bundle();
		mMallInfoIntent = new Intent(getApplicationContext(), MyMallActivity.class);
		
		String faceBookURL;
		String twitterAct;
		JSONArray alertsJson;
		JSONArray imagesJson;
		
		try {
			// isNull is true for both a missing key and a JSON null, so either leaves that entry
			// out of the bundle.
			faceBookURL = (resultJson.isNull("facebookURL") ? null : resultJson.getString("facebookURL"));
			twitterAct = (resultJson.isNull("twitterAccount") ? null : resultJson.getString("twitterAccount"));
			alertsJson = (resultJson.isNull("alerts") ? null : resultJson.getJSONArray("alerts"));
			imagesJson = (resultJson.isNull("images") ? null : resultJson.getJSONArray("images"));
			
			ArrayList<String> alerts = null;
			
			if(alertsJson !=  null)
			{
				alerts = new ArrayList<String>();
				
				for(int iter = 0; iter < alertsJson.length(); iter++)
					alerts.add(alertsJson.getString(iter));
			}
				
			if(faceBookURL !=  null)
				mMallInfoBundle.putString("mall_info_facebook", faceBookURL);
			
			if(twitterAct != null)
				mMallInfoBundle.putString("mall_info_twitter", twitterAct);
			
			if(alerts != null)
				mMallInfoBundle.putStringArrayList("mall_info_alerts", alerts);
			
			// With no photos to download, nothing would ever start the activity
			if(imagesJson != null && imagesJson.length() > 0)
			{
				// Reset before any download starts, so the callbacks count only this batch.
				mMallInfoPhotoCount = 0;
				mNumMallInfoPhotos = imagesJson.length();
				
				for(int iter = 0; iter < imagesJson.length(); iter++)
				{
					JSONObject imageObject;
				
					imageObject = imagesJson.getJSONObject(iter);
					// A missing thumbnail key throws and goes to the catch, which shows the
					// failure message.
					String smallUrl = imageObject.getString("thumbnail");					
					loadMallPhotos(smallUrl, iter);
					
				}
			}
			else
			{
				// With no images the bundle has no mall_info_images_size entry, and the screen
				// opens at once.
				mMallInfoIntent.putExtra("mall_info_bundle", mMallInfoBundle);
				startActivity(mMallInfoIntent);
				mProgressDialog.dismiss();
			}
				
		}
		catch(JSONException e)
		{
			e.printStackTrace();
			showMallDataFailure();

		}
	}	

	/** Closes the progress dialog and tells the user that the mall data could not be loaded. */
	private void showMallDataFailure()
	{
		mProgressDialog.dismiss();
		Toast.makeText(getApplicationContext(), "There was a problem loading mall data.  Please check your internet connection.", Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.venue_overview, menu);
		
		// Share sends a plain-text subject and body through the system chooser.
		MenuItem menuItem =  menu.findItem(R.id.shareMenuItem);
		menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("text/plain");
				i.putExtra(Intent.EXTRA_SUBJECT, String.format("I'm using The Club for Android!"));
				i.putExtra(Intent.EXTRA_TEXT,"Check it out on Facebook!!: http://www.facebook.com/apps/application.php?id=YOUR_FACEBOOK_APP_ID&sk=wall&filter=2");
				startActivity(Intent.createChooser(i, "Share with..."));
				
				return true;
			}
		});
	
		
		// Opens the preferences screen.
		MenuItem prefsMenuItem = menu.findItem(R.id.preferencesMenuItem);
		prefsMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				Intent intent = new Intent(getApplicationContext(), PreferencePaneActivity.class);
				startActivity(intent);
				
				return true;
			}
		});
		
		return true;
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Both known ids give an indeterminate progress dialog with its own message; any other id
		// goes to the superclass.
		switch(id) {
		case DIALOG_KEY_GAME:
			dialog = new ProgressDialog(this);
			((ProgressDialog)dialog).setIndeterminate(true);
			((ProgressDialog)dialog).setMessage("Please wait while we load the game.");
			break;
		case DIALOG_KEY_INITIALIZING:
			dialog = new ProgressDialog(this);
			((ProgressDialog)dialog).setIndeterminate(true);
			((ProgressDialog)dialog).setMessage("Please wait while we load the venue details.");
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		
		return dialog;
	}
	
	/**
	 * Wrapper for loading deals for the destination.
	 */
	private void loadDeals() {
		// The result arrives in mDealLoadHandler through mDealLoadReceiver.
		DealsService.loadDestinationDeals(this, mDealLoadReceiver, null, mVenue.getVenueUUID());
	}
	
	/**
	 * Async query handler for querying deals from the content provider.
	 */	
	private class QueryHandler extends AsyncQueryHandler {

		/**
		 * Tokens tell apart the two queries started together on the same URI.
		 */
		public static final int TOKEN_GET_SALES = 1;
		public static final int TOKEN_GET_EVENTS = 2;
		/**
		 * Indices into mDealCount.
		 */
		private final Integer SALES = 0;
		private final Integer EVENTS = 1;

		public QueryHandler() {
			super(getContentResolver());
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			// Counts are re-read on each callback because each callback writes them back, so the
			// second query sees what the first saved.
			mDealCount = DealHelper.readDealCounts(getApplicationContext(), mVenue.getVenueUUID());
			
			switch (token) {
			case TOKEN_GET_SALES:
				if(cursor.getCount() > 0) {
					// Example: stored sales count 4, cursor has 5 rows, so the indicator shows and
					// 5 is saved; next time with 5 rows the counts match and the indicator is
					// hidden only if the sales screen was opened.
					if(mDealCount.get(SALES) != cursor.getCount()) {
						mNewSaleIndicator.setVisibility(View.VISIBLE);
						mDealCount.set(SALES, cursor.getCount());
					}
					else {
						if(mSalesClicked)
							mNewSaleIndicator.setVisibility(View.INVISIBLE);
					}

					_salesButton.setEnabled(true);
				}
				else {
					mNewSaleIndicator.setVisibility(View.INVISIBLE);					
					_salesButton.setEnabled(false);
				}
				break;
			case TOKEN_GET_EVENTS:
				if(cursor.getCount() > 0) {
					// The events indicator also shows when the push flag at index 1 is still set,
					// even if the count has not changed.
					if(mDealCount.get(EVENTS) != cursor.getCount() || mNewMallNewsMallEvents.get(1)) {
						mNewEventIndicator.setVisibility(View.VISIBLE);
						mDealCount.set(EVENTS, cursor.getCount());
					}
					else {
						if(mEventsClicked)
							mNewEventIndicator.setVisibility(View.INVISIBLE);
					}
					
					_eventsButton.setEnabled(true);
				}
				else {
					mNewEventIndicator.setVisibility(View.INVISIBLE);
					_eventsButton.setEnabled(false);
				}
				break;
			default:
				// Only the two tokens above are ever started.
				throw new IllegalArgumentException("Unknown token: " + token);
			}
			// The updated counts are saved before the cursor is closed, so the next resume
			// compares against them.
			DealHelper.writeDealCounts(getApplicationContext(), mDealCount, mVenue.getVenueUUID());
			cursor.close();
		}
	}
	
	/**
	 * Handler to receive results from the DealsService.
	 */
	private final DetachableResultReceiver.Receiver mDealLoadHandler = new DetachableResultReceiver.Receiver() {
		@Override
		public void onReceiveResult(int resultCode, Bundle resultData) {
			// Keys and result code 2 are those set by DealsService.
			boolean cached = resultData.getBoolean("cached-result");
			String errorText = resultData.getString("error-text");
			Uri retrievedUri = resultData.getParcelable("result-uri");
			
			switch (resultCode) {
			case 2:
				// On an error the queries are skipped, leaving the buttons and indicators as they
				// were.
				if(errorText == null) {
					// Both queries read the same URI, split by type and sorted by start date; the
					// URI is also passed as the cookie.
					mQueryHandler.startQuery(QueryHandler.TOKEN_GET_SALES, retrievedUri, retrievedUri, null, "type=?", new String[]{"Sale"}, "start_date ASC");
				    mQueryHandler.startQuery(QueryHandler.TOKEN_GET_EVENTS, retrievedUri, retrievedUri, null, "type=?", new String[]{"Event"}, "start_date ASC");
				}
				break;
			default:
				// Any result code other than 2 throws.
				throw new IllegalArgumentException("Unknown resultCode: " + resultCode);
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Detaching the receiver stops deal results from reaching a destroyed activity.
		mDealLoadReceiver.clearReceiver();
	}
    
    /**
     * Shrinks a bitmap by density: low to 0.25, medium to 0.5, all others to 0.75. Example: a
     * 400x200 image on a medium screen becomes 200x100. A null input is returned as null.
     */
    private Bitmap scaleBitmap(Bitmap original)
    {
		DisplayMetrics metrics;
		Bitmap result = null;
		
		if(original != null)
		{
			metrics = new DisplayMetrics();
		    getWindowManager().getDefaultDisplay().getMetrics(metrics);
		    		    
		    if(metrics.densityDpi == DisplayMetrics.DENSITY_LOW)
		    	result = Bitmap.createScaledBitmap(original, (int)(original.getWidth()*.25f), (int)(original.getHeight()*.25f), true);
		    else if(metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM)
		    	result = Bitmap.createScaledBitmap(original, (int)(original.getWidth()*.5f), (int)(original.getHeight()*.5f), true);
		    else
		    	result = Bitmap.createScaledBitmap(original, (int)(original.getWidth()*.75f), (int)(original.getHeight()*.75f), true);
		}
		else
			result = original;
		
		return result;
    }
    
    private void initializeGame()
    {
    	String configString = null;    	
    	String homeImageUrl;
 
    	//If the game config string wasn't passed in through an intent, then pull it from a shared preference 
    	//w/e its most recent value is.
    	configString = getIntent().getStringExtra(EXTRA_PLAY_A_DAY_CONFIGURATION);
    	if(configString == null)
    		configString = GameConfigHelper.readGameConfig(getApplicationContext());
    	else //write down the game config so it is available later
    		GameConfigHelper.writeGameConfig(getApplicationContext(), configString);
    	
    	try {
			// Every getString or getInt below throws when its key is missing, skipping the rest of
			// this method, including the home-image fetch and its dialog.
			JSONObject configJSON = new JSONObject(configString);
			
			homeImageUrl = configJSON.getString("homeImage");
			
			mPADBundle = new Bundle();
						
			mRulesText = configJSON.getString("rules"); 
			mPADBundle.putString("com.dornezo.theclub.rules", mRulesText);
			mPADBundle.putString("com.dornezo.theclub.introText", configJSON.getString("introText"));
			mPADBundle.putString("com.dornezo.theclub.sorryText", configJSON.getString("sorryText"));
			mPADBundle.putString("com.dornezo.theclub.winnerText", configJSON.getString("winnerText"));
			mPADBundle.putInt("com.dornezo.theclub.replayDistance", configJSON.getInt("replayDistance"));
			mPADBundle.putBoolean("com.dornezo.theclub.success", configJSON.getBoolean("success"));
			
			mBackgroundImageUrl = configJSON.getString("backgroundImage");
			mIntroImageUrl = configJSON.getString("introImage");
			mSorryImageUrl = configJSON.getString("sorryImage");
			mWinnerImageUrl = configJSON.getString("winnerImage");
			
			mPADBundle.putString("com.dornezo.theclub.game_bg_image_url", mBackgroundImageUrl);
			mPADBundle.putString("com.dornezo.theclub.game_intro_image_url", mIntroImageUrl);
			mPADBundle.putString("com.dornezo.theclub.game_sorry_image_url", mSorryImageUrl);
			mPADBundle.putString("com.dornezo.theclub.game_winner_image_url", mWinnerImageUrl);
		
			mPADGameType = configJSON.getInt("gameType"); // 1 = snow globe; 2 = scratch ticket; 3 = doors; 4 = slots
			
			JSONArray jsonArray;
			
			// The image lists are optional; when absent, the lists from an earlier config are
			// kept.
			if(!configJSON.isNull("goodImages"))
			{
				jsonArray = configJSON.getJSONArray("goodImages");
				
				mGoodImageURLs = new ArrayList<String>(jsonArray.length());
				
				for(int iter = 0; iter < jsonArray.length(); iter++)
					mGoodImageURLs.add(jsonArray.getString(iter));				
				
				mPADBundle.putStringArrayList("com.dornezo.theclub.game_good_images", mGoodImageURLs);
			}
			
			if(!configJSON.isNull("badImages"))
			{
				jsonArray = configJSON.getJSONArray("badImages");
				
				mBadImageURLs = new ArrayList<String>(jsonArray.length());
				
				for(int iter = 0; iter < jsonArray.length(); iter++)
					mBadImageURLs.add(jsonArray.getString(iter));				
				
				mPADBundle.putStringArrayList("com.dornezo.theclub.game_bad_images", mBadImageURLs);
			}
			
			jsonArray = configJSON.getJSONArray("prizes");
			// Prizes pass to the game as JSON text, not parsed here.
			mPADBundle.putString("com.dornezo.theclub.prizes", jsonArray.toString());
			
			// Shown here and dismissed by either image callback, whether the home image loads or
			// not.
			showDialog(DIALOG_KEY_INITIALIZING);
			
    		ImageCacheService.getImageAsync(this, homeImageUrl, new ImageCacheService.ImageCacheServiceDelegate() {
    			
    			@Override
    			public void imageRetrieved(String url, Bitmap downloaded) {
    				_playADayButton.setImageBitmap(scaleBitmap(downloaded));
    				
    				dismissDialog(DIALOG_KEY_INITIALIZING);
    			}
    			
    			@Override
    			public void imageRetrievalFailed(String url) {
    				dismissDialog(DIALOG_KEY_INITIALIZING);
    			}
    		});
    		
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Runs on the worker thread started by the game button, so image caching stays off the UI
     * thread.
     */
    private void playGame() {
    	
    	PI.addTouchStreamData(this, PIProvider.getSessionId(), "", mVenue.getVenueId(), System.currentTimeMillis(), PI.TouchstreamType.PLAY_GAME);
    	
    	//pre-cache the game images
    	if(mBackgroundImageUrl != null)
    		ImageCacheService.getImage(getApplicationContext(), mBackgroundImageUrl);

    	if(mIntroImageUrl != null)
    		ImageCacheService.getImage(getApplicationContext(), mIntroImageUrl);
    	
    	if(mSorryImageUrl != null)
    		ImageCacheService.getImage(getApplicationContext(), mSorryImageUrl);
    	
    	if(mWinnerImageUrl != null) {
    		ImageCacheService.getImage(getApplicationContext(), mWinnerImageUrl);
    	}

    	if(mGoodImageURLs != null)
    	{
    		for(int iter = 0; iter < mGoodImageURLs.size(); iter++)
        		ImageCacheService.getImage(getApplicationContext(), mGoodImageURLs.get(iter));
    	}

    	if(mBadImageURLs != null)
    	{
    		for(int iter = 0; iter < mBadImageURLs.size(); iter++)
        		ImageCacheService.getImage(getApplicationContext(), mBadImageURLs.get(iter));
    	}

    	Intent intent = null;
    	
		// Game types 1 to 4 choose the game screen; any other value leaves intent null.
		switch(mPADGameType)
		{
		case 1:
				intent = new Intent(this, SnowGlobeActivity.class).putExtras(mPADBundle);
					
			break;
		case 2:
				intent = new Intent(this, PlayADayScratchActivity.class).putExtras(mPADBundle);
					
			break;
		case 3:
				intent = new Intent(this, PlayADayDoorsActivity.class).putExtras(mPADBundle);
					
			break;
		case 4:
				intent = new Intent(this, PlayADaySlotsActivity.class).putExtras(mPADBundle);
					
			break;
		}
		
		PendingIntent pending = null;
		// The game intent is wrapped so the signup screen can start the game later.
		if(intent != null)
			pending = PendingIntent.getActivity(this, 0, intent, 0);
					
		// Users who have not signed up for the game see the signup screen first, carrying the
		// pending game and the rules text.
		if(intent != null && !TheClubApplication.hasSignedUpForGame())
			intent = new Intent(getApplicationContext(), GameSignupActivity.class).putExtra("com.dornezo.theclub.PlayGameIntent", pending).putExtra("com.dornezo.theclub.rules", mRulesText);
		
		if(TheClubApplication.hasSignedUpForGame())
		{
		}
		
		if(intent != null) {
			final Intent launchIntent = intent;
			// startActivity and dismissDialog must run on the UI thread, not this worker.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					startActivity(launchIntent);
					dismissDialog(DIALOG_KEY_GAME);
				}
			});
			
			dismissDialog(DIALOG_KEY_GAME);
		} else {
			
			// With no intent, the config is parsed again once; this tap then launches nothing, and
			// a later tap uses the reloaded values.
			if(!mGameInitRetried) {
				initializeGame();
				mGameInitRetried = true;
			} else {
				//fall back to the doors game without a configuration
				Intent doorsIntent = new Intent(this, PlayADayDoorsActivity.class);
				startActivity(doorsIntent);
				dismissDialog(DIALOG_KEY_GAME);
			}
		}
    }
    
    private String getYesterdaysWinner()
    {
    	// Reads the stored name of yesterday's winner; returns null when none has been saved.
    	SharedPreferences prefs = getApplicationContext().getSharedPreferences("com.dornezo.theclub.pad_last_winner", Context.MODE_PRIVATE);
    	String result = null;
    	
    	result = prefs.getString("com.dornezo.theclub.pad_last_winner_name", null);
    	
    	return result;
    }
}
