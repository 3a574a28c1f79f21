/*
 * Robolectric tests of the game sign-up screen, which starts with StandInServer running. signup()
 * builds the screen as the venue home would, with a PendingIntent for the slots game and the rules
 * HTML. The main test covers an empty form, the birthday picker and its age check, a sign-up that
 * stores the email and starts the game, and a second sign-up with an email in different case. Two
 * smaller tests cover a stored birthday that sets the picker and the rules link.
 */
package com.dornezo.theclub;

import static com.dornezo.theclub.HarborPoint.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The Play-A-Day sign-up form against the email-list stand-in, then the game it starts; the rules page. */
@RunWith(RobolectricTestRunner.class)
public class GameSignupTest {
	/**
	 * The rules are passed as HTML; the rules page is expected to render the heading and the
	 * paragraph as plain text separated by a blank line.
	 */
	private static final String RULES = "<h3>Play-A-Day rules</h3><p>One play a day.</p>";

	@Before
	public void setUp() throws Exception {
		// Started before each test so that the sign-up request gets a reply.
		standin.StandInServer.start();
	}

	/** The sign-up screen as the venue home starts it, carrying the slots game to start afterwards. */
	private static Activity signup() {
		Intent game = new Intent(RuntimeEnvironment.getApplication(), PlayADaySlotsActivity.class);
		// The game intent is wrapped in a PendingIntent, so after sign-up the screen starts the
		// game without naming its class.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameSignupActivity.class)
				.putExtra("com.dornezo.theclub.PlayGameIntent", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, game, 0))
				.putExtra("com.dornezo.theclub.rules", RULES);
		return Robolectric.buildActivity(GameSignupActivity.class, intent).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void signupCheckedAndSentStartsTheGame() {
		Activity a = signup();
		a.findViewById(R.id.signup).performClick();
		assertEquals("Please fill in all the fields", ShadowToast.getTextOfLatestToast());

		((EditText) a.findViewById(R.id.firstname)).setText("Dana");
		((EditText) a.findViewById(R.id.lastname)).setText("Ortiz");
		((EditText) a.findViewById(R.id.email)).setText("dana@example.com");
		// Focusing the birthday field is what opens the date picker, as the next assertion shows.
		a.findViewById(R.id.birthday).requestFocus();
		DatePicker picker = a.findViewById(R.id.date_picker);
		assertEquals(View.VISIBLE, picker.getVisibility());
		picker.updateDate(1985, Calendar.APRIL, 2);
		// The birthday is written as month/day/year with two-digit month and day, so April 2 1985
		// becomes "04/02/1985".
		assertEquals("04/02/1985", text(a, R.id.birthday));
		int year = Calendar.getInstance().get(Calendar.YEAR);
		// January 1 of the current year minus 12 makes the player 12, so the date is refused with
		// a toast and the earlier birthday stays in the field.
		picker.updateDate(year - 12, Calendar.JANUARY, 1);
		assertEquals("You must be at least 13 years old to sign up", ShadowToast.getTextOfLatestToast());
		assertEquals("04/02/1985", text(a, R.id.birthday));
		// Fourteen years back passes the 13-year check, and the field takes the new date.
		picker.updateDate(year - 14, Calendar.JANUARY, 1);
		assertEquals("01/01/" + (year - 14), text(a, R.id.birthday));

		a.findViewById(R.id.signup).performClick();
		// Sending the form sets the signed-up flag, and the stored email shows which address was
		// sent.
		waitFor(TheClubApplication::hasSignedUpForGame);
		assertEquals("dana@example.com", TheClubApplication.getStoredValue("PlayADay_Email", null));
		// The game is started through the application's context, so it is read from the
		// application shadow and not from the activity.
		Intent game = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PlayADaySlotsActivity.class.getName(), game.getComponent().getClassName());

		// the same player again: the list already has the address, which counts as signed up
		TheClubApplication.setSignedUpForGame(false);
		Activity again = signup();
		((EditText) again.findViewById(R.id.firstname)).setText("Dana");
		((EditText) again.findViewById(R.id.lastname)).setText("Ortiz");
		((EditText) again.findViewById(R.id.email)).setText("DANA@example.com");
		((EditText) again.findViewById(R.id.birthday)).setText("04/02/1985");
		// The email differs from the first only in case, and the birthday was typed straight into
		// the field instead of coming from the picker; the sign-up must still succeed.
		again.findViewById(R.id.signup).performClick();
		waitFor(TheClubApplication::hasSignedUpForGame);
	}

	@Test
	public void aStoredBirthdayStartsThePicker() {
		// The stored "12/25/1980" is read as month/day/year, so the picker opens at December 25,
		// 1980; DatePicker months count from zero.
		TheClubApplication.setStoredValue("Signup_Birthday", "12/25/1980");
		DatePicker picker = signup().findViewById(R.id.date_picker);
		assertEquals(1980, picker.getYear());
		assertEquals(Calendar.DECEMBER, picker.getMonth());
		assertEquals(25, picker.getDayOfMonth());
	}

	@Test
	public void rulesLinkShowsTheRules() {
		Activity a = signup();
		a.findViewById(R.id.rules).performClick();
		Intent rules = shadowOf(a).getNextStartedActivity();
		Activity page = Robolectric.buildActivity(PlayADayRulesActivity.class, rules).setup().get();
		// trim() removes whitespace around the rendered text, so only the heading, the blank line
		// and the paragraph are compared.
		assertEquals("Play-A-Day rules\n\nOne play a day.", text(page, R.id.rules_text).trim());
	}
}
