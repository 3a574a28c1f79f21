/*
 * Robolectric tests of the Play-A-Day games (scratch ticket, slots, snow globe and doors) and of
 * the redeem form. Each test stores a signed-up player and adds a fake accelerometer. device()
 * picks a device id that wins or loses today by the rule in PlayADayGameHandler.wins. game()
 * starts a game with fixed texts and a single prize. Helpers shake the phone, scratch the ticket,
 * read dialogs and sounds, and wait for started activities; many tests read private fields through
 * ReflectionHelpers, so renaming those fields breaks the tests.
 */
package com.dornezo.theclub;

import static com.dornezo.theclub.HarborPoint.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dornezo.theclub.util.HttpAsyncTask;
import com.dornezo.theclub.util.HttpAsyncTaskDelegate;
import com.dornezo.theclub.util.Shaker;
import com.dornezo.theclub.widget.ScratchView;
import com.dornezo.theclub.widget.SnowView;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The Play-A-Day games, their deal and the redeem form, against the game, redeem and deals stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class GamesTest {
	private static final String ALREADY = "You have already played today. Come back tomorrow for another chance to win!";
	/**
	 * Static, so the count carries on across tests in the same run and each id that device() tries
	 * is new to the game server.
	 */
	private static int sDevices;

	private final Application mApp = RuntimeEnvironment.getApplication();
	private ShadowSensorManager mSensors;
	private Sensor mAccelerometer;

	@Before
	public void setUp() throws Exception {
		HarborPoint.enter();
		// Storing the player's details first lets the games run without going through the sign-up
		// screen.
		TheClubApplication.setStoredValue("PlayADay_FirstName", "Dana");
		TheClubApplication.setStoredValue("PlayADay_LastName", "Ortiz");
		TheClubApplication.setStoredValue("PlayADay_Email", "dana@example.com");
		TheClubApplication.setStoredValue("PlayADay_Birthdate", "04/02/85");
		// The shaking games need an accelerometer; shake() sends its readings from this same
		// sensor object.
		mSensors = shadowOf((SensorManager) mApp.getSystemService(Context.SENSOR_SERVICE));
		mAccelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		mSensors.addSensor(mAccelerometer);
	}

	/** Plays on a device new to the game server that wins (or loses) today by the server's rule. */
	private void device(boolean win) {
		String id;
		// Tries "android-0", "android-1" and so on until wins() for today gives the outcome asked
		// for; ids that give the other result are skipped and not reused.
		do {
			id = "android-" + (sDevices++);
		} while (standin.PlayADayGameHandler.wins(id, LocalDate.now()) != win);
		// Sets the id the TelephonyManager reports, which is the same id that wins() was checked
		// against.
		shadowOf((TelephonyManager) mApp.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(id);
	}

	/** The game as the venue home starts it, with the configuration's texts. */
	private <T extends Activity> ActivityController<T> game(Class<T> game) {
		Bundle config = new Bundle();
		config.putString("com.dornezo.theclub.rules", "<h3>Play-A-Day rules</h3>");
		config.putString("com.dornezo.theclub.sorryText", "No prize today");
		config.putString("com.dornezo.theclub.winnerText", "You won a $25 gift card");
		// A JSON array with a single prize whose id is GC25; the redeem form gets the same prizes
		// extra.
		config.putString("com.dornezo.theclub.prizes", "[{\"prizeid\":\"GC25\"}]");
		// setup() takes the activity through create, start and resume, so the game's first request
		// is already under way when this returns.
		return Robolectric.buildActivity(game, new Intent(mApp, game).putExtras(config)).setup();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/**
	 * True while the latest dialog is showing, which is how these tests recognise that a game is
	 * still loading.
	 */
	private static boolean loading() {
		return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
	}

	/** The latest dialog once it is an alert (not a progress dialog), else null. */
	private static AlertDialog alert() {
		Dialog d = ShadowDialog.getLatestDialog();
		// ProgressDialog extends AlertDialog, so it has to be excluded explicitly; otherwise a
		// loading dialog would count as the result alert.
		return d instanceof AlertDialog && !(d instanceof ProgressDialog) ? (AlertDialog) d : null;
	}

	private void shake() {
		float g = SensorManager.GRAVITY_EARTH;
		for (float z : new float[] {2 * g, g}) {
			// One reading at twice gravity followed by one at normal gravity, both along z, makes
			// a single shake.
			mSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(mAccelerometer).setValues(new float[] {0, 0, z}).build());
			// Spaces the two readings 600 ms apart on the test clock, so the second one does not
			// arrive at the same moment as the first.
			SystemClock.sleep(600);
		}
	}

	/** Waits for the ticket, then scratches its three regions with a finger. */
	private static void scratch(Activity a) {
		ScratchView ticket = a.findViewById(R.id.scratchview);
		// mRegionTouches is still null until the ticket has its regions, and touches before that
		// would do nothing.
		waitFor(() -> ReflectionHelpers.getField(ticket, "mRegionTouches") != null);
		float d = a.getResources().getDisplayMetrics().density;
		// The points are given in dp and multiplied by the screen density to get pixels; at
		// density 2, for example, (53, 74) becomes (106, 148). There is one point per region, from
		// left to right.
		for (int[] p : new int[][] {{53, 74}, {148, 87}, {240, 81}}) {
			ticket.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p[0] * d, p[1] * d, 0));
			// Each point is pressed and released at the same spot, which counts as one touch on
			// that region.
			ticket.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, p[0] * d, p[1] * d, 0));
		}
	}

	private static boolean played(Activity a, int sound) {
		// The SoundPool is reached through the private fields mSoundManager and mSoundPool, so it
		// can be checked without any audio output.
		SoundPool pool = ReflectionHelpers.getField(ReflectionHelpers.getField(a, "mSoundManager"), "mSoundPool");
		return shadowOf(pool).wasResourcePlayed(sound);
	}

	private static Intent started(Activity a) {
		Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so the value is kept in the
		// one-element array the moment it is not null.
		waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		return next[0];
	}

	@Test
	public void venueHomeStartsTheSignupCarryingTheConfiguredGame() throws Exception {
		// The flag is set before the venue home opens, so it starts with the player already signed
		// up for email notifications.
		TheClubApplication.setSignedUpForEmailNotifications(true);
		URL url = new URL("https://services.example/PlayADayConfiguration?venueUUID=" + HarborPoint.UUID);
		// The configuration is fetched from the same URL the app uses and passed in as an extra,
		// so the venue home does not fetch it again.
		String config = new String(url.openStream().readAllBytes(), StandardCharsets.UTF_8);
		Activity home = Robolectric.buildActivity(VenueOverviewActivity.class, new Intent(mApp, VenueOverviewActivity.class)
				.putExtra(VenueOverviewActivity.EXTRA_PLAY_A_DAY_CONFIGURATION, config)).setup().get();
		home.findViewById(R.id.play_a_day_button).performClick();
		Intent[] signup = new Intent[1];
		// Each call takes the next started activity, so intents for other activities are skipped
		// until the sign-up intent comes up.
		waitFor(() -> (signup[0] = shadowOf(home).getNextStartedActivity()) != null
				&& GameSignupActivity.class.getName().equals(signup[0].getComponent().getClassName()));
		PendingIntent game = signup[0].getParcelableExtra("com.dornezo.theclub.PlayGameIntent");
		// The configuration chooses the scratch game, and the PendingIntent's saved intent names
		// that class.
		assertEquals(PlayADayScratchActivity.class.getName(), shadowOf(game).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void scratchTicketWinsWithSoundsAndOnlyOnceADay() {
		device(true);
		Activity a = game(PlayADayScratchActivity.class).get();
		scratch(a);
		assertTrue(played(a, R.raw.scratch1) && played(a, R.raw.scratch2) && played(a, R.raw.scratch3) && played(a, R.raw.scratch_win_sound));
		assertEquals("You won a $25 gift card", text(a, R.id.congrats_label));
		assertTrue(shown(a, R.id.redeem_button));

		// The same device plays a second time on the same day and gets the already-played text
		// with no redeem button.
		Activity again = game(PlayADayScratchActivity.class).get();
		scratch(again);
		assertEquals(ALREADY, text(again, R.id.congrats_label));
		assertFalse(shown(again, R.id.redeem_button));
	}

	@Test
	public void sameDayScratchWinnerRedeemsAndGoesBackToTheVenueHome() {
		device(true);
		ActivityController<PlayADayScratchActivity> first = game(PlayADayScratchActivity.class);
		// The first game's play data has to arrive before the first game is destroyed, so that its
		// session exists on the server.
		waitFor(() -> TheClubApplication.getInstance().getPlayADayData() != null);
		String session = ReflectionHelpers.getField(first.get(), "mSessionId");
		first.pause().stop().destroy();

		ActivityController<PlayADayScratchActivity> reopened = game(PlayADayScratchActivity.class);
		scratch(reopened.get());
		reopened.get().findViewById(R.id.redeem_button).performClick();
		Intent redeem = started(reopened.get());
		// The reopened game uses the first game's session, so the redeem form is tied to that
		// session.
		assertEquals(session, redeem.getStringExtra("SessionId"));

		GameRedeemActivity form = Robolectric.buildActivity(GameRedeemActivity.class, redeem).setup().get();
		form.findViewById(R.id.submit).performClick();
		assertEquals("Please fill in all the fields", ShadowToast.getTextOfLatestToast());
		int[] fields = {R.id.address, R.id.city, R.id.state, R.id.zip, R.id.phone};
		String[] values = {"12 Harbor Way", "Portland", "OR", "97201", "503-555-0100"};
		// Fills the five address fields so the form passes the check for empty fields.
		for (int i = 0; i < fields.length; i++) {
			((EditText) form.findViewById(fields[i])).setText(values[i]);
		}
		// The first name is changed after the form was opened; the winner's name shown later
		// proves that the name stored at submit time is the one sent.
		TheClubApplication.setStoredValue("PlayADay_FirstName", "Robin");
		form.findViewById(R.id.submit).performClick();
		waitFor(() -> alert() != null);
		AlertDialog done = alert();
		assertEquals("Your Prize Is On Its Way!", shadowOf(done).getTitle().toString());
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work that the dialog button posted to the main looper, so the finishing checks
		// below can see its effects.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(form.isFinishing());
		assertTrue(TheClubApplication.isGoingOverview());
		// On resume, the game sees the going-overview flag and finishes as well, so the player
		// ends up back at the venue home.
		reopened.pause().resume();
		assertTrue(reopened.get().isFinishing());
		// Submitting the form leaves the stored email unchanged.
		assertEquals("dana@example.com", TheClubApplication.getStoredValue("PlayADay_Email", null));

		// the next day the app's start fetches this winner as yesterday's, and the venue home names it
		System.setProperty("standin.today", LocalDate.now().plusDays(1).toString());
		try {
			Robolectric.buildActivity(GoogleMapActivity.class).setup();
			// The winner's name has been stored once this preferences key exists, so the venue
			// home can be built after that.
			waitFor(() -> mApp.getSharedPreferences("com.dornezo.theclub.pad_last_winner", 0).contains("com.dornezo.theclub.pad_last_winner_name"));
			// The expected line is the first name, Robin, followed by the initial of the stored
			// last name, Ortiz.
			assertEquals("CONGRATULATIONS TO YESTERDAY'S WINNER, Robin O", text(Robolectric.buildActivity(VenueOverviewActivity.class).setup().get(), R.id.yesterdays_winner));
		} finally {
			System.clearProperty("standin.today");
		}
	}

	@Test
	public void redeemWithoutAWinIsRefused() {
		// The server does not know this session, so it has no win for it.
		Intent intent = new Intent(mApp, GameRedeemActivity.class).putExtra("SessionId", "no-such-session")
				.putExtra("com.dornezo.theclub.prizes", "[{\"prizeid\":\"GC25\"}]");
		GameRedeemActivity form = Robolectric.buildActivity(GameRedeemActivity.class, intent).setup().get();
		// Each field gets "1" so the form gets past its own check for empty fields and the request
		// is sent.
		for (int id : new int[] {R.id.address, R.id.city, R.id.state, R.id.zip, R.id.phone}) {
			((EditText) form.findViewById(id)).setText("1");
		}
		form.findViewById(R.id.submit).performClick();
		waitFor(() -> alert() != null);
		assertEquals("You did not win the game so submitting your details is not necessary.", shadowOf(alert()).getMessage().toString());
	}

	@Test
	public void slotsShakenBeforeTheReplyThenLoseAndOpenTheDeal() {
		device(false);
		Activity a = game(PlayADaySlotsActivity.class).get();
		// The first shake comes while the game is still waiting for the server's reply.
		shake();
		// Waits until the loading dialog is gone and the deal has arrived, because the losing
		// screen shows that deal.
		waitFor(() -> !loading() && ReflectionHelpers.getField(a, "mDealInfo") != null);
		// Only this second shake, after the reply, plays the game.
		shake();
		assertEquals("No prize today", text(a, R.id.congrats_label));
		assertFalse(shown(a, R.id.redeem_button));
		((ViewGroup) a.findViewById(R.id.deal)).getChildAt(0).performClick();
		// Clicking the first child of the deal container opens the promo detail screen with an
		// image bundle and either a sale or an event bundle.
		Intent promo = started(a);
		assertEquals(PromoDetailActivity.class.getName(), promo.getComponent().getClassName());
		assertTrue(promo.hasExtra("image_byte_array_bundle") && (promo.hasExtra("sale_bundle") || promo.hasExtra("event_bundle")));
	}

	@Test
	public void snowGlobeShakenBeforeTheReplyThenWins() {
		device(true);
		Activity a = game(SnowGlobeActivity.class).get();
		// As in the slots test, the first shake comes before the reply and the second one plays
		// the game.
		shake();
		waitFor(() -> !loading());
		shake();
		assertTrue(shown(a, R.id.reward_image) && shown(a, R.id.redeem_button));
		assertEquals("You won a $25 gift card", text(a, R.id.congrats_label));
		// Cancelling the animations lets the test finish.
		stopSnow(a);
	}

	/** The test clock stands still, so the falling snow would never end. */
	private static void stopSnow(Activity a) {
		((SnowView) a.findViewById(R.id.snowflakes_behind)).cancelAnimation();
		((SnowView) a.findViewById(R.id.snowflakes_front)).cancelAnimation();
	}

	private static HttpAsyncTask reply(int tag) {
		// The task is only used as the argument passed to the reply callbacks; it is not run, and
		// the URL is never requested.
		HttpAsyncTask task = new HttpAsyncTask("http://game.example/", "GET");
		task.setTag(tag);
		return task;
	}

	@Test
	public void failuresCloseTheLoadingDialog() {
		// With a no-op executor no HTTP task actually runs, so the only replies the games receive
		// are the ones passed in by hand below.
		ShadowPausedAsyncTask.overrideExecutor(request -> { }); // the replies below are given by hand
		Activity scratch = game(PlayADayScratchActivity.class).get();
		((HttpAsyncTaskDelegate) scratch).onHttpAsyncTaskSuccess(reply(0), "<Authorize><SessionID></SessionID></Authorize>");
		// A reply with an empty SessionID has to remove the ticket's loading dialog, which has id
		// 1.
		assertNull(shadowOf(scratch).getDialogById(1)); // "Loading your ticket..." removed
		// Each shaking game is tried twice, first with a failed request and then with an empty
		// session reply, and each time on a new activity; in both cases the loading dialog has to
		// be closed.
		for (Class<? extends Activity> shaken : java.util.List.of(PlayADaySlotsActivity.class, SnowGlobeActivity.class)) {
			Activity a = game(shaken).get();
			((HttpAsyncTaskDelegate) a).onHttpAsyncTaskFail(reply(0), new IOException("no network"));
			assertFalse(loading());
			a = game(shaken).get();
			((HttpAsyncTaskDelegate) a).onHttpAsyncTaskSuccess(reply(0), "<Authorize><SessionID></SessionID></Authorize>");
			assertFalse(loading());
		}
	}

	@Test
	public void closedGamesStopListeningToShakes() {
		device(false);
		for (Class<? extends Activity> shaken : java.util.List.of(PlayADaySlotsActivity.class, SnowGlobeActivity.class)) {
			ActivityController<? extends Activity> game = game(shaken);
			Shaker shaker = ReflectionHelpers.getField(game.get(), "mShaker");
			// The shaker is registered with the sensor manager as soon as the game is set up.
			assertTrue(mSensors.hasListener(shaker));
			waitFor(() -> !loading());
			// Destroying the game has to unregister the shaker; otherwise it would keep getting
			// accelerometer events after the game has closed.
			game.pause().stop().destroy();
			assertFalse(mSensors.hasListener(shaker));
		}
	}

	@Test
	public void doorsWithoutExtrasRevealTheChosenDoorAndRedeem() {
		device(true);
		// Built without any extras, so the doors game runs without the configuration texts; the
		// winning device still gets the prize.
		Activity a = Robolectric.buildActivity(PlayADayDoorsActivity.class).setup().get();
		waitFor(() -> !loading());
		a.findViewById(R.id.door2).performClick();
		// The chosen door shows its result in its own text: "Prize!" for a winning device.
		assertEquals("Prize!", text(a, R.id.door2));
		a.findViewById(R.id.redeem_button).performClick();
		Intent redeem = started(a);
		assertEquals(GameRedeemActivity.class.getName(), redeem.getComponent().getClassName());
		// The redeem intent must carry a session id so that the form can claim the prize.
		assertNotNull(redeem.getStringExtra("SessionId"));

		device(false);
		// A losing device with the configuration: the chosen door shows "Empty", and the sorry
		// text from the configuration replaces the redeem button.
		a = game(PlayADayDoorsActivity.class).get();
		waitFor(() -> !loading());
		a.findViewById(R.id.door1).performClick();
		assertEquals("Empty", text(a, R.id.door1));
		assertEquals("No prize today", text(a, R.id.congrats_label));
		assertFalse(shown(a, R.id.redeem_button));
	}
}
