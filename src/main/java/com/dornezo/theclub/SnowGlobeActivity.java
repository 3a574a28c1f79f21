/*
 * Runs a once-a-day shake-to-play game for the current venue. onCreate shows a loading dialog and
 * asks a game web service for a session id. It then sends a play request carrying the stored
 * email, birth date, a device identifier and a clamped distance to the venue, and the reply only
 * sets a win or lose flag; the result panel appears on the next shake stop reported by the Shaker
 * callback. In parallel, DealsService loads the venue's deals and a QueryHandler picks one random
 * favorite sale or event, falling back to all deals. That deal's fields fill a clickable cell on
 * the loss and already-played panels. Images and texts come from the starting intent's extras,
 * with images scaled down by screen density.
 */
package com.dornezo.theclub;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.AsyncQueryHandler;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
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
import com.dornezo.theclub.widget.SnowView;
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
 * Implements Shaker.Callback to react to shakes and HttpAsyncTaskDelegate to receive both
 * web-service replies, which are told apart by the tag set on each task.
 */
public class SnowGlobeActivity extends Activity implements Shaker.Callback, HttpAsyncTaskDelegate
{
	/**
	 * Set on each HttpAsyncTask so onHttpAsyncTaskSuccess can tell the authorize reply from the
	 * play reply.
	 */
	private static final int TAG_GAME_AUTHORIZE = 0;
	private static final int TAG_GAME_DIDWIN = 1;

	/**
	 * Both stay null until the first counted shake stop; startSnowAnimations uses the null check
	 * so each view is looked up and started once.
	 */
	private SnowView mSnowViewBack = null;
	private SnowView mSnowViewFront = null;
	
	/**
	 * Created in onCreate with the arguments 1.25 and 500L and this activity as callback; closed
	 * in onDestroy.
	 */
	private Shaker mShaker;

	/**
	 * Guards authorizeWebservice so at most one authorize request is sent per activity instance.
	 */
	private boolean mHasChecked = false;
	/**
	 * mGamePlayed becomes true once a result panel has been shown; mDidWin and mDidLose are set by
	 * the play reply and read on shake stop.
	 */
	private boolean mGamePlayed;
	private boolean mDidWin;
	private boolean mDidLose;
	
	private PIMapVenue mVenue;
	
	private GestureDetector mGestureDetector;

	/**
	 * Parsed from the authorize reply; sent with the play request and handed to the redeem screen
	 * when the user wins.
	 */
	private String mSessionId;
	private String mPrizesText;
	private String mRulesText;
	private String mSorryText;
	private String mWinnerText;
	private String mIntroText;
	
	private ProgressDialog mProgressDialog;
	
	private Integer mReplayDistance;
	
	private Bitmap mBackGroundImage;
	private Bitmap mIntroImage;
	private Bitmap mSorryImage;
	private Bitmap mWinnerImage;
	
	private ImageView mRewardImage;
	
	private ArrayList<Bitmap> mGoodImages;
	private ArrayList<Bitmap> mBadImages;
	
	/**
	 * Built by the deal cell's click listener and started later by loadPromoImage's download
	 * callback, which may first add the image bytes to it.
	 */
	private Intent mIntent;
	
	/**
	 * Eight strings in the order written by addDealInfo; null until a deal query returns at least
	 * one row.
	 */
	private ArrayList<String> mDealInfo;
	
	private QueryHandler mQueryHandler;
	private DetachableResultReceiver mDealLoadReceiver;
	
	/**
	 * Results Uri from DealsService, kept so the all-deals fallback query can reuse it.
	 */
	private Uri mResultUri;
	
	/**
	 * Coordinate the two favorites queries: which replies have arrived, which list supplied the
	 * deal, and whether the all-deals fallback did; reset in onResume.
	 */
	private Boolean mEventsReceived;
    private Boolean mEventLoaded;
    private Boolean mSalesReceived;
    private Boolean mSaleLoaded;
    private Boolean mAllDealsLoaded;
    
    /**
     * Keyed by place uuid; the keys become the selection args of the favorites queries.
     */
    HashMap<String, String> mFavorites;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The venue is needed below for the favorites read and loadDeals, and later for the
		// distance check and place names.
		mVenue = TheClubApplication.getCurrentVenue();
		
		StandardActivity.setContentView(this, R.layout.snowglobe, "Play-A-Day");
		
		// The dialog must exist before any request is sent, since both reply paths and onDestroy
		// dismiss it.
		showGameLoadingProgressDialog();
		
		// Runs asynchronously; the reply arrives later through onHttpAsyncTaskSuccess or
		// onHttpAsyncTaskFail.
		authorizeWebservice(); // Try to authorize with the service.
		
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		
		// Must run before setGameImages, which only reads the bitmap fields filled here.
		initGameImages(bundle); // Load all of the images from the previous activity.
		setGameImages(); // Set images for the game.
		initGameText(bundle); // Load up all of the text from the previous activity.
		mQueryHandler = new QueryHandler();
		// The Handler is created on the thread running onCreate, so deal results are posted back
		// to that thread.
		mDealLoadReceiver = new DetachableResultReceiver(new Handler());
        mDealLoadReceiver.setReceiver(mDealLoadHandler);
        // Must be read before loadDeals, since the receiver builds its query selection from
        // mFavorites.
        mFavorites = FavoriteHelper.readFavorites(getApplicationContext(), mVenue.getVenueUUID());
        
        loadDeals();
        
		mShaker = new Shaker(this, 1.25d, 500L, this);
		
		// Kept invisible so the first showRewardAnimation call makes it visible and plays the grow
		// animation.
		mRewardImage = (ImageView)findViewById(R.id.reward_image);
		mRewardImage.setVisibility(View.INVISIBLE);
	}

	/**
	 * Initializes all of the images for this activity.
	 */
	private void setGameImages()
	{
		// The sorry image is not set here; the loss and failure paths put it into the same banner
		// view when needed.
		ImageView tempImage;
		
		if (mBackGroundImage != null)
		{
			tempImage = (ImageView)findViewById(R.id.pad_background);
			tempImage.setImageBitmap(mBackGroundImage);
		}

		if (mIntroImage != null)
		{
			tempImage = (ImageView)findViewById(R.id.pad_logo);
			tempImage.setImageBitmap(mIntroImage);
		}
		
		if (mWinnerImage != null) // This image may or may not be loaded.
		{
			tempImage = (ImageView)findViewById(R.id.congrats_banner);
			tempImage.setImageBitmap(mWinnerImage);
		}
	}
	
	private void initGameText(Bundle bundle)
	{
		// A missing string key leaves the field null; the win and loss panels then show an empty
		// label. A missing replay distance reads as 0.
		mRulesText = bundle.getString("com.dornezo.theclub.rules");
		
		mIntroText = bundle.getString("com.dornezo.theclub.introText");
		mSorryText = bundle.getString("com.dornezo.theclub.sorryText");
		mWinnerText = bundle.getString("com.dornezo.theclub.winnerText");
		mPrizesText = bundle.getString("com.dornezo.theclub.prizes");
		
		mReplayDistance = bundle.getInt("com.dornezo.theclub.replayDistance");
	}
	
	private void initGameImages(Bundle bundle)
	{
		String gameBgImageURL = bundle.getString("com.dornezo.theclub.game_bg_image_url");
		String gameWinnerImageURL = bundle.getString("com.dornezo.theclub.game_winner_image_url");
		String gameSorryImageURL = bundle.getString("com.dornezo.theclub.game_sorry_image_url");
		String gameIntroImageURL = bundle.getString("com.dornezo.theclub.game_intro_image_url");
		
		ArrayList<String> gameGoodImages = bundle.getStringArrayList("com.dornezo.theclub.game_good_images");
		ArrayList<String> gameBadImages = bundle.getStringArrayList("com.dornezo.theclub.game_bad_images");
		
		if (gameBgImageURL != null)
		{
			// Each image is looked up through the image cache and then scaled; a null lookup stays
			// null through scaleBitmap, and later code falls back to a bundled drawable.
			mBackGroundImage = ImageCacheService.getImage(this.getApplicationContext(), gameBgImageURL);
			mBackGroundImage = scaleBitmap(mBackGroundImage);
		}
		
		if (gameWinnerImageURL != null)
		{
			mWinnerImage = ImageCacheService.getImage(this.getApplicationContext(), gameWinnerImageURL);
			mWinnerImage = scaleBitmap(mWinnerImage);
		}
		
		if (gameSorryImageURL != null)
		{
			mSorryImage = ImageCacheService.getImage(this.getApplicationContext(), gameSorryImageURL);
			mSorryImage = scaleBitmap(mSorryImage);
		}
		
		if (gameIntroImageURL != null)
		{
			mIntroImage = ImageCacheService.getImage(this.getApplicationContext(), gameIntroImageURL);
			mIntroImage = scaleBitmap(mIntroImage);
		}
		
		mGoodImages = new ArrayList<Bitmap>();
		mBadImages = new ArrayList<Bitmap>();
		
		if (gameGoodImages != null)
		{
			for (int i = 0; i < gameGoodImages.size(); ++i)
			{
				// Order of the URL list is kept, so gameWon's choice of index 0 is the first good
				// image URL.
				mGoodImages.add(scaleBitmap(ImageCacheService.getImage(this, gameGoodImages.get(i))));
			}
		}
		
		if (gameBadImages != null)
		{
			for (int i = 0; i < gameBadImages.size(); ++i)
			{
				mBadImages.add(scaleBitmap(ImageCacheService.getImage(this, gameBadImages.get(i))));
			}
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		return super.onTouchEvent(event);
	}
	
	private void startSnowAnimations()
	{

		// A later call finds the field set and does nothing, so snow is never restarted.
		if (mSnowViewBack == null)
		{
			mSnowViewBack = (SnowView)findViewById(R.id.snowflakes_behind);
			mSnowViewBack.startAnimation();
		}

		if (mSnowViewFront == null)
		{
			mSnowViewFront = (SnowView)findViewById(R.id.snowflakes_front);
			mSnowViewFront.startAnimation();
		}
	}
	
	/**
	 * Nothing happens when shaking begins; the game reacts only to the end of a shake.
	 */
	public void shakingStarted()
	{
	}
	
	/**
	 * If a shake ends before the play reply has arrived, both flags are false and nothing happens,
	 * so the user has to shake again.
	 */
	public void shakingStopped()
	{
		// Only the first shake stop after the result has arrived counts.
		if (!mGamePlayed && (mDidWin || mDidLose))
		{
			startSnowAnimations(); // Start the snow falling.
			
			// Set before showing the panel so further shake stops are ignored.
			mGamePlayed = true;
			
			if (mDidWin)
			{
				gameWon();
			}
			
			if (mDidLose)
			{
				gameLost();
			}
		}
	}

	/**
	 * Authorizes with the game service to get a session id.
	 */
	private void authorizeWebservice()
	{
		// The flag is set before the request goes out, so a second call cannot send another
		// request even while the first is pending.
		if (!mHasChecked)
		{
			mHasChecked = true;

			// Both query values are passed through URLEncoder before being placed in the query
			// string.
			String url = String.format("%s?u=%s&p=%s", 
					"https://game.example/AuthorizeService.aspx", 
					URLEncoder.encode("aXBob25l-w+dmQdaJCZ8="), 
					URLEncoder.encode("Y2x1Yl90aGVfaXBob25lMSE=-vp/ioeLZQts="));
			
			HttpAsyncTask task = new HttpAsyncTask(url, "GET");
			
			task.setTag(TAG_GAME_AUTHORIZE);	
			task.setDelegate(this);	
			// Turns logging off for this request on the task.
			task.setLogging(false);
			task.execute();
		}
	}
	
	/**
	 * Scales a Bitmap so it is valid for the given device density.
	 */
	private Bitmap scaleBitmap(Bitmap bitmap)
	{
		// Worked example for a 400x200 bitmap: low density gives 100x50, medium density gives
		// 200x100, and any other density gives 300x150. Sizes are truncated to int, and null input
		// returns null.
		Bitmap scaledBitmap = null;
		
		if (bitmap != null)
		{
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			
			if (metrics.densityDpi == DisplayMetrics.DENSITY_LOW)
			{
				scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int)(bitmap.getWidth() * 0.25f), (int)(bitmap.getHeight() * 0.25f), true);
			}
			else if (metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM)
			{
				scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int)(bitmap.getWidth() * 0.5f), (int)(bitmap.getHeight() * 0.5f), true);
			}
			else
			{
				scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int)(bitmap.getWidth() * 0.75f), (int)(bitmap.getHeight() * 0.75f), true);
			}
		}
		else
		{
			scaledBitmap = bitmap;
		}
		
		return scaledBitmap;
	}
	
	/**
	 * Reached when either request fails or the authorize reply has no session id.
	 */
	private void checkForWinFailed()
	{
		// This view is shown when a request fails or authorize yields no session id.
		View myLayout = this.findViewById(R.id.game_result_box);
		View logoLayout = this.findViewById(R.id.pad_logo);
		Button redeemButton = (Button)this.findViewById(R.id.redeem_button);
		ImageView image = (ImageView)this.findViewById(R.id.congrats_banner);
		
		// Try to load the custom sorry image.
		if (mSorryImage != null)
		{
			image.setImageBitmap(mSorryImage);
		}
		else // Fallback to the default image.
		{
			image.setImageResource(R.drawable.pad_sorry);
		}
		
		TextView tv = (TextView)findViewById(R.id.congrats_label);
		// The message is fixed text, not mSorryText.
		tv.setText("To play you need an active network connection. Check your network connection and then try again.");
		
		myLayout.setVisibility(View.VISIBLE);
		// The logo is hidden at once here, while the win and loss panels slide it out with an
		// animation.
		logoLayout.setVisibility(View.INVISIBLE);
		redeemButton.setVisibility(View.INVISIBLE);	
	}
	
	/**
	 * Displays our custom reward image.
	 * @param bitmap - our bitmap that we want displayed. 
	 */
	private void showRewardAnimation(Bitmap bitmap)
	{
		// The bitmap is replaced on every call, but the grow animation plays only when the view is
		// not yet visible, so it plays at most once; fill-after keeps its end state.
		mRewardImage.setImageBitmap(bitmap);

		if (mRewardImage.getVisibility() != View.VISIBLE)
		{
			mRewardImage.setVisibility(View.VISIBLE);

			Animation clockAnim = AnimationUtils.loadAnimation(this, R.anim.grow_fade_in_center);
			clockAnim.reset();
			clockAnim.setFillAfter(true);

			mRewardImage.clearAnimation();
			mRewardImage.startAnimation(clockAnim);
		}
	}
	
	/**
	 * Overloaded function that displays a reward image.
	 * @param resourceId - our Android resource Id for our image that we want to display.
	 */
	private void showRewardAnimation(int resourceId)
	{
		// Same visibility guard as the bitmap overload, so switching between the two forms never
		// replays the animation.
		mRewardImage.setImageResource(resourceId);

		if (mRewardImage.getVisibility() != View.VISIBLE)
		{
			mRewardImage.setVisibility(View.VISIBLE);

			Animation clockAnim = AnimationUtils.loadAnimation(this, R.anim.grow_fade_in_center);
			clockAnim.reset();
			clockAnim.setFillAfter(true);

			mRewardImage.clearAnimation();
			mRewardImage.startAnimation(clockAnim);
		}
	}
	
	private void gameWon()
	{
		View view;
		ImageView image;
		TextView tv;
		
		// Always shows the first good image, while the loss paths pick a random bad image.
		if (mGoodImages != null && mGoodImages.size() > 0)
		{
			showRewardAnimation(mGoodImages.get(0));
		}
		else // Fallback to the default image.
		{
			showRewardAnimation(R.drawable.gift_card);
		}

		view = this.findViewById(R.id.game_result_box);
		View logoLayout = this.findViewById(R.id.pad_logo);
		Button redeemButton = (Button)this.findViewById(R.id.redeem_button);
		
		// The redeem screen receives the session id and prizes text; the button is made visible
		// below only on this path.
		redeemButton.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v)
			{
				Intent intent = new Intent(getApplicationContext(), GameRedeemActivity.class);
				
				intent.putExtra("SessionId", mSessionId);
				intent.putExtra("com.dornezo.theclub.prizes", mPrizesText);
				startActivity(intent);
			}
		});
		
		// Try to load the winner banner image.
		image = (ImageView)this.findViewById(R.id.congrats_banner);
		if (mWinnerImage != null)
		{
			image.setImageBitmap(mWinnerImage);
		}
		
		tv = (TextView)findViewById(R.id.congrats_label);
		// A null winner text clears the label rather than keeping whatever text the layout holds.
		if (mWinnerText != null)
		{
			tv.setText(mWinnerText);
		}
		else
		{
			tv.setText("");
		}
		
		// Unlike the loss paths, no deal cell is added to the win panel.
		view.setVisibility(View.VISIBLE);
		redeemButton.setVisibility(View.VISIBLE);

		// The result box slides in with page_scroll_left_in and the logo slides out with
		// page_scroll_left_out; fill-after keeps both end positions.
		Animation pageScroll = AnimationUtils.loadAnimation(this, R.anim.page_scroll_left_in);
		pageScroll.reset();
		pageScroll.setFillAfter(true);

		view.clearAnimation();
		view.startAnimation(pageScroll);

		pageScroll = AnimationUtils.loadAnimation(this, R.anim.page_scroll_left_out);
		pageScroll.reset();
		pageScroll.setFillAfter(true);

		logoLayout.clearAnimation();
		logoLayout.startAnimation(pageScroll);
	}

	/**
	 * Shows the result when the user lost.
	 */
	private void gameLost()
	{
		View view;
		// With three bad images, nextInt(3) yields 0, 1 or 2, so each is equally likely.
		Random generator = new Random();
		ImageView image;
		TextView tv;
		
		if (mBadImages != null && mBadImages.size() > 0)
		{
			int randomIndex = generator.nextInt(mBadImages.size());
			
			showRewardAnimation(mBadImages.get(randomIndex));
		}
		else // Fallback to the default image.
		{
			showRewardAnimation(R.drawable.penguin);
		}
		
		view = this.findViewById(R.id.game_result_box);
		View logoLayout = this.findViewById(R.id.pad_logo);
		Button redeemButton = (Button)this.findViewById(R.id.redeem_button);
		
		// Try to load the custom sorry image.
		image = (ImageView)this.findViewById(R.id.congrats_banner);
		if (mSorryImage != null)
		{
			image.setImageBitmap(mSorryImage);
		}
		else // Fallback to the default image.
		{
			image.setImageResource(R.drawable.pad_sorry);
		}
		
		tv = (TextView)findViewById(R.id.congrats_label);
		if (mSorryText != null)
		{
			tv.setText(mSorryText);
		}
		else
		{
			tv.setText("");
		}
		
		LinearLayout dealContainer = (LinearLayout)findViewById(R.id.deal);
		
		// The cell is added only if a deal query has already set mDealInfo; nothing adds it if the
		// deal arrives after the panel is shown.
		if (mDealInfo != null)
		{
			dealContainer.addView(setAndGetDealCell(mDealInfo));
		}
		
		view.setVisibility(View.VISIBLE);
		
		Animation pageScroll = AnimationUtils.loadAnimation(this, R.anim.page_scroll_left_in);
		pageScroll.reset();
		pageScroll.setFillAfter(true);

		view.clearAnimation();
		view.startAnimation(pageScroll);

		pageScroll = AnimationUtils.loadAnimation(this, R.anim.page_scroll_left_out);
		pageScroll.reset();
		pageScroll.setFillAfter(true);

		logoLayout.clearAnimation();
		logoLayout.startAnimation(pageScroll);
		
		// GONE rather than INVISIBLE, so the button takes no room in the layout.
		redeemButton.setVisibility(View.GONE);
		
	}
	
	/**
	 * Shown if user previously attempted to play the game before.
	 */
	private void gameNotFirst()
	{
		// Called straight from the play reply, not from a shake, and it leaves both result flags
		// false, so later shakes change nothing.
		View view;
		Random generator = new Random();
		ImageView image;
		TextView tv;
		
		if (mBadImages != null && mBadImages.size() > 0)
		{
			int randomIndex = generator.nextInt(mBadImages.size());
			
			showRewardAnimation(mBadImages.get(randomIndex));
		}
		else // Fallback to the default image.
		{
			showRewardAnimation(R.drawable.penguin);
		}
		
		view = this.findViewById(R.id.game_result_box);
		View logoLayout = this.findViewById(R.id.pad_logo);
		Button redeemButton = (Button)this.findViewById(R.id.redeem_button);
		
		// Try to load the custom sorry image.
		image = (ImageView)this.findViewById(R.id.congrats_banner);
		if (mSorryImage != null)
		{
			image.setImageBitmap(mSorryImage);
		}
		else // Fallback to the default image.
		{
			image.setImageResource(R.drawable.pad_sorry);
		}
		
		tv = (TextView)findViewById(R.id.congrats_label);
		tv.setText("You have already played today. Come back tomorrow for another chance to win!");
		
		LinearLayout dealContainer = (LinearLayout)findViewById(R.id.deal);
		
		if (mDealInfo != null)
		{
			dealContainer.addView(setAndGetDealCell(mDealInfo));
		}
		
		view.setVisibility(View.VISIBLE);
		
		Animation pageScroll = AnimationUtils.loadAnimation(this, R.anim.page_scroll_left_in);
		pageScroll.reset();
		pageScroll.setFillAfter(true);

		view.clearAnimation();
		view.startAnimation(pageScroll);

		pageScroll = AnimationUtils.loadAnimation(this, R.anim.page_scroll_left_out);
		pageScroll.reset();
		pageScroll.setFillAfter(true);

		logoLayout.clearAnimation();
		logoLayout.startAnimation(pageScroll);
		
		redeemButton.setVisibility(View.GONE);		
	}
	
	/**
	 * Asks the game service whether the user has won the game.
	 */
	private void startGamePlayCheckForWin()
	{
		// Both values are read with a null default from the application's stored values.
		String email = TheClubApplication.getStoredValue("PlayADay_Email", null);
		String birthDate = TheClubApplication.getStoredValue("PlayADay_Birthdate", null);
		String UDID = null;
		Location location;
		int distanceFromVenue = 0;
		
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// Device identifier fallback: the telephony device id, then the SIM serial number, then
		// Settings.Secure.ANDROID_ID.
		UDID = tm.getDeviceId();
		if (UDID == null)
		{
			UDID = tm.getSimSerialNumber();
			if (UDID == null)
			{
				UDID = Settings.Secure.getString(getContentResolver(), 
						Settings.Secure.ANDROID_ID);
			}
		}
		
		// The last known fix is checked for validity before it is compared with the venue's
		// coordinates.
		location = MyLocationHelper.getMyLastKnownLocation(this.getApplicationContext());
		
		// Do we have a valid last known location?
		if (MyLocationHelper.isValidLocation((float)location.getLatitude(), (float)location.getLongitude()))
		{
			Location location2 = new Location("");
			
			// Lets set the venues location for this string.
			location2.setLatitude(mVenue.getLocation().getLatitude());
			location2.setLongitude(mVenue.getLocation().getLongitude());
			
			// Location.distanceTo returns meters. Example: 25,000 m is clamped to 10000, while
			// 1234.7 m becomes 1234 after the int cast.
			double distanceToVenue = location2.distanceTo(location);
			
			if (distanceToVenue > 10000) // Clamp the distance to 10000.
				distanceToVenue = 10000;
			
			distanceFromVenue = (int)distanceToVenue;
		}
		else
		{
			// Just set some arbitrary distance. We couldn't find the actual location.
			distanceFromVenue = 10000;
		}
		
		// The four text values are URL-encoded, and the integer distance is formatted as is
		// through %s.
		String url = String.format("%s?email=%s&UDID=%s&dob=%s&SessionID=%s&distance=%s", 
				"https://game.example/PlayGame.aspx", 
				URLEncoder.encode(email), 
				URLEncoder.encode(UDID), 
				URLEncoder.encode(birthDate),
				URLEncoder.encode(mSessionId),
				distanceFromVenue);

		HttpAsyncTask task = new HttpAsyncTask(url, "GET");

		task.setTag(TAG_GAME_DIDWIN);	
		task.setDelegate(this);
		task.setLogging(false);
		task.execute();
	}

	/**
	 * Handles successful http requests.
	 */
	public void onHttpAsyncTaskSuccess(HttpAsyncTask task, String response)
	{
		// The tag comes back as an Object and is unboxed to pick the branch.
		switch (((Integer)task.getTag()).intValue()) // What type of request was this?
		{
		case TAG_GAME_AUTHORIZE:
		{
			mSessionId = simpleXmlValueFetch(response, "SessionID");
			
			// On a usable session id the dialog stays up, and the play request is chained; it is
			// dismissed when the play reply arrives.
			if (mSessionId == null || mSessionId.length() <= 0)
			{
				mProgressDialog.dismiss();
				checkForWinFailed();
			}
			else
			{
				startGamePlayCheckForWin();
			}
		} break;
		case TAG_GAME_DIDWIN:
		{
			mProgressDialog.dismiss();
			
			// Any value other than a case-insensitive "true", including a missing tag, is treated
			// as already played today.
			String valid = simpleXmlValueFetch(response, "valid"); // Are we allowed to play the game?
			
			if (valid != null && valid.equalsIgnoreCase("true")) // We are allowed to play the game
			{			
				String won = simpleXmlValueFetch(response, "won"); // Did we win it or not?

				// Only the flags are set here; the win or loss panel is shown on the next shake
				// stop.
				if (won.equalsIgnoreCase("true")) // We won!
				{
					mDidWin = true;
				}
				else // We lost..
				{
					mDidLose = true;
				}	
			}
			else
			{
				gameNotFirst();
			}
		}
		}
	}

	public void onHttpAsyncTaskComplete(HttpAsyncTask task)
	{

	}

	/**
	 * Both requests end here on failure; the tag is not inspected, so either one shows the same
	 * network message.
	 */
	public void onHttpAsyncTaskFail(HttpAsyncTask task, Throwable results)
	{
		// Show the failure view.
		mProgressDialog.dismiss();
		checkForWinFailed();
	}

	/**
	 * Decodes any potential xml inside our response.
	 */
	private String xmlDecode(String src)
	{
		// A CDATA value loses its first 9 characters and last 3, so "<![CDATA[a&b]]>" becomes
		// "a&b" with no entity decoding.
		StringBuffer sb = new StringBuffer(src);
		
		if (sb.length() >= 9 && sb.substring(0, 9).equals("<![CDATA["))
		{
			sb.delete(0, 9);
			sb.delete(sb.length() - 3, sb.length());
		}
		else
		{
			String temp = sb.toString();
			
			temp = temp.replaceAll("&gt;", ">");
			temp = temp.replaceAll("&lt;", "<");
			temp = temp.replaceAll("&apos;", "'");
			temp = temp.replaceAll("&quot;", "\"");
			// &amp; is replaced last, so "&amp;lt;" becomes "&lt;" and not "<".
			temp = temp.replaceAll("&amp;", "&");
			
			sb = new StringBuffer(temp);
		}
		
		return sb.toString();
	}
	
	/**
	 * Escapes out any possible xml characters in our response.
	 */
	private String xmlEncode(String src)
	{
		String ret = src;
		
		ret.replaceAll("&", "&amp;");
		ret.replaceAll(">", "&gt;");
		ret.replaceAll("<", "&lt;");
		ret.replaceAll("'", "&apos;");
		ret.replaceAll("\"", "&quot;");
		
		return ret;
	}
	
	/**
	 * Pulls out values from an xml string. Assume we are dealing with a linear xml structure.
	 */
	private String simpleXmlValueFetch(String src, String valueName)
	{
		String ret = null;
		
		int start = 0;
		int end = 0;
		
		// Only the first opening tag is used, and its closing tag is searched from there. Example:
		// "<r><won>true</won></r>" with "won" gives start 3, content from 3+3+2=8 and end 12, so
		// the result is "true".
		start = src.indexOf(String.format("<%s>", valueName));
		if (start >= 0)
		{
			end = src.indexOf(String.format("</%s>", valueName), start);
			if (end >= 0)
			{
				ret = src.substring(start + valueName.length() + 2, end);
				// A missing tag returns null; an empty element returns "" without decoding. Tags
				// with attributes are not matched.
				if (ret.length() > 0)
					ret = xmlDecode(ret);
			}
		}
		
		return ret;
	}
	
	/**
	 * Fills an array that represents the selection args for a query to get favorite deals. Each element 
	 * in this array is used to check for a match in the 'place_uuid'. For the last element in the 
	 * array, it is used to check the type for a match.
	 * 
	 * @param type - The type of deal that we want (Event or Sale).
	 * @return - a String [] that represents the Selection Args.
	 */
	private String[] buildSelectionArgsForFavoritesQuery(String type)
	{
		ArrayList<String> favoritesList = new ArrayList<String>();	
		String [] ret = null;
		// The args line up with the placeholders from buildSelectionForFavoritesQuery: one place
		// uuid per favorite, then the type. Example: favorites A and B with "Sale" give [A, B,
		// "Sale"]; no favorites gives null.
		List<Map.Entry<String, String>> favorites = new ArrayList<Map.Entry<String,String>>(mFavorites.entrySet());
		
		for (int i = 0; i < mFavorites.size(); ++i)
		{
			favoritesList.add(favorites.get(i).getKey());
		}

		if (mFavorites.size() > 0)
		{
			favoritesList.add(type);
			ret = favoritesList.toArray(new String[favoritesList.size()]);
		}
		
		return ret;
	}
	
	/**
	 * Builds a string that represents the selection for a query to get favorite deals.
	 * 
	 * @return a String that represents the Selection.
	 */
	private String buildSelectionForFavoritesQuery()
	{
		StringBuilder sb = new StringBuilder("(");
		String ret = null;
		
		// Uses the same mFavorites size as the args builder, so the placeholder count always
		// equals the arg count.
		for (int i = 0; i < mFavorites.size(); ++i)
		{
			sb.append("place_uuid=? or ");
		}
		
		if (mFavorites.size() > 0)
		{
			// With two favorites, "(place_uuid=? or place_uuid=? or " has its last four
			// characters, " or ", replaced, so the final selection is "(place_uuid=? or
			// place_uuid=?) and type=?". With no favorites it returns null and the query runs with
			// no selection.
			sb.replace(sb.length() - 4, sb.length(), ") and "); // Replaces the trailing 'or' and closes the group.
			sb.append("type=?"); // Determines what type of deal to check for.
			ret = sb.toString();
		}
		
		return ret;
	}
	
	 /**
     * Handles when result of DealsService.loadDestinationDeals is received.
     */
    private final DetachableResultReceiver.Receiver mDealLoadHandler =
            new DetachableResultReceiver.Receiver() {
         		
        // Delivered through mDealLoadReceiver on the Handler created in onCreate, unless onDestroy
        // has cleared the receiver.
        public void onReceiveResult(int resultCode, Bundle resultData) {
			
        	resultData.getBoolean("cached-result");
			String errorText = resultData.getString("error-text");
			
			
			Uri uri = resultData.getParcelable("result-uri");
        	
			switch(resultCode) {
			// Result code 2 is the only one handled and carries the results Uri; any other code
			// throws IllegalArgumentException.
			case 2:
				// Stored even when an error is reported, before the error check.
				mResultUri = uri;
				
				if(errorText != null)
				{
					Log.d("TheClub", "Error getting destination deals: " + errorText);
				}
				else
				{
					// The sales and events queries start back to back, with the Uri also used as
					// the cookie; their completion order is not fixed, which is why QueryHandler
					// keeps the received and loaded flags.
					mQueryHandler.startQuery(QueryHandler.TOKEN_GET_SALES_FAVORITES, uri, uri, null, 
					 		 buildSelectionForFavoritesQuery(), buildSelectionArgsForFavoritesQuery("Sale"), null);
	        		mQueryHandler.startQuery(QueryHandler.TOKEN_GET_EVENTS_FAVORITES, uri, uri, null, 
	        				buildSelectionForFavoritesQuery(), buildSelectionArgsForFavoritesQuery("Event"), null);
				}
				
				break;
			default:
					throw new IllegalArgumentException("Unknown resultCode: " + resultCode);
			}
        }	
    };
	
	private void loadDeals()
	{
		// The result arrives later in mDealLoadHandler; no filter argument is passed besides the
		// venue uuid.
		DealsService.loadDestinationDeals(this, mDealLoadReceiver, null, mVenue.getVenueUUID());
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		mProgressDialog.dismiss();

		// Detaches the handler so a late deal result does not reach this destroyed activity; the
		// Shaker is closed after it.
		mDealLoadReceiver.clearReceiver();
		mShaker.close();
	}
	
	 @Override 
	    public boolean onCreateOptionsMenu(Menu menu) 
	 {
	    	// A single Rules item opens the rules screen with the rules text from the extras;
	    	// returning false lets normal menu handling continue.
	    	MenuItem item = menu.add("Rules");
	    	item.setIcon(R.drawable.ic_menu_rules);
	    	item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() 
	    	{
				public boolean onMenuItemClick(MenuItem item) 
				{
					Intent intent = new Intent(getApplicationContext(), PlayADayRulesActivity.class);    	
					intent.putExtra("com.dornezo.theclub.rules", mRulesText);
					startActivity(intent);
					
					return false;
				}
	    	});

	    	return super.onCreateOptionsMenu(menu); 
	    }
	 
	 private void setDealInfo(Cursor cursor)
	 {
		 if(cursor != null)
		 {
			 // A null or empty cursor leaves mDealInfo as it was. With 5 rows, nextInt(5) picks a
			 // row from 0 to 4, and the cursor is moved there before its fields are read.
			 int count = cursor.getCount();
			
			 if(count > 0) 
			 {
				 mDealInfo = new ArrayList<String>();
				 
				 /** Generates a random number to choose the deal from the list that a user gets. */
				 Random generator = new Random();
				 int randomIndex = generator.nextInt(count);
				 cursor.moveToPosition(randomIndex);
				 
				 mDealInfo = addDealInfo(cursor);

			 }
		 }
	 }
	 
	 private ArrayList<String> addDealInfo(Cursor mCursor)
	 {
		 // Index order is a contract: setAndGetDealCell reads 1, 2, 3 and 5, the click listener
		 // reads 6, and the whole list is passed on to PromoDetailActivity.
		 ArrayList<String> dealInfo = new ArrayList<String>();
		 
		 dealInfo.add(PIDataUtils.getString(mCursor, "place_uuid")); // 0 Place UUID
		 dealInfo.add(PIDataUtils.getString(mCursor, "title")); 		// 1 Title
		 dealInfo.add(PIDataUtils.getString(mCursor, "start_date")); // 2 Start date
		 dealInfo.add(PIDataUtils.getString(mCursor, "end_date")); 	// 3 End date
		 // The place name is looked up from the venue using the place uuid stored at index 0.
		 dealInfo.add(PIDataUtils.getPlaceName(mVenue, dealInfo.get(0)));   // 4 Place name
		 dealInfo.add(PIDataUtils.getString(mCursor, "type")); 		// 5 Type
		 dealInfo.add(PIDataUtils.getString(mCursor, "display_image"));			// 6 Full size image	
		 dealInfo.add(PIDataUtils.getString(mCursor, "description"));			// 7 Deal description		
		 
		 return dealInfo;
	 }
	 
	 private View setAndGetDealCell(ArrayList<String> dealInfo)
	 {
		 // Inflated without a parent; the caller adds it to the deal container.
		 View view = View.inflate(this.getApplicationContext(), R.layout.storesale_cell, null);
		 TextView saleTitle = (TextView) view.findViewById(R.id.title);
		 TextView leftMonth = (TextView) view.findViewById(R.id.left_month);
    	 TextView rightMonth = (TextView) view.findViewById(R.id.right_month);
    	 TextView dateRange = (TextView) view.findViewById(R.id.date_range);

		 saleTitle.setText(dealInfo.get(1)); // Title
		 String startDate = dealInfo.get(2); 
		 String endDate = dealInfo.get(3);
		 String startDay = "";
		 String endDay = "";
		 String startMonth = "";
		 String endMonth = "";

		 // A null date leaves the month and day as empty strings.
		 if(startDate != null)
		 {
			 startMonth = DateUtils.getMonthForDeals(startDate);
			 startDay = DateUtils.getDayForDeals(startDate);
		 }
		 leftMonth.setText(startMonth);

		 if(endDate != null)
		 {
			 endMonth = DateUtils.getMonthForDeals(endDate);
			 endDay = DateUtils.getDayForDeals(endDate);
		 }

		 rightMonth.setText(endMonth);

		 // When both dates are null the days are "" and "", so the range reads "-".
		 if(startDay != null && endDay != null)
		 {
			 dateRange.setText(String.format("%s-%s", startDay, endDay));
		 }
		 
		 // The deal type decides which bundle the PromoDetailActivity gets.
		 final String dealType = dealInfo.get(5); // Type
		 
		 // The click only builds mIntent; the activity is started by loadPromoImage's callback. A
		 // type other than "Sale" or "Event" builds an intent that is never started.
		 view.setOnClickListener(new View.OnClickListener() 
		 { 
			 public void onClick(View v) 
			 {	
				 mIntent = new Intent(getApplicationContext(), PromoDetailActivity.class);
				 Bundle bundle = new Bundle();

				 // Our item is a deal.
				 // Is it a Sale or an Event?
				 if (dealType.equals("Sale")) 
				 {	 
					 bundle.putStringArrayList("sale_info", mDealInfo);
					 mIntent.putExtra("sale_bundle", bundle);
					 loadPromoImage(mDealInfo.get(6));
				 } 
				 else if(dealType.equals("Event")) 
				 {	
					 bundle.putStringArrayList("event_info", mDealInfo);
					 mIntent.putExtra("event_bundle", bundle);
					 loadPromoImage(mDealInfo.get(6));
				 }
				 
				 mIntent.putExtra("promo_from_store_detail", true);
			 }
		 });
		 
		 return view;
	 }
	 
	 /**
	     * Downloads the promo image, then starts the promo detail activity.
	     */
	    private void loadPromoImage(String url) {
	        // On a non-null bitmap the image bytes go into a nested bundle on mIntent. A null
	        // bitmap or a failed download still starts mIntent, just without the image.
	        ImageDownloader imageDownloader = new ImageDownloader();
	        imageDownloader.download(url, new ImageDownloader.BitmapDownloaderDelegate() {

	            public void downloadComplete(Bitmap bitmap) 
	            {
	            	if(bitmap != null)
	            	{
	            		Bundle bundle = new Bundle();
	            		byte[] imageBytes = ImageUtils.bitmapToByteArray(bitmap);
		                bundle.putByteArray("image_byte_array", imageBytes);
		                mIntent.putExtra("image_byte_array_bundle", bundle);
	            	}
	            	startActivity(mIntent);
	            }
	            
	            public void downloadFailed(Exception ex) 
	            {
	            	startActivity(mIntent);
	            }		            
	        });
	    }
	 
			@Override
			public void onResume()
			{
			super.onResume();
			
			// The Boolean fields start as null and onQueryComplete unboxes them, so they need
			// these false values before any deal query reply is handled.
			mSalesReceived = mEventsReceived = mEventLoaded = mSaleLoaded = mAllDealsLoaded = false;
			
			// When the application's isGoingOverview flag is set, this screen closes itself on
			// resume.
			if (TheClubApplication.isGoingOverview())
			{
			finish();
			}
			}
	 
	 /**
	  * AsyncQueryHandler runs queries on a worker thread and calls onQueryComplete on the thread
	  * that created it, here the thread running onCreate. As an inner class it reads and writes
	  * the activity's deal fields.
	  */
	 private class QueryHandler extends AsyncQueryHandler 
	 {
	        public QueryHandler()
	        {
	            super(getContentResolver());
	        }

	        /**
	         * Tokens passed to startQuery and switched on in onQueryComplete.
	         */
	        public static final int TOKEN_GET_SALES_FAVORITES = 1;
	        public static final int TOKEN_GET_EVENTS_FAVORITES = 2;
	        public static final int TOKEN_GET_ALL_DEALS = 3;
	        

	        @Override
	        protected void onQueryComplete(int token, Object cookie, Cursor cursor) 
	        {	            
	                   switch(token)
	                   {
	                   
	                   case TOKEN_GET_SALES_FAVORITES:
	                   
	                   		mSalesReceived = true;
	                   
	                   		// Whichever favorites list first returns rows supplies the deal, and
	                   		// the other list is then ignored. Example: sales returns 0 rows first,
	                   		// so nothing happens; events then returns 0 rows, finds sales received
	                   		// and nothing loaded, and starts the all-deals query.
	                   		if(cursor.getCount() > 0 && !mEventLoaded)
	                   		{
	                   			mSaleLoaded = true;
	                       		setDealInfo(cursor);
	                   		}
	                   		// If no favorites from either list (sales or events), query all deals.
	                   		else if(!mEventLoaded && mEventsReceived && !mAllDealsLoaded) 
	                   		{       			
	                   			mQueryHandler.startQuery(QueryHandler.TOKEN_GET_ALL_DEALS, mResultUri, mResultUri, null, 
	   	                   		 			null, null, null);
	                   		}
	               			               		
	                   		break;

	                   case TOKEN_GET_EVENTS_FAVORITES:
	                	   
	                	   mEventsReceived = true;

	                	   if(cursor.getCount() > 0 && !mSaleLoaded)
	                	   {
	                		   mEventLoaded = true;
	                		   setDealInfo(cursor);
	                	   }
	                	   // If no favorites from either list (sales or events), query all deals.
	                	   else if(!mSaleLoaded && mSalesReceived && !mAllDealsLoaded)
	                	   {
	                		   mQueryHandler.startQuery(QueryHandler.TOKEN_GET_ALL_DEALS, mResultUri, mResultUri, null, 
	  	                   		 			null, null, null);
	                	   }
	                	   
	                	   break;
	                	   
						case TOKEN_GET_ALL_DEALS:
	                	   
	                	   // An empty all-deals result leaves mDealInfo null, so no deal cell is
	                	   // shown.
	                	   if(cursor.getCount() > 0)
	                	   {
	                		   mAllDealsLoaded = true;
	                		   setDealInfo(cursor);
	                	   }
	                	   
	                	   break;

	                   default:
	                      // Any other token throws IllegalArgumentException.
	                      throw new IllegalArgumentException("Unknown token: " + token);

	                   }

	                   // Safe to close here because setDealInfo has already copied the chosen
	                   // row's strings into mDealInfo.
	                   if (cursor != null)
	                   {
	                	   cursor.close();
	                   }

	            }
	      
	 }
	 
	 private void showGameLoadingProgressDialog()
		{
			// An indeterminate spinner shown from onCreate; it is dismissed by the authorize
			// failure path, the play reply, a request failure or onDestroy.
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setMessage("Loading game...");
			mProgressDialog.show();
		}
}
