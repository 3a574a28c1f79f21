/*
 * Runs a once-a-day slot game for the current venue. It shows a loading dialog, gets a session id
 * from an authorization web request, then sends a play request with the stored email, birthdate, a
 * device identifier and the capped distance to the venue, and reads the valid and won flags from
 * the XML reply. The reply only sets mDidWin or mDidLose; the reel animations and result box
 * appear later, when the Shaker reports that shaking stopped. Alongside this, destination deals
 * are loaded through DealsService and queried with an AsyncQueryHandler: favorite-place sales and
 * events first, then all deals as a fallback, keeping one random row in mDealInfo to show on a
 * loss or a repeat play. Texts and image URLs come from intent extras, and images are fetched
 * through ImageCacheService and scaled by screen density.
 */
package com.dornezo.theclub;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.AsyncQueryHandler;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornezo.theclub.services.ImageCacheService;
import com.dornezo.theclub.util.DateUtils;
import com.dornezo.theclub.util.DetachableResultReceiver;
import com.dornezo.theclub.util.FavoriteHelper;
import com.dornezo.theclub.util.HttpAsyncTask;
import com.dornezo.theclub.util.HttpAsyncTaskDelegate;
import com.dornezo.theclub.util.ImageDownloader;
import com.dornezo.theclub.util.ImageUtils;
import com.dornezo.theclub.util.MyLocationHelper;
import com.dornezo.theclub.util.PIDataUtils;
import com.dornezo.theclub.util.Shaker;
import com.dornezo.theclub.widget.StandardActivity;
import com.torreria.android.api.PIMapVenue;
import com.torreria.android.piwebservices.service.DealsService;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Implements Shaker.Callback so a shake reveals the result, and HttpAsyncTaskDelegate so both web
 * requests report back here; each request's tag says which one finished.
 */
public class PlayADaySlotsActivity extends Activity implements Shaker.Callback, HttpAsyncTaskDelegate {

	private Shaker mShaker;

	/**
	 * Content URI delivered by the deal service, kept so the all-deals fallback query can run
	 * later from inside QueryHandler.
	 */
	private Uri mResultUri;

	private PIMapVenue mVenue;

	/**
	 * Favorites for the venue; only the keys (place uuids) are used, to build the favorites query
	 * selection and its arguments.
	 */
	HashMap<String, String> mFavorites;

	private ProgressDialog mProgressDialog;

	/**
	 * Built in the deal cell's click listener and started only after the promo image download
	 * finishes or fails, so it must be kept in a field that both callbacks can reach.
	 */
	private Intent mIntent;

	/**
	 * Set when the favorite events query supplied the shown deal; it stops a later sales reply
	 * from replacing it.
	 */
	private Boolean mEventLoaded;

	/**
	 * Set when the favorite sales query supplied the shown deal; it stops a later events reply
	 * from replacing it.
	 */
	private Boolean mSaleLoaded;

	/**
	 * Set once the all-deals fallback has produced a deal, so the fallback is not started again.
	 */
	private Boolean mAllDealsLoaded;

	/**
	 * Set as soon as the events query returns, with or without rows; the sales branch uses it to
	 * tell whether both favorites queries have come back empty.
	 */
	private Boolean mEventsReceived;

	private Boolean mSalesReceived;

	private ImageView mRow1Col1;
	private ImageView mRow1Col2;
	private ImageView mRow1Col3;
	private ImageView mRow2Col1;
	private ImageView mRow2Col2;
	private ImageView mRow2Col3;
	private ImageView mRow3Col1;
	private ImageView mRow3Col2;
	private ImageView mRow3Col3;

	private String mRulesText;
	private String mIntroText;
	private String mSorryText;
	private String mWinnerText;
	private String mPrizesText;

	private Bitmap mSorryImage;
	private Bitmap mWinnerImage;
	private Bitmap mIntroImage;
	private Bitmap mBackGroundImage;

	private ArrayList<Bitmap> mGoodImages;
	private ArrayList<Bitmap> mBadImages;

	/**
	 * Animation drawables each column can show on a loss, filled by initSlotResults.
	 */
	private ArrayList<Integer> mSlotResultsCol1;
	private ArrayList<Integer> mSlotResultsCol2;
	private ArrayList<Integer> mSlotResultsCol3;

	/**
	 * Deal shown in the result box, as eight strings in the order addDealInfo writes them; it
	 * stays null until a deal query returns rows.
	 */
	private ArrayList<String> mDealInfo;

	/**
	 * Session id from the authorize reply; the play request needs it, and the redeem screen
	 * receives it.
	 */
	private String mSessionId;

	/**
	 * Request tags that route replies in onHttpAsyncTaskSuccess: authorize first, then the play
	 * (did-win) request.
	 */
	private static final int TAG_GAME_AUTHORIZE = 0;

	private static final int TAG_GAME_DIDWIN = 1;

	// result did win flag
	private boolean mDidWin;

	// result didn't win flag
	private boolean mDidLose;

	// flag to indicate user has already played today
	private boolean mGamePlayed;

	// flag for redundant user check
	private boolean mHasChecked = false;

	private Integer mReplayDistance;

	private GestureDetector mGestureDetector;

	/**
	 * Runs the deal queries off the main thread and handles their results in onQueryComplete.
	 */
	private QueryHandler mQueryHandler;

	/**
	 * Receives the deal service result; its receiver is detached in onDestroy.
	 */
	private DetachableResultReceiver mDealLoadReceiver;
	

	/**
	 * Order matters here: the progress dialog is created before the authorize request because
	 * every HTTP callback dismisses it, and the query handler, receiver and favorites are set up
	 * before loadDeals because the deal result callback uses all three.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The venue drives the favorites lookup, the deal load and the distance sent with the play
		// request.
		mVenue = TheClubApplication.getCurrentVenue();

		StandardActivity.setContentView(this, R.layout.playdayslots, "Play-A-Day");

		showGameLoadingProgressDialog();

		authorizeWebservice();

		Intent intent = getIntent();
		// All game texts and image URLs are read from these extras.
		Bundle bundle = intent.getExtras();

		// get game images and decode into bitmaps
		initGameImages(bundle);

		// set game images respectively
		setGameImages();

		// assign text
		initGameText(bundle);

		// defines results for each slot
		initSlotResults();

		mQueryHandler = new QueryHandler();

		// pass a handler to the intent receiver to process the intent results
		mDealLoadReceiver = new DetachableResultReceiver(new Handler());
		mDealLoadReceiver.setReceiver(mDealLoadHandler);

		// Read before loadDeals because the deal result callback builds its query selection from
		// this map.
		mFavorites = FavoriteHelper.readFavorites(getApplicationContext(), mVenue.getVenueUUID());

		loadDeals();

		// Reports shake start and stop back to this activity; only shakingStopped acts, by
		// revealing the game result.
		mShaker = new Shaker(this, 1.25d, 500L, this);

		mRow1Col1 = (ImageView) findViewById(R.id.slot_row1col1);
		mRow2Col1 = (ImageView) findViewById(R.id.slot_row2col1);
		mRow3Col1 = (ImageView) findViewById(R.id.slot_row3col1);

		mRow1Col2 = (ImageView) findViewById(R.id.slot_row1col2);
		mRow2Col2 = (ImageView) findViewById(R.id.slot_row2col2);
		mRow3Col2 = (ImageView) findViewById(R.id.slot_row3col2);

		mRow1Col3 = (ImageView) findViewById(R.id.slot_row1col3);
		mRow2Col3 = (ImageView) findViewById(R.id.slot_row2col3);
		mRow3Col3 = (ImageView) findViewById(R.id.slot_row3col3);
	}

	/**
	 * Each column gets five candidate drawables; on a loss, getNextRandomSlotResult picks one
	 * uniformly for each cell of that column.
	 */
	private void initSlotResults() {
		mSlotResultsCol1 = new ArrayList<Integer>();
		int[] slotResultsCol1 = new int[] { R.drawable.pad_slot_r1_c1, R.drawable.pad_slot_r2_c1, R.drawable.pad_slot_r3_c1, R.drawable.pad_slot_r4_c1, R.drawable.pad_slot_r5_c1 };
		for (int i = 0; i < slotResultsCol1.length; i++) {
			mSlotResultsCol1.add(slotResultsCol1[i]);
		}
		mSlotResultsCol2 = new ArrayList<Integer>();
		int[] slotResultsCol2 = new int[] { R.drawable.pad_slot_r1_c2, R.drawable.pad_slot_r2_c2, R.drawable.pad_slot_r3_c2, R.drawable.pad_slot_r4_c2, R.drawable.pad_slot_r5_c2 };
		for (int i = 0; i < slotResultsCol2.length; i++) {
			mSlotResultsCol2.add(slotResultsCol2[i]);
		}
		mSlotResultsCol3 = new ArrayList<Integer>();
		int[] slotResultsCol3 = new int[] { R.drawable.pad_slot_r1_c3, R.drawable.pad_slot_r2_c3, R.drawable.pad_slot_r3_c3, R.drawable.pad_slot_r4_c3, R.drawable.pad_slot_r5_c3 };
		for (int i = 0; i < slotResultsCol3.length; i++) {
			mSlotResultsCol3.add(slotResultsCol3[i]);
		}
	}

	// set the loaded game images on their views
	private void setGameImages() {
		// Each image is optional; when one is missing, the view keeps the image from the layout.
		if (mBackGroundImage != null) {
			ImageView padBackground = (ImageView) findViewById(R.id.pad_background);
			padBackground.setImageBitmap(mBackGroundImage);
		}
		if (mIntroImage != null) {
			ImageView padLogo = (ImageView) findViewById(R.id.pad_logo);
			padLogo.setImageBitmap(mIntroImage);
		}
		if (mWinnerImage != null) {
			ImageView congratsBanner = (ImageView) findViewById(R.id.congrats_banner);
			congratsBanner.setImageBitmap(mWinnerImage);
		}

	}

	// assign game text from the intent extras
	private void initGameText(Bundle bundle) {
		mRulesText = bundle.getString("com.dornezo.theclub.rules");
		mIntroText = bundle.getString("com.dornezo.theclub.introText");
		mSorryText = bundle.getString("com.dornezo.theclub.sorryText");
		mWinnerText = bundle.getString("com.dornezo.theclub.winnerText");
		mPrizesText = bundle.getString("com.dornezo.theclub.prizes");
		// getInt returns 0 when this extra is absent.
		mReplayDistance = bundle.getInt("com.dornezo.theclub.replayDistance");
	}

	// decode game images from list of urls into bitmaps
	private void initGameImages(Bundle bundle) {
		String backgroundImageUrl = bundle.getString("com.dornezo.theclub.game_bg_image_url");
		String winnerImageUrl = bundle.getString("com.dornezo.theclub.game_winner_image_url");
		String sorryImageUrl = bundle.getString("com.dornezo.theclub.game_sorry_image_url");
		String introImageURl = bundle.getString("com.dornezo.theclub.game_intro_image_url");
		ArrayList<String> goodImageUrls = bundle.getStringArrayList("com.dornezo.theclub.game_good_images");
		ArrayList<String> badImageUrls = bundle.getStringArrayList("com.dornezo.theclub.game_bad_images");
		// scaleBitmap passes a null bitmap straight through, so an image missing from the cache
		// leaves its field null and later code falls back to defaults.
		if (backgroundImageUrl != null) {
			mBackGroundImage = scaleBitmap(ImageCacheService.getImage(this.getApplicationContext(), backgroundImageUrl));
		}
		if (winnerImageUrl != null) {
			mWinnerImage = scaleBitmap(ImageCacheService.getImage(this.getApplicationContext(), winnerImageUrl));
		}
		if (sorryImageUrl != null) {
			mSorryImage = scaleBitmap(ImageCacheService.getImage(this.getApplicationContext(), sorryImageUrl));
		}
		if (introImageURl != null) {
			mIntroImage = scaleBitmap(ImageCacheService.getImage(this.getApplicationContext(), introImageURl));
		}
		mGoodImages = new ArrayList<Bitmap>();
		mBadImages = new ArrayList<Bitmap>();
		// Either list extra may be absent, in which case its bitmap list stays empty.
		if (goodImageUrls != null) {
			for (int i = 0; i < goodImageUrls.size(); i++) {
				mGoodImages.add(scaleBitmap(ImageCacheService.getImage(this, goodImageUrls.get(i))));
			}
		}
		if (badImageUrls != null) {
			for (int i = 0; i < badImageUrls.size(); i++) {
				mBadImages.add(scaleBitmap(ImageCacheService.getImage(this, badImageUrls.get(i))));
			}
		}
	}

	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(ev);
	}

	public void shakingStarted() {

	}

	// when users stops shaking the screen execute slot animations
	// execute the did win or didn't win functionality if the game hasn't already been played
	public void shakingStopped() {
		// Acts at most once, and only after the play reply has set a flag. A shake before the
		// reply arrives does nothing, and so does a shake after a reply without valid=true, which
		// sets neither flag.
		if (!mGamePlayed && (mDidWin || mDidLose)) {
			mGamePlayed = true;
			if (mDidWin) {
				gameWon();
			}
			if (mDidLose) {
				gameLost();
			}
		}
	}

	// animate slots
	private void doSlotAnimation(ImageView slot, int resId) {
		// set the res Id as background, then start it as an AnimationDrawable
		slot.setBackgroundResource(resId);
		// The cast assumes resId names an animation-list drawable; any other drawable type would
		// throw ClassCastException here.
		AnimationDrawable slotAnimation = (AnimationDrawable) slot.getBackground();
		slotAnimation.start();
	}

	private void authorizeWebservice(){
		// mHasChecked limits each activity instance to a single authorize request.
		if (!mHasChecked) {
			mHasChecked = true;

			// Both credential values are URL-encoded before they go into the query string.
			String authorizeUrl = String.format("%s?u=%s&p=%s", "http://game.example/AuthorizeService.aspx", URLEncoder.encode("aXBob25l-w+dmQdaJCZ8="), URLEncoder.encode("Y2x1Yl90aGVfaXBob25lMSE=-vp/ioeLZQts="));

			HttpAsyncTask httpAsyncTask = new HttpAsyncTask(authorizeUrl, "GET");

			// This tag sends the reply to the session-id branch, which starts the play request on
			// success.
			httpAsyncTask.setTag(TAG_GAME_AUTHORIZE);

			httpAsyncTask.setDelegate(this);

			httpAsyncTask.setLogging(false);

			httpAsyncTask.execute();
		}		
	}

	/**
	 * Shrinks by screen density: low density gives 0.25, medium 0.5, and any other density 0.75.
	 * For example, a 400x200 bitmap becomes 200x100 on medium and 300x150 on high; the int casts
	 * truncate, so a width of 201 at 0.25 gives 50. A null input returns null.
	 */
	private Bitmap scaleBitmap(Bitmap bo) {
		Bitmap bd;
		if (bo != null) {
			DisplayMetrics dm = new DisplayMetrics();
			this.getWindowManager().getDefaultDisplay().getMetrics(dm);
			if (dm.densityDpi == DisplayMetrics.DENSITY_LOW) {
				bd = Bitmap.createScaledBitmap(bo, (int) (bo.getWidth() * .25f), (int) (bo.getHeight() * .25f), true);
			} else if (dm.densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
				bd = Bitmap.createScaledBitmap(bo, (int) (bo.getWidth() * .5f), (int) (bo.getHeight() * .5f), true);
			} else {
				bd = Bitmap.createScaledBitmap(bo, (int) (bo.getWidth() * .75f), (int) (bo.getHeight() * .75f), true);
			}
		} else {
			bd = bo;
		}
		return bd;
	}

	// authorization failed: displays the sorry banner without redeem button
	// and tells the user to check the network connection
	private void checkForWinFailed() {
		// Used when the authorize reply has no session id and when either web request fails; no
		// redeem button is shown in that case.
		View resultBox = findViewById(R.id.game_result_box);
		View padLogo = findViewById(R.id.pad_logo);
		Button redeemButton = (Button) findViewById(R.id.redeem_button);
		ImageView banner = (ImageView) findViewById(R.id.congrats_banner);
		if (mSorryImage != null) {
			banner.setImageBitmap(mSorryImage);
		} else {
			banner.setImageResource(R.drawable.pad_sorry);
		}
		TextView tv = (TextView) findViewById(R.id.congrats_label);
		tv.setText("To play you need an active network connection. Check your network connection and then try again.");
		resultBox.setVisibility(View.VISIBLE);
		padLogo.setVisibility(View.INVISIBLE);
		redeemButton.setVisibility(View.INVISIBLE);
	}

	// on game win animate all slots to pre determined best result
	private void gameWon() {

		// A win shows a fixed layout in which the middle row of every column uses a _win drawable;
		// it is not drawn at random.
		doSlotAnimation(mRow1Col1, R.drawable.pad_slot_r1_c1);
		doSlotAnimation(mRow2Col1, R.drawable.pad_slot_r2_c1_win);
		doSlotAnimation(mRow3Col1, R.drawable.pad_slot_r4_c1);

		doSlotAnimation(mRow1Col2, R.drawable.pad_slot_r1_c2);
		doSlotAnimation(mRow2Col2, R.drawable.pad_slot_r2_c2_win);
		doSlotAnimation(mRow3Col2, R.drawable.pad_slot_r5_c2);

		doSlotAnimation(mRow1Col3, R.drawable.pad_slot_r4_c3);
		doSlotAnimation(mRow2Col3, R.drawable.pad_slot_r2_c3_win);
		doSlotAnimation(mRow3Col3, R.drawable.pad_slot_r3_c3);

		// displays congrats banner
		ImageView banner = (ImageView) findViewById(R.id.congrats_banner);
		if (mWinnerImage != null) {
			banner.setImageBitmap(mWinnerImage);
		}

		// initialize facets
		View resultBox = findViewById(R.id.game_result_box);
		View padLogo = findViewById(R.id.pad_logo);
		Button redeemButton = (Button) findViewById(R.id.redeem_button);

		// redeem button opens the redeem screen
		redeemButton.setOnClickListener(new View.OnClickListener() {

			// The redeem screen gets the session id from authorization along with the prizes text.
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), GameRedeemActivity.class);
				intent.putExtra("SessionId", mSessionId);
				intent.putExtra("com.dornezo.theclub.prizes", mPrizesText);
				startActivity(intent);
			}
		});

		// displays congrats text view
		TextView tv = (TextView) findViewById(R.id.congrats_label);
		if (mWinnerText != null) {
			tv.setText(mWinnerText);
		} else {
			tv.setText("");
		}

		// initialize game result box on window
		resultBox.setVisibility(View.VISIBLE);
		// The redeem button is shown only on a win; the loss and repeat-play screens set it to
		// GONE.
		redeemButton.setVisibility(View.VISIBLE);

		// animate game result box into view
		Animation scrollLeftIn = AnimationUtils.loadAnimation(this, R.anim.page_scroll_left_in);
		// fillAfter keeps the box where the animation ends, and clearAnimation stops any running
		// animation before the new one starts.
		scrollLeftIn.reset();
		scrollLeftIn.setFillAfter(true);
		resultBox.clearAnimation();
		resultBox.startAnimation(scrollLeftIn);

		// animate pad logo facet out of view, scrolling to left side of screen
		Animation scrollLeftOut = AnimationUtils.loadAnimation(this, R.anim.page_scroll_left_out);
		scrollLeftOut.reset();
		scrollLeftOut.setFillAfter(true);
		padLogo.clearAnimation();
		padLogo.startAnimation(scrollLeftOut);
	}

	/**
	 * Returns one element of the list at random. An empty list would make nextInt throw, but
	 * initSlotResults always puts five entries in each list.
	 */
	private int getNextRandomSlotResult(Random generator, ArrayList<Integer> slotResults) {
		int rand = generator.nextInt(slotResults.size());
		int slotResult = slotResults.get(rand);
		return slotResult;
	}

	// on game loss display randomly selected slot results, the sorry banner and message, and a deal
	private void gameLost() {
		int slotResult;

		// One generator serves all nine picks, and each cell is chosen on its own from its
		// column's list.
		Random generator = new Random();
		slotResult = getNextRandomSlotResult(generator, mSlotResultsCol1);
		doSlotAnimation(mRow1Col1, slotResult);

		slotResult = getNextRandomSlotResult(generator, mSlotResultsCol1);
		doSlotAnimation(mRow2Col1, slotResult);

		slotResult = getNextRandomSlotResult(generator, mSlotResultsCol1);
		doSlotAnimation(mRow3Col1, slotResult);

		slotResult = getNextRandomSlotResult(generator, mSlotResultsCol2);
		doSlotAnimation(mRow1Col2, slotResult);

		slotResult = getNextRandomSlotResult(generator, mSlotResultsCol2);
		doSlotAnimation(mRow2Col2, slotResult);

		slotResult = getNextRandomSlotResult(generator, mSlotResultsCol2);
		doSlotAnimation(mRow3Col2, slotResult);

		slotResult = getNextRandomSlotResult(generator, mSlotResultsCol3);
		doSlotAnimation(mRow1Col3, slotResult);

		slotResult = getNextRandomSlotResult(generator, mSlotResultsCol3);
		doSlotAnimation(mRow2Col3, slotResult);

		slotResult = getNextRandomSlotResult(generator, mSlotResultsCol3);
		doSlotAnimation(mRow3Col3, slotResult);

		View resultBox = findViewById(R.id.game_result_box);
		View padLogo = findViewById(R.id.pad_logo);
		Button redeemButton = (Button) findViewById(R.id.redeem_button);

		ImageView banner = (ImageView) findViewById(R.id.congrats_banner);
		if (mSorryImage != null) {
			banner.setImageBitmap(mSorryImage);
		} else {
			banner.setImageResource(R.drawable.pad_sorry);
		}

		TextView tv = (TextView) findViewById(R.id.congrats_label);
		if (mSorryText != null) {
			tv.setText(mSorryText);
		} else {
			tv.setText("");
		}

		LinearLayout deal = (LinearLayout) findViewById(R.id.deal);
		// A deal cell appears only if a deal query has already delivered a row; a deal that
		// arrives later is not added to this screen.
		if (mDealInfo != null) {
			deal.addView(setAndGetDealCell(mDealInfo));
		}

		resultBox.setVisibility(View.VISIBLE);

		// animate game result box into view
		Animation scrollLeftIn = AnimationUtils.loadAnimation(this, R.anim.page_scroll_left_in);
		scrollLeftIn.reset();
		scrollLeftIn.setFillAfter(true);
		resultBox.clearAnimation();
		resultBox.startAnimation(scrollLeftIn);

		// animate pad logo facet out of view, scrolling to left side of screen
		Animation scrollLeftOut = AnimationUtils.loadAnimation(this, R.anim.page_scroll_left_out);
		scrollLeftOut.reset();
		scrollLeftOut.setFillAfter(true);
		padLogo.clearAnimation();
		padLogo.startAnimation(scrollLeftOut);

		redeemButton.setVisibility(View.GONE);
	}

	/**
	 * Shown straight from the play reply when it lacks valid=true, without waiting for a shake,
	 * together with any deal already loaded.
	 */
	private void gameNotFirst() {
		// initialize facets
		View resultBox = findViewById(R.id.game_result_box);
		View padLogo = findViewById(R.id.pad_logo);
		Button redeemButton = (Button) findViewById(R.id.redeem_button);
		LinearLayout deal = (LinearLayout)findViewById(R.id.deal);
		if(mDealInfo != null){
			deal.addView(setAndGetDealCell(mDealInfo));
		}
		ImageView banner = (ImageView) findViewById(R.id.congrats_banner);
		if (mSorryImage != null) {
			banner.setImageBitmap(mSorryImage);
		} else {
			banner.setImageResource(R.drawable.pad_sorry);
		}

		// displays congrats text view
		TextView tv = (TextView) findViewById(R.id.congrats_label);
		tv.setText("You have already played today. Come back tomorrow for another chance to win!");
		// initialize game result box on window
		resultBox.setVisibility(View.VISIBLE);

		// animate game result box into view
		Animation scrollLeftIn = AnimationUtils.loadAnimation(this, R.anim.page_scroll_left_in);
		scrollLeftIn.reset();
		scrollLeftIn.setFillAfter(true);
		resultBox.clearAnimation();
		resultBox.startAnimation(scrollLeftIn);

		// animate pad logo facet out of view, scrolling to left side of screen
		Animation scrollLeftOut = AnimationUtils.loadAnimation(this, R.anim.page_scroll_left_out);
		scrollLeftOut.reset();
		scrollLeftOut.setFillAfter(true);
		padLogo.clearAnimation();
		padLogo.startAnimation(scrollLeftOut);

		redeemButton.setVisibility(View.GONE);
	}

	/**
	 * Runs only after authorization has returned a non-empty session id, and builds the play
	 * request from stored user details.
	 */
	private void startGamePlayCheckForWin() {

		String email = TheClubApplication.getStoredValue("PlayADay_Email", null);
		String birthdate = TheClubApplication.getStoredValue("PlayADay_Birthdate", null);
		TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// The device identifier falls back from the device id to the SIM serial number and then to
		// ANDROID_ID, stopping at the first non-null value.
		String deviceId = telManager.getDeviceId();
		if (deviceId == null) {
			deviceId = telManager.getSimSerialNumber();
			if (deviceId == null) {
				deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
			}
		}
		Location myLocation = MyLocationHelper.getMyLastKnownLocation(getApplicationContext());

		int playGameDistance;
		// distanceTo gives metres, and the value is capped at 10000. For example, 12,500 m is sent
		// as 10000 and 350.7 m as 350; an invalid last-known location is also sent as 10000.
		boolean isValidLocation = MyLocationHelper.isValidLocation((float) myLocation.getLatitude(), (float) myLocation.getLongitude());
		if (isValidLocation) {
			Location venueLocation = new Location("");
			venueLocation.setLatitude(mVenue.getLocation().getLatitude());
			venueLocation.setLongitude(mVenue.getLocation().getLongitude());
			double distance = venueLocation.distanceTo(myLocation);
			if (distance > 10000) {
				distance = 10000;
			}
			playGameDistance = (int) distance;
		} else {
			playGameDistance = 10000;
		}

		// Every string parameter is URL-encoded; the distance goes in as a plain integer.
		String playGameUrl = String.format("%s?email=%s&UDID=%s&dob=%s&SessionID=%s&distance=%s", "http://game.example/PlayGame.aspx", URLEncoder.encode(email), URLEncoder.encode(deviceId), URLEncoder.encode(birthdate), URLEncoder.encode(mSessionId), playGameDistance);
		HttpAsyncTask httpAsyncTask = new HttpAsyncTask(playGameUrl, "GET");
		httpAsyncTask.setTag(TAG_GAME_DIDWIN);
		httpAsyncTask.setDelegate(this);
		httpAsyncTask.setLogging(false);
		httpAsyncTask.execute();
	}

	@Override
	public void onHttpAsyncTaskSuccess(HttpAsyncTask httpRequest, String responseBody) {
		// The tag set before execute decides which reply this is.
		switch ((Integer) httpRequest.getTag()) {
		case TAG_GAME_AUTHORIZE:
			mSessionId = simpleXmlValueFetch(responseBody, "SessionID");
			// A missing or empty SessionID element counts as an authorization failure.
			if (mSessionId != null && mSessionId.length() > 0) {
				startGamePlayCheckForWin();
			} else {
				mProgressDialog.dismiss();
				checkForWinFailed();
			}
			break;
		case TAG_GAME_DIDWIN:
			// The dialog closes when the play reply arrives; on a valid reply the user must then
			// shake to see the reels.
			mProgressDialog.dismiss();
			String valid = simpleXmlValueFetch(responseBody, "valid");
			// valid is compared case-insensitively; any other value, or a missing element, is
			// treated as already played today.
			if (valid != null && valid.equalsIgnoreCase("true")) {
				String won = simpleXmlValueFetch(responseBody, "won");
				if (won.equalsIgnoreCase("true")) {
					mDidWin = true;
				} else {
					mDidLose = true;
				}
			} else {
				gameNotFirst();
			}
			break;
		}
	}

	@Override
	public void onHttpAsyncTaskComplete(HttpAsyncTask httpRequest) {

	}

	@Override
	public void onHttpAsyncTaskFail(HttpAsyncTask httpRequest, Throwable underlyingException) {
		// Any failure of either request ends on the network-error result box.
		mProgressDialog.dismiss();
		checkForWinFailed();
	}

	/**
	 * A CDATA value loses its 9-character prefix and its last 3 characters, so "<![CDATA[a<b]]>"
	 * becomes "a<b". Otherwise entities are replaced, with &amp; last so that "&amp;lt;" turns
	 * into "&lt;" and not "<".
	 */
	private String xmlDecode(String value) {
		StringBuffer decodedValue = new StringBuffer(value);

		if (decodedValue.length() >= 9 && decodedValue.substring(0, 9).equals("<![CDATA[")) {
			decodedValue.delete(0, 9);
			decodedValue.delete(decodedValue.length() - 3, decodedValue.length());
		} else {
			String replaceString = decodedValue.toString();
			replaceString = replaceString.replaceAll("&gt;", ">");
			replaceString = replaceString.replaceAll("&lt;", "<");
			replaceString = replaceString.replaceAll("&apos;", "'");
			replaceString = replaceString.replaceAll("&quot;", "\"");
			replaceString = replaceString.replaceAll("&amp;", "&");
			decodedValue = new StringBuffer(replaceString);
		}

		return decodedValue.toString();
	}

	private String xmlEncode(String value) {

		String replaceString = value;
		replaceString = replaceString.replaceAll("&", "&amp;");
		replaceString = replaceString.replaceAll(">", "&gt;");
		replaceString = replaceString.replaceAll("<", "&lt;");
		replaceString = replaceString.replaceAll("'", "&apos;");
		replaceString = replaceString.replaceAll("\"", "&quot;");
		return replaceString;
	}

	/**
	 * Finds the first opening tag and the first matching closing tag after it, then skips the
	 * opening tag, which is element length plus 2 characters long. For "<won>true</won>" the start
	 * is 0 and the element length is 3, so substring(5, 9) gives "true". It returns null if either
	 * tag is missing, and an empty element comes back as "" without decoding. A tag with
	 * attributes does not match.
	 */
	private String simpleXmlValueFetch(String xml, String element) {
		String value = null;
		int elementValueStart = xml.indexOf(String.format("<%s>", element));
		if (elementValueStart >= 0) {
			int elementValueEnd = xml.indexOf(String.format("</%s>", element), elementValueStart);

			if (elementValueEnd >= 0) {
				value = xml.substring(elementValueStart + 2 + element.length(), elementValueEnd);

				if (value.length() > 0) {
					value = xmlDecode(value);
				}
			}
		}

		return value;
	}

	// Selection args for the favorites deal query: favorite place uuids followed by the deal type.
	private String[] buildSelectionArgsForFavoritesQuery(String dealType) {
		// The favorite place uuids come first, in the map's iteration order, and the deal type is
		// added last to fill the trailing type=? placeholder. For favorites A and B with "Sale"
		// the result is [A, B, "Sale"]. It returns null when there are no favorites, which matches
		// the null selection below.
		ArrayList<String> favUUIDs = new ArrayList<String>();
		List<Map.Entry<String, String>> list = new ArrayList<Map.Entry<String, String>>(mFavorites.entrySet());
		for (int i = 0; i < mFavorites.size(); i++) {
			favUUIDs.add(list.get(i).getKey());
		}
		String[] favs;
		if (mFavorites.size() > 0) {
			favUUIDs.add(dealType);
			favs = favUUIDs.toArray(new String[favUUIDs.size()]);
		} else {
			favs = null;
		}
		return favs;
	}

	/**
	 * For two favorites this builds "(place_uuid=? or place_uuid=?) and type=?". The replace swaps
	 * the trailing 4-character " or " for ") and ". With no favorites it returns null, so the
	 * query is passed no filter.
	 */
	private String buildSelectionForFavoritesQuery() {

		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < mFavorites.size(); i++) {
			sb.append("place_uuid=? or ");
		}
		String favSelectClause;
		if (mFavorites.size() > 0) {
			// group the place clauses so the type filter applies to all of them
			sb.insert(0, "(");
			sb.replace(sb.length() - 4, sb.length(), ") and ");
			sb.append("type=?");
			favSelectClause = sb.toString();
		} else {
			favSelectClause = null;
		}
		return favSelectClause;
	}

	private void loadDeals() {
		// The result arrives through mDealLoadReceiver at mDealLoadHandler.
		DealsService.loadDestinationDeals(this, mDealLoadReceiver, null, mVenue.getVenueUUID());
	}


	// Listen to the result from the Service.
	private final DetachableResultReceiver.Receiver mDealLoadHandler = new DetachableResultReceiver.Receiver() {

		public void onReceiveResult(int resultCode, Bundle resultData) {
			resultData.getBoolean("cached-result");
			String errorText = resultData.getString("error-text");
			Uri resultUri = resultData.getParcelable("result-uri");
			switch (resultCode) {
			// Only result code 2 is handled: it stores the URI for the fallback query and, when
			// there is no error text, starts the sales and events favorites queries; any other
			// code throws.
			case 2: {
				mResultUri = resultUri;

				if (errorText != null) {
					Log.d("TheClub", "Error getting destination deals: " + errorText);
				} else {

					// The two queries run in parallel, and their completion order is not fixed, so
					// QueryHandler's flags handle either order.
					mQueryHandler.startQuery(mQueryHandler.TOKEN_GET_SALES_FAVORITES, resultUri, resultUri, null, buildSelectionForFavoritesQuery(), buildSelectionArgsForFavoritesQuery("Sale"), null);

					mQueryHandler.startQuery(mQueryHandler.TOKEN_GET_EVENTS_FAVORITES, resultUri, resultUri, null, buildSelectionForFavoritesQuery(), buildSelectionArgsForFavoritesQuery("Event"), null);
				}
				break;
			}
			default:
				throw new IllegalArgumentException("Unknown resultCode: " + resultCode);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mProgressDialog.dismiss();
		mDealLoadReceiver.clearReceiver();
		mShaker.close();
	}



	// Rules option menu
	public boolean onCreateOptionsMenu(Menu menu) {
		// The Rules item opens the rules screen with the rules text from the extras; it returns
		// false so normal menu handling still runs.
		menu.add("Rules").setIcon(R.drawable.ic_menu_rules).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			public boolean onMenuItemClick(MenuItem item) {
				Intent intent = new Intent(getApplicationContext(), PlayADayRulesActivity.class);
				intent.putExtra("com.dornezo.theclub.rules", mRulesText);
				startActivity(intent);
				return false;
			}
		});
		return super.onCreateOptionsMenu(menu);
	}

	// Get a random row and set deal info
	private void setDealInfo(Cursor cursor) {
		// Chooses one row at random; with a count of 4, the position falls between 0 and 3. A null
		// or empty cursor leaves mDealInfo unchanged.
		if (cursor != null) {
			int count = cursor.getCount();
			if (count > 0) {
				mDealInfo = new ArrayList<String>();
				int position;
				Random generator = new Random();
				position = generator.nextInt(count);
				cursor.moveToPosition(position);
				mDealInfo = addDealInfo(cursor);
			}
		}
	}

	// Add deal info
	private ArrayList<String> addDealInfo(Cursor cursor) {
		// The order of the strings is fixed: setAndGetDealCell reads indices 1, 2, 3 and 5, the
		// click handler reads 6, and the place name is looked up from the uuid at index 0, so the
		// uuid must be added first.
		ArrayList<String> dealInfo = new ArrayList<String>();

		dealInfo.add(PIDataUtils.getString(cursor, "place_uuid"));
		dealInfo.add(PIDataUtils.getString(cursor, "title"));
		dealInfo.add(PIDataUtils.getString(cursor, "start_date"));
		dealInfo.add(PIDataUtils.getString(cursor, "end_date"));
		dealInfo.add(PIDataUtils.getPlaceName(mVenue, dealInfo.get(0)));
		dealInfo.add(PIDataUtils.getString(cursor, "type"));
		dealInfo.add(PIDataUtils.getString(cursor, "display_image"));
		dealInfo.add(PIDataUtils.getString(cursor, "description"));

		return dealInfo;
	}

	private View setAndGetDealCell(ArrayList<String> dealInfo) {
		// Builds a fresh sale cell each time it is called, filled from the given deal info.
		View storeDealCell = View.inflate(getApplicationContext(), R.layout.storesale_cell, null);

		TextView saleTitle = (TextView) storeDealCell.findViewById(R.id.title);
		TextView leftMonth = (TextView) storeDealCell.findViewById(R.id.left_month);
		TextView rightMonth = (TextView) storeDealCell.findViewById(R.id.right_month);
		TextView dateRange = (TextView) storeDealCell.findViewById(R.id.date_range);

		saleTitle.setText(dealInfo.get(1));

		String startDate = dealInfo.get(2);
		String endDate = dealInfo.get(3);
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

		// The days start out as "", so a missing date gives an empty side; the range is skipped
		// only if DateUtils returns null.
		if (startDay != null && endDay != null) {
			dateRange.setText(String.format("%s-%s", startDay, endDay));
		}
		// The type is captured for the click listener. Only "Sale" and "Event" lead to
		// loadPromoImage, and loadPromoImage is what starts the detail screen.
		final String dealType = dealInfo.get(5);

		storeDealCell.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The intent is stored in mIntent because loadPromoImage's download callback
				// starts it later.
				mIntent = new Intent(getApplicationContext(), PromoDetailActivity.class);
				Bundle bundle = new Bundle();

				if (dealType.equals("Sale")) {
					bundle.putStringArrayList("sale_info", mDealInfo);
					mIntent.putExtra("sale_bundle", bundle);
					loadPromoImage(mDealInfo.get(6));
				} else if (dealType.equals("Event")) {
					bundle.putStringArrayList("event_info", mDealInfo);
					mIntent.putExtra("event_bundle", bundle);
					loadPromoImage(mDealInfo.get(6));
				}
				mIntent.putExtra("promo_from_store_detail", true);
			}
		});
		return storeDealCell;
	}
	private void loadPromoImage(String url) {
		// Download promo image and send to promo activity
		ImageDownloader id = new ImageDownloader();
		id.download(url, new ImageDownloader.BitmapDownloaderDelegate() {
			public void downloadComplete(Bitmap bitmap) {
				if (bitmap != null) {
					Bundle bundle = new Bundle();
					byte[] bitmapData = ImageUtils.bitmapToByteArray(bitmap);
					bundle.putByteArray("image_byte_array", bitmapData);
					mIntent.putExtra("image_byte_array_bundle", bundle);
				}
				startActivity(mIntent);
			}
			public void downloadFailed(Exception ex) {
				startActivity(mIntent);
			}
		});
	}

	// Reset
	public void onResume() {
		super.onResume();

		// The deal query flags are boxed Booleans that start out null and are unboxed in
		// onQueryComplete; this line gives them values and clears them on each resume.
		mSalesReceived = mEventsReceived = mEventLoaded = mSaleLoaded = mAllDealsLoaded = false;

		// Closes this screen when the application reports it is heading to the overview.
		if (TheClubApplication.isGoingOverview()) {
			finish();
		}
	}

	/**
	 * An indeterminate spinner shown from onCreate until a web request answers or fails.
	 */
	private void showGameLoadingProgressDialog() {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setMessage("Loading game...");
		mProgressDialog.show();
	}

	/**
	 * Tokens 1 and 2 are the favorites sales and events queries, and token 3 is the all-deals
	 * fallback.
	 */
	private class QueryHandler extends AsyncQueryHandler {
		public static final int TOKEN_GET_SALES_FAVORITES = 1;
		public static final int TOKEN_GET_EVENTS_FAVORITES = 2;
		public static final int TOKEN_GET_ALL_DEALS = 3;

		public QueryHandler() {
			super(getContentResolver());
		}

		/**
		 * The first favorites query that returns rows supplies the deal, unless the other has
		 * already done so. When one returns empty after the other came back without loading a
		 * deal, the all-deals query starts. For example, sales arrives empty first, so nothing
		 * happens; events then arrives empty, and because mSalesReceived is true and mSaleLoaded
		 * is false, the fallback runs.
		 */
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			switch (token) {
			case TOKEN_GET_SALES_FAVORITES:
				mSalesReceived = true;
				if (cursor.getCount() > 0 && !mEventLoaded) {
					mSaleLoaded = true;
					setDealInfo(cursor);
				} else {
					if (!mEventLoaded && mEventsReceived && !mAllDealsLoaded) {
						mQueryHandler.startQuery(mQueryHandler.TOKEN_GET_ALL_DEALS, mResultUri, mResultUri, null, null, null, null);
					}
				}
				break;
			case TOKEN_GET_EVENTS_FAVORITES:
				mEventsReceived = true;
				if (cursor.getCount() > 0 && !mSaleLoaded) {
					mEventLoaded = true;
					setDealInfo(cursor);
				} else {
					if (!mSaleLoaded && mSalesReceived && !mAllDealsLoaded) {
						mQueryHandler.startQuery(mQueryHandler.TOKEN_GET_ALL_DEALS, mResultUri, mResultUri, null, null, null, null);
					}
				}
				break;
			case TOKEN_GET_ALL_DEALS:
				if (cursor.getCount() > 0) {
					mAllDealsLoaded = true;
					setDealInfo(cursor);
				}
				break;
			default:
				throw new IllegalArgumentException("Unknown token: " + token);
			}
			// setDealInfo has already copied the chosen row into strings, so closing the cursor
			// here keeps the deal data.
			cursor.close();
		}
	}
}
