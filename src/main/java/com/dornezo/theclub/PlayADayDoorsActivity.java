/*
 * Runs one round of a three-door game against a game server while a deal for the current venue
 * loads alongside. onCreate reads texts and image URLs from the extras and sends the authorize
 * request. Its session id triggers the play request, and a valid play reply sets mDidWin. The
 * first door tap after that shows the result box: the redeem form on a win, the chosen deal on a
 * loss. mDestroyed cuts off server answers that arrive after onDestroy.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornezo.theclub.services.ImageCacheService;
import com.dornezo.theclub.services.ServicesHelper;
import com.dornezo.theclub.util.DateUtils;
import com.dornezo.theclub.util.DetachableResultReceiver;
import com.dornezo.theclub.util.FavoriteHelper;
import com.dornezo.theclub.util.HttpAsyncTask;
import com.dornezo.theclub.util.HttpAsyncTaskDelegate;
import com.dornezo.theclub.util.ImageDownloader;
import com.dornezo.theclub.util.ImageUtils;
import com.dornezo.theclub.util.MyLocationHelper;
import com.dornezo.theclub.util.PIDataUtils;
import com.dornezo.theclub.widget.StandardActivity;
import com.torreria.android.api.PIMapVenue;
import com.torreria.android.piwebservices.service.DealsService;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * Play-A-Day doors game (game type 3): the player opens one of three doors once the game server has
 * answered; a win leads to the redeem form, a loss shows a deal. Started without extras (the venue
 * home's fallback) it plays without the configuration's texts and images.
 */
public class PlayADayDoorsActivity extends Activity implements HttpAsyncTaskDelegate {

	private static final String GAME_HOST = "http://game.example";

	/**
	 * Tags that onHttpAsyncTaskSuccess switches on to tell the authorize reply from the play
	 * reply.
	 */
	private static final int TAG_GAME_AUTHORIZE = 0;

	private static final int TAG_GAME_DIDWIN = 1;

	private PIMapVenue mVenue;

	/**
	 * Shown in onCreate and dismissed on the play reply, on a failure and in onDestroy.
	 */
	private ProgressDialog mProgressDialog;

	/**
	 * From the authorize reply; sent with the play request and handed to the redeem form.
	 */
	private String mSessionId;

	/**
	 * From the extras; rules default to "" and prizes to "[]", while the sorry and winner texts
	 * stay null.
	 */
	private String mRulesText;
	private String mSorryText;
	private String mWinnerText;
	private String mPrizesText;

	private Bitmap mSorryImage;
	private Bitmap mWinnerImage;

	// the play's result: null until the game server answers
	private Boolean mDidWin;

	// set once a door is opened or the result box is shown
	private boolean mGamePlayed;

	/**
	 * The chosen deal in a fixed order: place UUID, title, start date, end date, place name, type,
	 * display image, description; getDealCell and openDeal read it by index.
	 */
	private ArrayList<String> mDealInfo;

	private DetachableResultReceiver mDealLoadReceiver;

	// set once the activity is destroyed; late game server answers are then ignored
	private boolean mDestroyed;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Used below without a null check, so a venue must already be current.
		mVenue = TheClubApplication.getCurrentVenue();

		StandardActivity.setContentView(this, R.layout.playdaydoors, "Play-A-Day");

		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			bundle = new Bundle();
		}
		mRulesText = bundle.getString("com.dornezo.theclub.rules", "");
		mSorryText = bundle.getString("com.dornezo.theclub.sorryText");
		mWinnerText = bundle.getString("com.dornezo.theclub.winnerText");
		mPrizesText = bundle.getString("com.dornezo.theclub.prizes", "[]");
		mSorryImage = getImage(bundle.getString("com.dornezo.theclub.game_sorry_image_url"));
		mWinnerImage = getImage(bundle.getString("com.dornezo.theclub.game_winner_image_url"));
		((ImageView) findViewById(R.id.pad_background)).setImageBitmap(getImage(bundle.getString("com.dornezo.theclub.game_bg_image_url")));
		((ImageView) findViewById(R.id.pad_logo)).setImageBitmap(getImage(bundle.getString("com.dornezo.theclub.game_intro_image_url")));

		View.OnClickListener doorListener = new View.OnClickListener() {
			public void onClick(View v) {
				openDoor((Button) v);
			}
		};
		findViewById(R.id.door1).setOnClickListener(doorListener);
		findViewById(R.id.door2).setOnClickListener(doorListener);
		findViewById(R.id.door3).setOnClickListener(doorListener);

		findViewById(R.id.redeem_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), GameRedeemActivity.class);
				intent.putExtra("SessionId", mSessionId);
				intent.putExtra("com.dornezo.theclub.prizes", mPrizesText);
				startActivity(intent);
			}
		});

		mProgressDialog = ProgressDialog.show(this, null, "Loading game...", true);
		// First of the two chained game requests; the reply returns under TAG_GAME_AUTHORIZE.
		ServicesHelper.request(this, TAG_GAME_AUTHORIZE, "GET", String.format("%s/AuthorizeService.aspx?u=%s&p=%s", GAME_HOST, URLEncoder.encode("aXBob25l-w+dmQdaJCZ8="), URLEncoder.encode("Y2x1Yl90aGVfaXBob25lMSE=-vp/ioeLZQts=")), null);

		// The deal loads alongside the game, so mDealInfo may still be null when a result is
		// shown.
		mDealLoadReceiver = new DetachableResultReceiver(new Handler());
		mDealLoadReceiver.setReceiver(mDealLoadHandler);
		DealsService.loadDestinationDeals(this, mDealLoadReceiver, null, mVenue.getVenueUUID());
	}

	// a cached game image, or null when the configuration names none
	private Bitmap getImage(String url) {
		// A null URL skips the cache, and setImageBitmap(null) leaves the view empty.
		return url == null ? null : ImageCacheService.getImage(getApplicationContext(), url);
	}

	/**
	 * Sends the play request with the stored email and birth date, a device identifier and the
	 * venue distance; it runs only after a non-empty session id.
	 */
	private void startGamePlayCheckForWin() {
		String email = TheClubApplication.getStoredValue("PlayADay_Email", null);
		String birthdate = TheClubApplication.getStoredValue("PlayADay_Birthdate", null);
		TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = telManager.getDeviceId();
		// Falls back from the device id to the SIM serial, then to ANDROID_ID.
		if (deviceId == null) {
			deviceId = telManager.getSimSerialNumber();
			if (deviceId == null) {
				deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
			}
		}
		// metres from the last known location to the venue, at most 10000
		int distance = 10000;
		Location myLocation = MyLocationHelper.getMyLastKnownLocation(getApplicationContext());
		if (MyLocationHelper.isValidLocation((float) myLocation.getLatitude(), (float) myLocation.getLongitude())) {
			// distanceTo gives float metres, truncated by the cast: 2500.7 m sends 2500, and 15000
			// m sends 10000; an invalid location keeps 10000.
			distance = (int) Math.min(10000, mVenue.getLocation().distanceTo(myLocation));
		}
		ServicesHelper.request(this, TAG_GAME_DIDWIN, "GET", String.format("%s/PlayGame.aspx?email=%s&UDID=%s&dob=%s&SessionID=%s&distance=%s", GAME_HOST, URLEncoder.encode(email), URLEncoder.encode(deviceId), URLEncoder.encode(birthdate), URLEncoder.encode(mSessionId), distance), null);
	}

	// opening a door shows the result, once the game server has answered
	private void openDoor(Button door) {
		// Taps do nothing until mDidWin is set, and nothing after any result box, including the
		// network and already-played ones, so only the first counting tap reveals the result.
		if (mDidWin != null && !mGamePlayed) {
			door.setText(mDidWin ? "Prize!" : "Empty");
			// A win shows the winner text without a deal; a loss shows the sorry text with one.
			showResult(mDidWin ? mWinnerText : mSorryText, mDidWin, !mDidWin);
		}
	}

	// the result box: the winner's banner and redeem button, or the sorry banner (and a deal when asked)
	private void showResult(String text, boolean won, boolean withDeal) {
		mGamePlayed = true;
		ImageView banner = (ImageView) findViewById(R.id.congrats_banner);
		if (won) {
			banner.setImageBitmap(mWinnerImage);
		} else if (mSorryImage != null) {
			banner.setImageBitmap(mSorryImage);
		} else {
			banner.setImageResource(R.drawable.pad_sorry);
		}
		((TextView) findViewById(R.id.congrats_label)).setText(text == null ? "" : text);
		findViewById(R.id.redeem_button).setVisibility(won ? View.VISIBLE : View.GONE);
		// The deal cell appears only if the query has finished by now; nothing adds it later.
		if (withDeal && mDealInfo != null) {
			((LinearLayout) findViewById(R.id.deal)).addView(getDealCell());
		}
		findViewById(R.id.game_result_box).setVisibility(View.VISIBLE);
	}

	private void showNetworkFailure() {
		mProgressDialog.dismiss();
		showResult("To play you need an active network connection. Check your network connection and then try again.", false, false);
	}

	public void onHttpAsyncTaskSuccess(HttpAsyncTask httpRequest, String responseBody) {
		// Late replies after onDestroy are dropped, as the screen is gone.
		if (mDestroyed) {
			return;
		}
		// The int tag was boxed to Integer when passed as an Object, so the cast unboxes it for
		// the switch.
		switch ((Integer) httpRequest.getTag()) {
		case TAG_GAME_AUTHORIZE:
			mSessionId = ServicesHelper.simpleXmlValueFetch(responseBody, "SessionID");
			// A missing or empty SessionID is treated as a network failure and no play request
			// follows.
			if (mSessionId != null && mSessionId.length() > 0) {
				startGamePlayCheckForWin();
			} else {
				showNetworkFailure();
			}
			break;
		case TAG_GAME_DIDWIN:
			mProgressDialog.dismiss();
			// A missing valid element yields null, fails this check and shows the already-played
			// message; a valid reply only stores the result and waits for a door tap.
			if ("true".equalsIgnoreCase(ServicesHelper.simpleXmlValueFetch(responseBody, "valid"))) {
				// A missing won element, or any value other than "true", counts as a loss.
				mDidWin = "true".equalsIgnoreCase(ServicesHelper.simpleXmlValueFetch(responseBody, "won"));
			} else {
				showResult("You have already played today. Come back tomorrow for another chance to win!", false, true);
			}
			break;
		}
	}

	public void onHttpAsyncTaskComplete(HttpAsyncTask httpRequest) {
	}

	public void onHttpAsyncTaskFail(HttpAsyncTask httpRequest, Throwable underlyingException) {
		if (mDestroyed) {
			return;
		}
		showNetworkFailure();
	}

	// Listen to the result from the deals service: pick the deal from its rows.
	private final DetachableResultReceiver.Receiver mDealLoadHandler = new DetachableResultReceiver.Receiver() {
		public void onReceiveResult(int resultCode, Bundle resultData) {
			// The URI is queried only when there is no error text; on an error mDealInfo stays
			// null.
			Uri resultUri = resultData.getParcelable("result-uri");
			if (resultData.getString("error-text") == null) {
				new AsyncQueryHandler(getContentResolver()) {
					protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
						setDealInfo(cursor);
					}
				}.startQuery(0, null, resultUri, null, null, null, null);
			}
		}
	};

	// a random deal, at a favorite place when there is one
	private void setDealInfo(Cursor cursor) {
		HashMap<String, String> favorites = FavoriteHelper.readFavorites(getApplicationContext(), mVenue.getVenueUUID());
		ArrayList<Integer> rows = new ArrayList<Integer>();
		// Collects favourite rows: with five rows and favourites at rows 1 and 3, rows becomes [1,
		// 3] and one is picked at random.
		while (cursor.moveToNext()) {
			if (favorites.containsKey(PIDataUtils.getString(cursor, "place_uuid"))) {
				rows.add(cursor.getPosition());
			}
		}
		for (int i = 0; rows.isEmpty() && i < cursor.getCount(); i++) {
			rows.add(i);
		}
		if (!rows.isEmpty()) {
			cursor.moveToPosition(rows.get(new Random().nextInt(rows.size())));
			// All values are copied into strings before the cursor is closed below.
			mDealInfo = new ArrayList<String>();
			mDealInfo.add(PIDataUtils.getString(cursor, "place_uuid"));
			mDealInfo.add(PIDataUtils.getString(cursor, "title"));
			mDealInfo.add(PIDataUtils.getString(cursor, "start_date"));
			mDealInfo.add(PIDataUtils.getString(cursor, "end_date"));
			// Index 4 is no cursor column but the place name looked up by the UUID at index 0.
			mDealInfo.add(PIDataUtils.getPlaceName(mVenue, mDealInfo.get(0)));
			mDealInfo.add(PIDataUtils.getString(cursor, "type"));
			mDealInfo.add(PIDataUtils.getString(cursor, "display_image"));
			mDealInfo.add(PIDataUtils.getString(cursor, "description"));
		}
		cursor.close();
	}

	private View getDealCell() {
		View cell = View.inflate(getApplicationContext(), R.layout.storesale_cell, null);
		((TextView) cell.findViewById(R.id.title)).setText(mDealInfo.get(1));
		// Month and day labels are filled only when both dates are present.
		if (mDealInfo.get(2) != null && mDealInfo.get(3) != null) {
			((TextView) cell.findViewById(R.id.left_month)).setText(DateUtils.getMonthForDeals(mDealInfo.get(2)));
			((TextView) cell.findViewById(R.id.right_month)).setText(DateUtils.getMonthForDeals(mDealInfo.get(3)));
			((TextView) cell.findViewById(R.id.date_range)).setText(DateUtils.getDayForDeals(mDealInfo.get(2)) + "-" + DateUtils.getDayForDeals(mDealInfo.get(3)));
		}
		cell.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openDeal();
			}
		});
		return cell;
	}

	// the deal's detail screen, with the deal's image when it downloads
	private void openDeal() {
		String type = mDealInfo.get(5);
		// Only Sale and Event deals open; a tap on any other type does nothing.
		if (!"Sale".equals(type) && !"Event".equals(type)) {
			return;
		}
		// "Sale" yields sale_info inside sale_bundle, and "Event" yields event_info inside
		// event_bundle.
		String kind = type.equals("Sale") ? "sale" : "event";
		final Intent intent = new Intent(getApplicationContext(), PromoDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putStringArrayList(kind + "_info", mDealInfo);
		intent.putExtra(kind + "_bundle", bundle);
		intent.putExtra("promo_from_store_detail", true);
		// The detail screen starts only once the download ends; a null bitmap or a failure starts
		// it without the image.
		new ImageDownloader().download(mDealInfo.get(6), new ImageDownloader.BitmapDownloaderDelegate() {
			public void downloadComplete(Bitmap bitmap) {
				if (bitmap != null) {
					Bundle imageBundle = new Bundle();
					imageBundle.putByteArray("image_byte_array", ImageUtils.bitmapToByteArray(bitmap));
					intent.putExtra("image_byte_array_bundle", imageBundle);
				}
				startActivity(intent);
			}

			public void downloadFailed(Exception ex) {
				startActivity(intent);
			}
		});
	}

	// Rules option menu
	public boolean onCreateOptionsMenu(Menu menu) {
		// The rules screen gets the rules text, which is "" when the extras had none.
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

	// back from the redeem form on the way to the venue home
	public void onResume() {
		super.onResume();
		// Finishing here lets the way back to the venue home pass through this screen.
		if (TheClubApplication.isGoingOverview()) {
			finish();
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		mDestroyed = true;
		mProgressDialog.dismiss();
		mDealLoadReceiver.clearReceiver();
	}
}
