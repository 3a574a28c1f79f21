/*
 * Runs a once-per-day scratch-card game and, on a losing or repeat ticket, shows one deal from the
 * current venue. onCreate reads the game's images and texts from the launching intent, starts the
 * deal load and sets up the scratch view and sounds. On the first onResume the activity either
 * replays today's stored result or asks the authorize service for a session id and then the play
 * service for a ticket. The ticket response decides between downloading a new hidden image and
 * reusing the cached last one. When every hit region has been scratched, allRegionsTouched slides
 * in the win, lost or already-played panel. In parallel, favorite-place sale and event queries
 * pick a random deal, falling back to all deals when both come back empty.
 */
package com.dornezo.theclub;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.AsyncQueryHandler;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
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
import com.dornezo.theclub.util.PlayADayData;
import com.dornezo.theclub.util.SoundManager;
import com.dornezo.theclub.widget.ScratchView;
import com.dornezo.theclub.widget.StandardActivity;
import com.torreria.android.api.PIMapVenue;
import com.torreria.android.piwebservices.service.DealsService;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class PlayADayScratchActivity extends Activity implements HttpAsyncTaskDelegate,ScratchView.ScratchViewDelegate 
{
	/**
	 * Dialog ids go to showDialog/removeDialog, sound ids are keys registered with SoundManager in
	 * onCreate, and the TAG values are set on each HttpAsyncTask so onHttpAsyncTaskSuccess can
	 * tell the two responses apart.
	 */
	public static final String LOGTAG = "PlayADayScratchActivity";
	private static final int DIALOG_SCRATCH_IMAGE_FAIL = 0;
	private static final int DIALOG_LOADING_TICKET = 1;
	private static final int SOUND_SCRATCH1 = 0;
	private static final int SOUND_SCRATCH2 = 2;
	private static final int SOUND_SCRATCH3 = 3;
	private static final int SOUND_WIN = 4;
	private static final int TAG_GAME_AUTHORIZE = 0;
	private static final int TAG_GAME_DIDWIN = 1;
	
	/**
	 * Set in handleGameResponse only for a valid, winning ticket with an image URL, and read once
	 * the card is fully scratched.
	 */
	private boolean mDidWin = false;
	/**
	 * True when the server gave no usable ticket, so a fully scratched card shows the
	 * already-played panel instead of the lost one.
	 */
	private boolean mNotFirst = false;
	private float mDensity = 1.0f;
	private String mSessionId;
	private Bitmap mBackGroundImage;
	private Bitmap mIntroImage;
	private Bitmap mSorryImage;
	private Bitmap mWinnerImage;
	private ArrayList<Bitmap> mGoodImages;
	private ArrayList<Bitmap> mBadImages;
	private String mRulesText;
	private String mIntroText;
	private String mSorryText;
	private String mWinnerText;
	private String mPrizesText;
	private Integer mReplayDistance;
	private SoundManager mSoundManager = null;

private PIMapVenue mVenue;
	
	/**
	 * Guards onResume so the replay-or-authorize flow starts at most once per activity instance,
	 * even when the activity resumes again after a dialog or a child screen.
	 */
	private boolean mFirstRunComplete = false;
	/**
	 * Makes authorizeWebservice a one-shot call for this instance.
	 */
	private boolean mHasChecked = false;
	private boolean mHasScratchImage = false;
	
	HashMap<String, String> mFavorites;
	private QueryHandler mQueryHandler;
	private Uri mResultUri;
	/**
	 * Eight strings for the chosen deal, in the index order written out in addDealInfo; null until
	 * a deal query returns a row.
	 */
	private ArrayList<String> mDealInfo;
	/**
	 * Built when the deal cell is clicked and started later by loadPromoImage's download callback,
	 * so it must be a field rather than a local.
	 */
	private Intent mIntent;
	/**
	 * These flags coordinate the two favorite queries and the all-deals fallback in QueryHandler;
	 * onResume resets them to false before any query can read them.
	 */
	private Boolean mSalesReceived;
	private Boolean mEventsReceived;
	private Boolean mEventLoaded;
	private Boolean mSaleLoaded;
	private Boolean mAllDealsLoaded;
	
	private ScratchView mScratchView;
	
	private DetachableResultReceiver mDealLoadReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// The extras bundle must be non-null, because initGameImages and initGameText read from it
		// without a check.
		super.onCreate(savedInstanceState);
		
		mVenue = TheClubApplication.getCurrentVenue();
			
		

		StandardActivity.setContentView(this, R.layout.playdayscratch, "Play-A-Day");

		// get the parameters from our source activity
		final Intent intent = getIntent();
		final Bundle extras = intent.getExtras();
		
		// Images are loaded into the fields first, so that setGameImages has bitmaps to put into
		// the layout.
		initGameImages(extras);
		setGameImages();
		initGameText(extras);
		
        mQueryHandler = new QueryHandler();
        
        // Deal-load results come back through this receiver to mDealLoadHandler, on the thread
        // that created the Handler.
        mDealLoadReceiver = new DetachableResultReceiver(new Handler());
        mDealLoadReceiver.setReceiver(mDealLoadHandler);
        
        // Load favorites - we'll need them when we find out what dashboard deal we show
		mFavorites = FavoriteHelper.readFavorites(getApplicationContext(), this.mVenue.getVenueUUID());
		
		loadDeals();
	
		mScratchView = (ScratchView)findViewById(R.id.scratchview);

		// calculate the pixel density of this screen
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Density is the dp-to-pixel factor, for example 1.5 on an hdpi screen;
		// setHitAreasOnScratchView multiplies its dp rectangles by it.
		mDensity = metrics.density;
		
		mScratchView.setDensity(mDensity);

		// Initialize sounds...
		this.mSoundManager = new SoundManager(this);
		// These ids are the ones newRegionTouched and gameWon play.
		this.mSoundManager.addSound(SOUND_SCRATCH1, R.raw.scratch1);
		this.mSoundManager.addSound(SOUND_SCRATCH2, R.raw.scratch2);
		this.mSoundManager.addSound(SOUND_SCRATCH3, R.raw.scratch3);
		this.mSoundManager.addSound(SOUND_WIN, R.raw.scratch_win_sound);
	
	}
	
	/**
	 * Only replaces a layout image when a bitmap was actually obtained, so the layout's own
	 * drawables stay as defaults.
	 */
	private void setGameImages() {
		if (mBackGroundImage != null)
		{
			ImageView iv = (ImageView)findViewById(R.id.pad_background);
			iv.setImageBitmap(mBackGroundImage);
		}
		if (mIntroImage != null)
		{
			ImageView iv = (ImageView)findViewById(R.id.pad_logo);
			iv.setImageBitmap(mIntroImage);
		}
		if (mWinnerImage != null)
		{
			ImageView iv = (ImageView)findViewById(R.id.congrats_banner);
			iv.setImageBitmap(mWinnerImage);
		}
	}

	private void initGameText(Bundle extras)
	{
		mRulesText = extras.getString("com.dornezo.theclub.rules");
		mIntroText = extras.getString("com.dornezo.theclub.introText");
		mSorryText = extras.getString("com.dornezo.theclub.sorryText");
		mWinnerText = extras.getString("com.dornezo.theclub.winnerText");
		mPrizesText = extras.getString("com.dornezo.theclub.prizes");
		// getInt yields 0 when the key is absent.
		mReplayDistance = extras.getInt("com.dornezo.theclub.replayDistance");
		
	}
	
	/**
	 * Each URL present in the extras is fetched from ImageCacheService and shrunk by scaleBitmap.
	 * A missing URL leaves its field null, and a null bitmap from the cache passes through
	 * scaleBitmap unchanged, so the lists can hold null entries.
	 */
	private void initGameImages(Bundle extras)
	{
		// collect any bundle data
		final String backgroundImageUrl = extras.getString("com.dornezo.theclub.game_bg_image_url");
		final String winnerImageUrl = extras.getString("com.dornezo.theclub.game_winner_image_url");
		final String sorryImageUrl = extras.getString("com.dornezo.theclub.game_sorry_image_url");
		final String introImageURl = extras.getString("com.dornezo.theclub.game_intro_image_url");
		final ArrayList<String> goodImages = extras.getStringArrayList("com.dornezo.theclub.game_good_images");
		final ArrayList<String> badImages = extras.getStringArrayList("com.dornezo.theclub.game_bad_images");
		
		if (backgroundImageUrl != null)
		{
			mBackGroundImage = scaleBitmap(ImageCacheService.getImage(getApplicationContext(), backgroundImageUrl));
		}
		if (winnerImageUrl != null)
		{
			mWinnerImage = scaleBitmap(ImageCacheService.getImage(getApplicationContext(), winnerImageUrl));
		}
		if (sorryImageUrl != null)
		{
			mSorryImage = scaleBitmap(ImageCacheService.getImage(getApplicationContext(), sorryImageUrl));
		}
		if (introImageURl != null)
		{
			mIntroImage = scaleBitmap(ImageCacheService.getImage(getApplicationContext(), introImageURl));
		}
		
		
		mGoodImages = new ArrayList<Bitmap>();
		mBadImages = new ArrayList<Bitmap>();
		
		int ii = 0;
		if (goodImages != null)
		{
			for (ii=0;ii<goodImages.size();ii++)
			{
				mGoodImages.add(scaleBitmap(ImageCacheService.getImage(this, goodImages.get(ii))));
			}
		}
		if (badImages != null)
		{
			for (ii=0;ii<badImages.size();ii++)
			{
				mBadImages.add(scaleBitmap(ImageCacheService.getImage(this, badImages.get(ii))));
			}
		}
	}

	/**
	 * Compares year, month and day in the default calendar and time zone, ignoring the time. For
	 * example, a stored date of 23:59 yesterday checked at 00:01 today returns false; a null date
	 * also returns false.
	 */
	private boolean isTodaysDate(Date dt)
	{
		boolean isToday = false;
		if (dt == null)
		{
			isToday = false;
		}
		else
		{
			// get the current year, month and day
			final Calendar cal2 = Calendar.getInstance();
			cal2.setTime(new Date());
			final int year2 = cal2.get(Calendar.YEAR);
			final int month2 = cal2.get(Calendar.MONTH);
			final int day2 = cal2.get(Calendar.DAY_OF_MONTH);
			
			// get the saved year, month and day
			final Calendar cal1 = Calendar.getInstance();
			cal1.setTime(dt);
			final int year1 = cal1.get(Calendar.YEAR);
			final int month1 = cal1.get(Calendar.MONTH);
			final int day1 = cal1.get(Calendar.DAY_OF_MONTH);
			
			// compare the two
			if (year1 == year2 && month1 == month2 && day1 == day2)
			{
				isToday = true;
			}
		}
		return isToday;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// initialize
		mSalesReceived = false;
		mEventsReceived = false;
		mEventLoaded = false;
		mSaleLoaded = false;
		mAllDealsLoaded = false;

		// check to see if we've already gone to the overview page
		if (TheClubApplication.isGoingOverview())
		{
			finish();
		}
		else if (!mFirstRunComplete)
		{
			this.mFirstRunComplete = true;
			
			// Game can only be played once per day. Has the user played today?
			boolean bPlayGame = true;
			PlayADayData pad = TheClubApplication.getInstance().getPlayADayData();
			// Played today: the saved result is replayed with no network call, and the saved
			// session id is restored so that Redeem still passes it on.
			if (pad != null && isTodaysDate(pad.getDate()))
			{
				bPlayGame = false;
				mSessionId = pad.getSessionId();
				handleGameResponse(pad.isValid(), pad.isWon(), pad.getImageUrl());
			}

			
			if (bPlayGame)
			{
				// The loading dialog stays up until a success or failure callback removes it.
				showDialog(DIALOG_LOADING_TICKET);
				authorizeWebservice();
			}
		}

	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
	    switch(id) {
	    	case DIALOG_SCRATCH_IMAGE_FAIL:
			    return new AlertDialog.Builder(this)
			        .setMessage("There appears to be a problem with the network connection. Please check it and try again.")
			        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
			        // Dismissing the network error closes the whole game screen.
			        public void onClick(DialogInterface dialog, int whichButton) {
			            finish();
			            }
			        }).create();
	    	case DIALOG_LOADING_TICKET:
	            ProgressDialog loadingDialog = new ProgressDialog(PlayADayScratchActivity.this);
	            loadingDialog.setIndeterminate(true);
	            loadingDialog.setMessage("Loading your ticket...");
	            return loadingDialog;
	    }
	    return super.onCreateDialog(id);
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
	    // Handle touch events
		return super.onTouchEvent(event);
	}
	

	
	// establish areas that must be touched on the scratchview before we
	// reveal the hidden image
	private void setHitAreasOnScratchView(ScratchView scratchView, float density) {
		// calculate a region (based on density) and add it to the scratchview's
		// list of regions
		Rect r1 = null;
		r1 = new Rect((int)(36*density),(int)(57*density),(int)(70*density),(int)(91*density));			
		scratchView.addTouchRegion(r1);
		
		// calculate a region (based on density) and add it to the scratchview's
		// list of regions
		Rect r2 = null;
		r2 = new Rect((int)(131*density),(int)(49*density),(int)(165*density),(int)(125*density));			
		scratchView.addTouchRegion(r2);
		
		// calculate a region (based on density) and add it to the scratchview's
		// list of regions
		Rect r3 = null;
		r3 = new Rect((int)(223*density),(int)(38*density),(int)(257*density),(int)(125*density));			
		scratchView.addTouchRegion(r3);
	}
	
	/**
	 * Sends a GET with two fixed query values, each URL-encoded before substitution; the reply is
	 * parsed for SessionID under TAG_GAME_AUTHORIZE.
	 */
	private void authorizeWebservice()
	{
		if (!mHasChecked)
		{
			mHasChecked = true;

			String url = String.format("%s?u=%s&p=%s",
					"http://api.example/AuthorizeService.aspx",
					URLEncoder.encode("aXBob25l-w+dmQdaJCZ8="),
					URLEncoder.encode("Y2x1Yl90aGVfaXBob25lMSE=-vp/ioeLZQts="));

			// execute the web service
			final HttpAsyncTask httpAsyncTask = new HttpAsyncTask(url, "GET");
			httpAsyncTask.setTag(Integer.valueOf(TAG_GAME_AUTHORIZE));
			httpAsyncTask.setDelegate(this);
			httpAsyncTask.setLogging(false);
			httpAsyncTask.execute();

		}
	}
	
	/**
	 * Shrinks by screen density bucket: ldpi to 25%, mdpi to 50%, anything else to 75%, with
	 * filtering on. For example, a 400x200 image on mdpi becomes 200x100. A null source is
	 * returned as null.
	 */
	private Bitmap scaleBitmap(Bitmap src)
	{
		Bitmap retBitmap = src;
		if (src != null)
		{
			final DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
	
			if (dm.densityDpi == DisplayMetrics.DENSITY_LOW) //ldpi
			{
				retBitmap = Bitmap.createScaledBitmap(src, (int)(src.getWidth()*.25f), (int)(src.getHeight()*.25f), true);
			}
			else if (dm.densityDpi == DisplayMetrics.DENSITY_MEDIUM) // mdpi
			{
				retBitmap = Bitmap.createScaledBitmap(src, (int)(src.getWidth()*.5f), (int)(src.getHeight()*.5f), true);
			}
			else // everything else
			{
				retBitmap = Bitmap.createScaledBitmap(src, (int)(src.getWidth()*.75f), (int)(src.getHeight()*.75f), true);
			}
		}
		return retBitmap;
	}
	
	/**
	 * Shown when authorization returns no session id. Unlike the other panels it appears at once,
	 * with no slide animation, and hides both the logo and the Redeem button.
	 */
	private void checkForWinFailed()
	{
		View vResult = findViewById(R.id.game_result_box);
		View vImage = findViewById(R.id.pad_logo);
		Button bRedeem = (Button)findViewById(R.id.redeem_button);
		ImageView iv = (ImageView)findViewById(R.id.congrats_banner);
		
		if (mSorryImage != null)
		{
			iv.setImageBitmap(mSorryImage);
		}
		else
		{
			iv.setImageResource(R.drawable.pad_sorry);
		}

		
		TextView tv = (TextView)findViewById(R.id.congrats_label);
		tv.setText("To play you need an active network connection. Check your network connection and then try again.");
		vResult.setVisibility(View.VISIBLE);
		vImage.setVisibility(View.INVISIBLE);
		bRedeem.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Plays the win sound and slides in the result box with the Redeem button. The banner keeps
	 * its current image when no winner image was supplied.
	 */
	private void gameWon()
	{
		// play win sound
		this.mSoundManager.playSound(SOUND_WIN);
		ImageView iv = (ImageView)findViewById(R.id.congrats_banner);
		if (mWinnerImage != null)
		{
			iv.setImageBitmap(mWinnerImage);
		}
		
		View vResult = findViewById(R.id.game_result_box);
		// Raises the result box above its siblings so that it draws over the scratch view.
		vResult.bringToFront();
		View vImage = findViewById(R.id.pad_logo);
		final Button bRedeem = (Button)findViewById(R.id.redeem_button);
		bRedeem.setText("Redeem Your Prize");
		bRedeem.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The redemption screen gets the session id from this play and the prize text from
				// the launching intent.
				Intent myIntent = new Intent(getApplicationContext(), GameRedeemActivity.class);
				
				// plug the sessionid to the redemption screen
				myIntent.putExtra("SessionId", mSessionId);
				
				myIntent.putExtra("com.dornezo.theclub.prizes", mPrizesText);

				startActivity(myIntent);

			}});

		
		TextView tv = (TextView)findViewById(R.id.congrats_label);
		
		if (mWinnerText != null)
		{
			tv.setText(mWinnerText);
		}
		else
		{
			tv.setText("");
		}
				
		// set visibility on the result box to visible
		vResult.setVisibility(View.VISIBLE);
		bRedeem.setVisibility(View.VISIBLE);
		
		// build the animation to bring the result box in
		Animation moveRight = AnimationUtils.loadAnimation(this, R.anim.page_scroll_left_in);
		// reset plus setFillAfter(true) restarts the animation and keeps each view at its end
		// position after it finishes, instead of snapping back.
		moveRight.reset();
		moveRight.setFillAfter(true);
		vResult.clearAnimation();
		vResult.startAnimation(moveRight);
		
		// build the animation to push the logo panel off the left side of the screen
		Animation moveLeft = AnimationUtils.loadAnimation(this, R.anim.page_scroll_left_out);
		moveLeft.reset();
		moveLeft.setFillAfter(true);
		vImage.clearAnimation();
		vImage.startAnimation(moveLeft);
	}
	
	/**
	 * Lost panel: adds the chosen deal cell, if a deal query has already filled mDealInfo, sets
	 * the sorry banner and text, slides the box in and removes the Redeem button.
	 */
	private void gameLost()
	{
		View vResult = findViewById(R.id.game_result_box);
		vResult.bringToFront();
		View vImage = findViewById(R.id.pad_logo);
		final Button bRedeem = (Button)findViewById(R.id.redeem_button);
		// If the deal queries have not finished by the time the card is scratched, no deal cell is
		// shown.
		final LinearLayout lay = (LinearLayout)findViewById(R.id.deal);

		if(mDealInfo != null){
			lay.addView(setAndGetDealCell(mDealInfo));
		}
		
		ImageView iv = (ImageView)findViewById(R.id.congrats_banner);
		if (mSorryImage != null)
		{
			iv.setImageBitmap(mSorryImage);
		}
		else
		{
			iv.setImageResource(R.drawable.pad_sorry);
		}
		
		TextView tv = (TextView)findViewById(R.id.congrats_label);
		if (mSorryText != null)
		{
			tv.setText(mSorryText);
		}
		else
		{
			tv.setText("");
		}
		
		// set visibility on the result box to visible
		vResult.setVisibility(View.VISIBLE);
		
		// build the animation to bring the result box in
		Animation moveRight = AnimationUtils.loadAnimation(this, R.anim.page_scroll_left_in);
		moveRight.reset();
		moveRight.setFillAfter(true);
		vResult.clearAnimation();
		vResult.startAnimation(moveRight);

		// build the animation to push the logo panel off the left side of the screen
		Animation moveLeft = AnimationUtils.loadAnimation(this, R.anim.page_scroll_left_out);
		moveLeft.reset();
		moveLeft.setFillAfter(true);
		vImage.clearAnimation();
		vImage.startAnimation(moveLeft);
		
		// we don't need this button
		bRedeem.setVisibility(View.GONE);
	}
	
	/**
	 * Used both when there is no ticket and no cached image, and after the cached image from an
	 * earlier play has been scratched again.
	 */
	private void gameNotFirst()
	{
		View vResult = findViewById(R.id.game_result_box);
		vResult.bringToFront();
		View vImage = findViewById(R.id.pad_logo);
		final Button bRedeem = (Button)findViewById(R.id.redeem_button);
		ImageView iv = (ImageView)findViewById(R.id.congrats_banner);
		if (mSorryImage != null)
		{
			iv.setImageBitmap(mSorryImage);
		}
		else
		{
			iv.setImageResource(R.drawable.pad_sorry);
		}
		
		 LinearLayout lay = (LinearLayout)findViewById(R.id.deal);
		if(mDealInfo != null){
			lay.addView(setAndGetDealCell(mDealInfo));
		}
		
		TextView tv = (TextView)findViewById(R.id.congrats_label);
		tv.setText("You have already played today. Come back tomorrow for another chance to win!");

		// set visibility on the result box to visible
		vResult.setVisibility(View.VISIBLE);
		
		// build the animation to bring the result box in
		Animation moveRight = AnimationUtils.loadAnimation(this, R.anim.page_scroll_left_in);
		moveRight.reset();
		moveRight.setFillAfter(true);
		vResult.clearAnimation();
		vResult.startAnimation(moveRight);
		
		// build the animation to push the logo panel off the left side of the screen
		Animation moveLeft = AnimationUtils.loadAnimation(this, R.anim.page_scroll_left_out);
		moveLeft.reset();
		moveLeft.setFillAfter(true);
		vImage.clearAnimation();
		vImage.startAnimation(moveLeft);
		
		// we don't need this button
		bRedeem.setVisibility(View.GONE);
	}
	
	/**
	 * Keeps the last scratch image as a private internal file, overwriting the previous one. PNG
	 * is lossless, so the quality value has no effect. Errors are only printed.
	 */
	private void writeBitmapToCache(Bitmap bm)
	{
        FileOutputStream out;
		try {
			out = this.openFileOutput("ScartchLastImageLost", Context.MODE_PRIVATE);
	        bm.compress(Bitmap.CompressFormat.PNG, 90, out);
	        out.close();
		} catch (Exception e) {
			e.printStackTrace();
		} 

	}
	
	/**
	 * Returns null when the file is absent or cannot be decoded, because every exception is
	 * swallowed.
	 */
	private Bitmap getBitmapFromCache()
	{
		Bitmap bm = null;
        FileInputStream in;
		try {
			in = this.openFileInput("ScartchLastImageLost");
	        bm = BitmapFactory.decodeStream(in);
	        in.close();
		} catch (Exception e) {
		} 
		return bm;
		
	}
	
	
	/**
	 * On a successful download the image is cached for later same-day visits and then installed. A
	 * null bitmap is not cached but still reaches configureScratchImage. A failed download shows
	 * the network dialog, which closes the screen.
	 */
	private void loadScratchImage(final String url)
	{
		final ImageDownloader id = new ImageDownloader();
		id.download(url, new ImageDownloader.BitmapDownloaderDelegate()
		{
			public void downloadComplete(Bitmap bm)
			{
				if (bm != null)
				{
					mHasScratchImage = true;
					writeBitmapToCache(bm);
				}
				configureScratchImage(bm);
			}
			public void downloadFailed(Exception e)
			{
				showDialog(DIALOG_SCRATCH_IMAGE_FAIL);
			}
		});
	}

	private void configureScratchImage(final Bitmap bm)
	{
		// The delegate is set before the regions and the image, so that scratch callbacks arrive
		// here.
		mScratchView.setDelegate(this);
		setHitAreasOnScratchView(mScratchView, mDensity);
		mScratchView.setHiddenImage(bm);
	}
	
	/**
	 * Sends the play request with the stored email and birthdate, a device identifier and the
	 * distance to the venue. It is called inside the try in onHttpAsyncTaskSuccess, so any
	 * exception thrown here ends in the network-failure dialog.
	 */
	private void startGamePlayCheckForWin()
	{
		// get the email and birthdate
		String email = TheClubApplication.getStoredValue("PlayADay_Email", null);
		String birthdate = TheClubApplication.getStoredValue("PlayADay_Birthdate", null);
		
		// UDID has been implemented as deviceId, simSerialNumber or android_id in that order
		String udid = null;
		// The identifier falls back in order: telephony device id, then SIM serial, then the
		// Secure ANDROID_ID.
		TelephonyManager mTm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		udid = mTm.getDeviceId();
		if (udid == null)
		{
			udid = mTm.getSimSerialNumber();

			if (udid == null)
			{
	            udid = android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
			}
		}
		Location location = MyLocationHelper.getMyLastKnownLocation(getApplicationContext());
		
		// 10000 is both the value sent when the location is not valid and the cap on a real
		// distance.
		int distance = 10000;
		
		if (MyLocationHelper.isValidLocation((float)location.getLatitude(), (float)location.getLongitude()))
		{
			Location venueLocation = new Location("");
			venueLocation.setLatitude(mVenue.getLocation().getLatitude());
			venueLocation.setLongitude(mVenue.getLocation().getLongitude());
			// distanceTo returns metres. For example, 12345.6 is capped to 10000, and 250.7 is
			// truncated to 250.
			double min = venueLocation.distanceTo(location);
			if (min > 10000.0)
			{
				min = 10000.0;
			}
			distance = (int)min;
		}

		
		String url = String.format("%s?email=%s&UDID=%s&dob=%s&SessionID=%s&distance=%s",
				"http://api.example/PlayGame.aspx",
				URLEncoder.encode(email),
				URLEncoder.encode(udid),
				URLEncoder.encode(birthdate),
				URLEncoder.encode(mSessionId),
				distance				
				);

		// execute the web service
		final HttpAsyncTask httpAsyncTask = new HttpAsyncTask(url, "GET");
		httpAsyncTask.setTag(Integer.valueOf(TAG_GAME_DIDWIN));
		httpAsyncTask.setDelegate(this);
		httpAsyncTask.setLogging(false);
		httpAsyncTask.execute();
	}
	
	/**
	 * Decides what the scratch view hides. With no valid ticket or no image URL, the cached last
	 * image is shown again, marked not-first; if there is no cache, the already-played panel
	 * appears at once. Otherwise the new image is downloaded, and the ticket counts as a win only
	 * when it is also marked won. For example, valid=true, won=true, image=null is still treated
	 * as not-first.
	 */
	private void handleGameResponse(boolean bValid, boolean bWon, String imageUrl)
	{
		// the default view for win and loose
		mDidWin = false;
		mHasScratchImage = false;
		mNotFirst = false;

		// no ticket was returned so load the last image used
		if (!bValid || imageUrl == null)
		{
			mNotFirst = true;
			Bitmap bm = getBitmapFromCache();
			if (bm != null)
			{
				mHasScratchImage = true;
				configureScratchImage(bm);
			}
			else
			{
				gameNotFirst();
			}
		}
		else if (imageUrl != null)
		{
			loadScratchImage(imageUrl);
			
			if (bWon && imageUrl != null)
			{
				this.mDidWin = true;
			}
		}		
	}
	
	/**
	 * Routes by tag. Any exception while parsing or acting on a response removes the loading
	 * dialog and shows the network-failure dialog.
	 */
	public void onHttpAsyncTaskSuccess(HttpAsyncTask httpRequest, String content) {
		try {
			switch (((Integer)httpRequest.getTag()).intValue()) {
	
			case TAG_GAME_AUTHORIZE:
				
				// save off the session id
				this.mSessionId = simpleXmlValueFetch(content, "SessionID");
				// An empty or missing SessionID counts as a failed authorization.
				if (this.mSessionId != null && this.mSessionId.length() > 0)
				{
					// build the webservice call - and handoff to the play server
					startGamePlayCheckForWin();
				}
				else
				{
					// auth failed - show error dialog
					removeDialog(DIALOG_LOADING_TICKET);
					checkForWinFailed();
				}
				break;
	
			case TAG_GAME_DIDWIN:
				this.mNotFirst = false;
				removeDialog(DIALOG_LOADING_TICKET);
	
				boolean isValid = false;
				boolean isWon = false;
				// "valid" and "won" match "true" case-insensitively; "won" and "image" are only
				// read for a valid ticket. For example,
				// <valid>TRUE</valid><won>false</won><image>u</image> loads u as a losing ticket.
				String validString = simpleXmlValueFetch(content, "valid");
				String imageUrl = null;
	
				if (validString != null && validString.equalsIgnoreCase("true"))
				{
					isValid = true;
				}
	
				if (isValid)
				{
					validString = simpleXmlValueFetch(content, "won");
					if (validString != null && validString.equalsIgnoreCase("true"))
					{
						isWon = true;
					}
	
					imageUrl = simpleXmlValueFetch(content, "image");
				}
	
				handleGameResponse(isValid, isWon, imageUrl);
	
				// Saved with today's date after the response is handled, so that a later resume
				// the same day replays this result instead of calling the server.
				setPlayADayData(isValid, isWon, imageUrl);
				break;
			}
		} catch (Exception e) {
			this.removeDialog(DIALOG_LOADING_TICKET);
			showDialog(DIALOG_SCRATCH_IMAGE_FAIL);
		}

	}

	/**
	 * Stored on the application singleton, so the result outlives this activity instance while the
	 * process lives.
	 */
	private void setPlayADayData(boolean isValid, boolean isWon, String imageUrl)
	{
		PlayADayData data = new PlayADayData();
		data.setDate(new Date());
		data.setValid(isValid);
		data.setWon(isWon);
		data.setImageUrl(imageUrl);
		data.setSessionId(mSessionId);
		
		TheClubApplication.getInstance().setPlayADayData(data);
	}

	public void onHttpAsyncTaskComplete(HttpAsyncTask httpRequest) {
		
	}

	/**
	 * Any request failure, from either the authorize call or the play call, ends in the same error
	 * dialog.
	 */
	public void onHttpAsyncTaskFail(HttpAsyncTask httpRequest, Throwable e) {
		removeDialog(DIALOG_LOADING_TICKET);
		showDialog(DIALOG_SCRATCH_IMAGE_FAIL);
	}
	
	/**
	 * Strips a CDATA wrapper by removing the 9-character opener and the last 3 characters, so
	 * "<![CDATA[a&b]]>" becomes "a&b". Otherwise it unescapes the five XML entities, with &amp;
	 * replaced last so that "&amp;lt;" becomes "&lt;" and not "<".
	 */
	private String xmlDecode(String xml)
	{
		// attempt to remove CDATA
		StringBuffer ret = new StringBuffer(xml);
		if (ret.length() >= 9)
		{
			if (ret.substring(0, 9).equals("<![CDATA["))
			{
				// remove data
				ret.delete(0,9);
				// remove terminator
				ret.delete(ret.length()-3, ret.length());
			}
			else
			{
				// replace entities
				String tmpRet = ret.toString();
				tmpRet = tmpRet.replaceAll("&gt;", ">");
				tmpRet = tmpRet.replaceAll("&lt;", "<");
				tmpRet = tmpRet.replaceAll("&apos;", "\'");
				tmpRet = tmpRet.replaceAll("&quot;", "\"");
				tmpRet = tmpRet.replaceAll("&amp;", "&");
				
				ret = new StringBuffer(tmpRet);
			}
		}
		else
		{
			// replace entities
			String tmpRet = ret.toString();
			tmpRet = tmpRet.replaceAll("&gt;", ">");
			tmpRet = tmpRet.replaceAll("&lt;", "<");
			tmpRet = tmpRet.replaceAll("&apos;", "\'");
			tmpRet = tmpRet.replaceAll("&quot;", "\"");
			tmpRet = tmpRet.replaceAll("&amp;", "&");
			
			ret = new StringBuffer(tmpRet);
		}
		return ret.toString();
	}
	
	/**
	 * & is escaped first, so the entities added afterwards are not escaped a second time.
	 */
	private String xmlEncode(String xml)
	{
		// replace entities
		String ret = xml;
		ret = ret.replaceAll("&", "&amp;");
		ret = ret.replaceAll(">", "&gt;");
		ret = ret.replaceAll("<", "&lt;");
		ret = ret.replaceAll("'", "&apos;");
		ret = ret.replaceAll("\"", "&quot;");
		
		return ret;
	}
	
	/** get the value between <value></value> pairs for the first element discovered **/
	private String simpleXmlValueFetch(String xml, String element)
	{
		String startElement = String.format("<%s>", element);
		String endElement = String.format("</%s>", element);
		int nStart = xml.indexOf(startElement);
		
		String sval = null;
		if (nStart >=0)
		{
			int nEnd = xml.indexOf(endElement, nStart);
			if (nEnd >=0)
			{
				// isolate the value and check for a zero length field
				sval = xml.substring(nStart+element.length()+2, nEnd);
				if (sval.length()>0)
				{
					sval = xmlDecode(sval);
				}
			}
		}
		return sval;
	}
	
    /**
     * Called once every hit region has been scratched; mDidWin takes priority over mNotFirst.
     */
    @Override
	public void allRegionsTouched(ScratchView scratchView) {
		// If we won, we won. Otherwise if the user 
		// played today, we show him the lost look and feel
		// otherwise he really lost, so he also gets the lost
		// look and feel
		if (mDidWin) {
			gameWon();	
		} else {
			if(mNotFirst) {
				gameNotFirst();
			}
			else {
				gameLost();
			}
		}
		
		// Blow away the play-a-day data. The user can only win once a day
		TheClubApplication.getInstance().setPlayADayData(null);
	}

	@Override
	public void newRegionTouched(int totalTouchedCount) {
		switch(totalTouchedCount)
		{
		case 1:
			this.mSoundManager.playSound(SOUND_SCRATCH1);
			break;
		case 2:
			this.mSoundManager.playSound(SOUND_SCRATCH2);
			break;
		default:
			this.mSoundManager.playSound(SOUND_SCRATCH3);
			break;
		}
		
	}
    
    /**
     * Returns the favorite place UUIDs in the map's iteration order, followed by the deal type,
     * matching the placeholder order from buildSelectionForFavoritesQuery. For example, favorites
     * {A, B} with "Sale" give [A, B, Sale]. With no favorites it returns null.
     */
    private String[] buildSelectionArgsForFavoritesQuery(String dealType)
    {
    	final ArrayList<String> argList = new ArrayList<String>();
    	List<Map.Entry<String, String>> list = new ArrayList<Map.Entry<String, String>>(mFavorites.entrySet());
    	
    	for(int ii = 0; ii < mFavorites.size(); ii++)
    	{
    		Map.Entry<String, String> currList = list.get(ii);
    		String placeUUID = currList.getKey();
    		argList.add(placeUUID);
		}
    	
    	String [] retArray;
    	if(mFavorites.size() > 0){
    		argList.add(dealType);
    		retArray = argList.toArray(new String[argList.size()]);
    	}
    	else{
    		retArray = null;
    	}
    	
    	return retArray;
	}
    
    /**
     * With two favorites, "place_uuid=? or place_uuid=? or " gets "(" in front and its last 3
     * characters "or " replaced, giving "(place_uuid=? or place_uuid=? ) and type=?". With no
     * favorites it returns null, and the query then runs with no filter at all.
     */
    private String buildSelectionForFavoritesQuery()
    {
    	final StringBuilder stringBuilder = new StringBuilder();
    	for(int ii = 0; ii < mFavorites.size(); ii++)
    	{
    		stringBuilder.append("place_uuid=? or ");
		}
    	
    	String retString;
    	if(mFavorites.size() > 0){
    		// group the place clauses so the type applies to all of them
    		stringBuilder.insert(0, "(");
    		stringBuilder.replace(stringBuilder.length()-3, stringBuilder.length(), ") and ");
    		stringBuilder.append("type=?");
    		retString = stringBuilder.toString();
    	}
    	else{
    		retString = null;
    	}
    	
    	return retString;
    }

    /**
     * Runs the deal queries off the UI thread. onQueryComplete is delivered on the thread that
     * created the handler, here the UI thread in onCreate, so the shared Boolean flags are only
     * touched there.
     */
    private class QueryHandler extends AsyncQueryHandler {
    	public static final int TOKEN_GET_SALES_FAVORITES = 1;
    	public static final int TOKEN_GET_EVENTS_FAVORITES = 2;
    	public static final int TOKEN_GET_ALL_DEALS = 3;
    	
        public QueryHandler() {
            super(getContentResolver());
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            switch (token) {
            // Whichever favorite query returns rows first sets the deal. When this one is empty
            // and the events query already came back empty, it falls back to an unfiltered
            // all-deals query, so the fallback starts from whichever empty result arrives second.
            case TOKEN_GET_SALES_FAVORITES: {
            	mSalesReceived = true;
            	
            	if(cursor.getCount() > 0 && !mEventLoaded)
            	{
            		mSaleLoaded = true;
            		setDealInfo(cursor);
            	}
            	else if(!mEventLoaded && mEventsReceived && !mAllDealsLoaded)
            	{
            		mQueryHandler.startQuery(TOKEN_GET_ALL_DEALS,
    	        			mResultUri,
    	                    mResultUri,
    	                    null,
    	                    null,
    	                    null, null);
				}
            	break;
            }
            case TOKEN_GET_EVENTS_FAVORITES: {
            	mEventsReceived = true;
            	
            	// Mirror of the sales case, with the roles of the two flags swapped.
            	if(cursor.getCount() > 0 && !mSaleLoaded)
            	{
            		mEventLoaded = true;
            		setDealInfo(cursor);
            	}
            	else if(!mSaleLoaded && mSalesReceived && !mAllDealsLoaded)
                {
            		mQueryHandler.startQuery(TOKEN_GET_ALL_DEALS,
    	        			mResultUri,
    	                    mResultUri,
    	                    null,
    	                    null,
    	                    null, null);
				}
            	break;
            }
            case TOKEN_GET_ALL_DEALS: {
            	
            	// Picks a random deal from the whole result; an empty result leaves mDealInfo
            	// unset.
            	if(cursor.getCount() > 0)
            	{
            		mAllDealsLoaded = true;
            		setDealInfo(cursor);
            	}
            	
            	break;
            }
            	default: {
                    throw new IllegalArgumentException("Unknown token: " + token);
                }
            }
            // Safe to close here, because setDealInfo has already copied the row's values into
            // strings.
            cursor.close();
        }
    }

    /**
     * The outcome is delivered to mDealLoadHandler through mDealLoadReceiver.
     */
    private void loadDeals() {
		DealsService.loadDestinationDeals(this, mDealLoadReceiver, null, mVenue.getVenueUUID());
	}    
    
    /**
     * Receives the results of the deal load from {@link DealsService}.
     */
    private final DetachableResultReceiver.Receiver mDealLoadHandler = new DetachableResultReceiver.Receiver() {
        // Only result code 2 is handled, and any other code throws. An error text means no queries
        // run and no deal is ever shown. Both favorite queries are started together, and
        // mResultUri is kept for the all-deals fallback.
        public void onReceiveResult(int resultCode, Bundle resultData) {
            resultData.getBoolean("cached-result");
            final String errorText = resultData.getString("error-text");
            final Uri resultUri = resultData.getParcelable("result-uri");

            switch (resultCode) {
	            case 2: 
	            {
	            	mResultUri = resultUri;
					if(errorText == null)
	            	{
	            		mQueryHandler.startQuery(QueryHandler.TOKEN_GET_SALES_FAVORITES,
	            				resultUri,
	                            resultUri,
	                            null,
	                            buildSelectionForFavoritesQuery(),
	                            buildSelectionArgsForFavoritesQuery("Sale"), null);
	                    
		  	            mQueryHandler.startQuery(QueryHandler.TOKEN_GET_EVENTS_FAVORITES,
		  	            		resultUri,
		  	                    resultUri,
		  	                    null,
		  	                    buildSelectionForFavoritesQuery(),
		  	                    buildSelectionArgsForFavoritesQuery("Event"), null);
					}
	            	
	            	break;
	            }
	            default: {
	            	throw new IllegalArgumentException("Unknown resultCode: " + resultCode);
	            }
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Undoes the setReceiver call from onCreate, so mDealLoadHandler is not called after this
        // point.
        super.onDestroy();

        mDealLoadReceiver.clearReceiver();
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Rules menu item
		MenuItem rulesItem = menu.add("Rules").setOnMenuItemClickListener(
				new MenuItem.OnMenuItemClickListener() {
					// Opens the rules screen with the rules text from the launching intent.
					// Returning false lets normal menu handling continue.
					public boolean onMenuItemClick(MenuItem item) {
						Intent myIntent = new Intent(getApplicationContext(), PlayADayRulesActivity.class);
						myIntent.putExtra("com.dornezo.theclub.rules", mRulesText);
						startActivity(myIntent);

						return false;
					}
				});
		rulesItem.setIcon(R.drawable.ic_menu_rules);

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Moves the cursor to a random row, nextInt(count) giving 0 to count-1 (0 to 4 for 5 rows),
	 * and copies that row into mDealInfo.
	 */
	private void setDealInfo(final Cursor cursor){
    	if(cursor != null){
    		//Set the deal
    		final int count = cursor.getCount();
    		if(count > 0)
    		{
	    		mDealInfo = new ArrayList<String>();
    			Random generator = new Random();
    			int ind = generator.nextInt(count);
    			cursor.moveToPosition(ind);
    			
    			mDealInfo = addDealInfo(cursor);
    		}
    	}
    }

	/**
	 * The index order here is relied on by setAndGetDealCell (indexes 1, 2, 3, 5 and 6) and by the
	 * list handed to PromoDetailActivity. The place name at [4] is derived from the UUID at [0].
	 */
	private ArrayList<String> addDealInfo(final Cursor cursor){
		final ArrayList<String> dealInfo = new ArrayList<String>();
		
		dealInfo.add(PIDataUtils.getString(cursor,"place_uuid"));																						//[0] Place UUID
		dealInfo.add(PIDataUtils.getString(cursor,"title"));																										//[1] Title
		dealInfo.add(PIDataUtils.getString(cursor,"start_date"));	//[2] Start Date
		dealInfo.add(PIDataUtils.getString(cursor,"end_date"));		//[3] End Date
		dealInfo.add(PIDataUtils.getPlaceName(mVenue ,dealInfo.get(0)));																														//[4] Place Name
		dealInfo.add(PIDataUtils.getString(cursor,"type"));																																//[5] Deal Type
		dealInfo.add(PIDataUtils.getString(cursor,"display_image"));																				//[6] Image URL
		dealInfo.add(PIDataUtils.getString(cursor,"description"));												//[7] Description
		
		
		return dealInfo;
	}

	/**
	 * Fills a deal row with the title, the start and end months and a day range such as "3-10".
	 * Missing dates leave the parts empty, so the range reads "-".
	 */
	private View setAndGetDealCell(final ArrayList<String> dealInfo){
		final View currCell = View.inflate(getApplicationContext(),
				R.layout.storesale_cell,
				null);
		
		final TextView dealName = (TextView)currCell.findViewById(R.id.title);
		final TextView startDate = (TextView)currCell.findViewById(R.id.left_month); 
		final TextView endDate = (TextView)currCell.findViewById(R.id.right_month); 
		final TextView dateRange = (TextView)currCell.findViewById(R.id.date_range); 
		
		dealName.setText(dealInfo.get(1));
		
		String startMonth = "";
		String endMonth = "";
		String startDay = "";
		String endDay = "";
		
		final String dtStartDate = dealInfo.get(2);
		final String dtEndDate = dealInfo.get(3);
		
		if(dtStartDate != null)
		{
			startMonth = DateUtils.getMonthForDeals(dtStartDate);
			startDay =  DateUtils.getDayForDeals(dtStartDate);
		}
		
		startDate.setText(startMonth);
		
		if(dtEndDate != null)
		{
			endMonth = DateUtils.getMonthForDeals(dtEndDate);
			endDay =  DateUtils.getDayForDeals(dtEndDate);
		}
		
		endDate.setText(endMonth);
		
		if(startDay != null && endDay != null)
		{
			dateRange.setText(String.format("%s-%s", startDay,  endDay));
		}
		
		final String dealType = dealInfo.get(5);
		
		currCell.setOnClickListener(new View.OnClickListener(){
			// Only Sale and Event deals reach loadPromoImage, which is the code that starts
			// mIntent.
			public void onClick(View clickedView) {
				mIntent = new Intent(getApplicationContext(), PromoDetailActivity.class);
				final Bundle bundle = new Bundle();
				if(dealType.equals("Sale")){
					bundle.putStringArrayList("sale_info", mDealInfo);
					mIntent.putExtra("sale_bundle", bundle);
					loadPromoImage(mDealInfo.get(6));
				}
				else if(dealType.equals("Event")){
					bundle.putStringArrayList("event_info", mDealInfo);
					mIntent.putExtra("event_bundle", bundle);
					loadPromoImage(mDealInfo.get(6));
				}
				
				mIntent.putExtra("promo_from_store_detail", true);
			}
		});
		
		return currCell;
	}
    
    /**
     * Attaches the downloaded image as PNG-style bytes when one arrives, and starts the promo
     * screen whether or not the download succeeds.
     */
    private void loadPromoImage(final String url)
	{
		final ImageDownloader imageDownloader = new ImageDownloader();
		imageDownloader.download(url, new ImageDownloader.BitmapDownloaderDelegate()
		{
			public void downloadComplete(Bitmap bm)
			{
				if (bm != null)
				{
					final Bundle bundle = new Bundle();
					final byte[] bArray = ImageUtils.bitmapToByteArray(bm);
					bundle.putByteArray("image_byte_array", bArray);
					mIntent.putExtra("image_byte_array_bundle", bundle);
				}
				startActivity(mIntent);
			}
			public void downloadFailed(Exception e)
			{
				startActivity(mIntent);
			}
		});
	}
}
