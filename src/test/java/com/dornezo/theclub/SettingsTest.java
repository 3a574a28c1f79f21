/*
 * Covers the settings pane, PreferencePaneActivity, and the email sign-up form, SignupActivity,
 * with Harbor Point downloaded and made current before each test. The first test seeds favourites
 * through FavoriteHelper, removes one, flips two push toggles and reads both stores back after
 * pause(). It also follows the About and join-list rows. The sign-up tests drive the form's prompt
 * dialog and field checks. send() waits for the reply dialog, so the list host's answers are seen,
 * and the tests check the signed-up flag that later stops the venue home from prompting again.
 */
package com.dornezo.theclub;

import static com.dornezo.theclub.HarborPoint.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornezo.theclub.touchstream.PI;
import com.dornezo.theclub.util.FavoriteHelper;
import com.dornezo.theclub.util.PushOptionsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * No screen qualifiers are set, so the default Robolectric configuration applies.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Shared prefix of the place ids. Appending a three-digit suffix gives the keys stored as
	 * favourites and written to the touchstream.
	 */
	private static final String P = "b1000000000000000000000000000";
	private final Context mApp = RuntimeEnvironment.getApplication();

	/**
	 * FavoriteHelper and PushOptionsHelper are keyed by HarborPoint.UUID, and the touchstream
	 * record needs a current venue, so every test enters the mall first.
	 */
	@Before
	public void enter() throws Exception {
		HarborPoint.enter();
	}

	/**
	 * Collects the favourite titles in the order the pane lays them out.
	 */
	private static List<String> favourites(PreferencePaneActivity settings) {
		List<String> names = new ArrayList<>();
		LinearLayout rows = settings.findViewById(R.id.favorites);
		for (int i = 0; i < rows.getChildCount(); i++) {
			names.add(((TextView) rows.getChildAt(i).findViewById(R.id.title)).getText().toString());
		}
		return names;
	}

	@Test
	public void favouritesWithRemovePushOptionsAboutAndJoinTheEmailList() {
		// A HashMap has no set order, so the alphabetical order asserted below comes from the pane
		// itself.
		HashMap<String, String> favorites = new HashMap<>();
		favorites.put(P + "101", "Stride Shoes");
		favorites.put(P + "104", "Harbor Roasters");
		favorites.put(P + "103", "Chapter & Verse Books");
		FavoriteHelper.writeFavorites(mApp, favorites, HarborPoint.UUID);
		ActivityController<PreferencePaneActivity> c = Robolectric.buildActivity(PreferencePaneActivity.class).setup();
		PreferencePaneActivity settings = c.get();
		assertEquals(List.of("Chapter & Verse Books", "Harbor Roasters", "Stride Shoes"), favourites(settings));
		assertEquals(View.VISIBLE, settings.findViewById(R.id.favorites_header).getVisibility());

		((LinearLayout) settings.findViewById(R.id.favorites)).getChildAt(1).findViewById(R.id.removeButton).performClick();
		// Child 1 of the sorted list is Harbor Roasters, place 104. Removing it raises a toast and
		// writes a DELETE_FAVORITE_STORE touchstream record.
		assertEquals("Harbor Roasters removed from Favorites", ShadowToast.getTextOfLatestToast());
		assertEquals(P + "104 " + TheClubApplication.getCurrentVenue().getVenueId() + " " + PI.TouchstreamType.DELETE_FAVORITE_STORE.ordinal(),
				VenueDetailTest.lastRecord(mApp));
		assertEquals(List.of("Chapter & Verse Books", "Stride Shoes"), favourites(settings));

		settings.findViewById(R.id.mall_news_toggle_button).performClick();
		assertEquals("Mall News Toggled", ShadowToast.getTextOfLatestToast());
		settings.findViewById(R.id.new_sale_at_favorite_toggle_button).performClick();
		assertEquals("New Sales at Favorite Toggled", ShadowToast.getTextOfLatestToast());
		// The stored options and favourites are checked only after pause(), where the test expects
		// the pane to have written them.
		c.pause();
		assertEquals(List.of(true, false, true, false), PushOptionsHelper.readPushOptions(mApp, HarborPoint.UUID));
		// The TreeSet sorts the stored keys, so the comparison does not depend on map order; 104
		// is gone, leaving 101 and 103.
		assertEquals(List.of(P + "101", P + "103"), new ArrayList<>(new java.util.TreeSet<>(FavoriteHelper.readFavorites(mApp, HarborPoint.UUID).keySet())));
		// A second pane built after the pause shows mall news as checked, so the toggle was read
		// back from storage.
		assertTrue(((android.widget.CheckBox) Robolectric.buildActivity(PreferencePaneActivity.class).setup().get()
				.findViewById(R.id.mall_news_toggle_button)).isChecked());

		settings.findViewById(R.id.about_the_club_relative_layout).performClick();
		Intent about = shadowOf(settings).getNextStartedActivity();
		TextView aboutText = Robolectric.buildActivity(AboutActivity.class, about).setup().get().findViewById(R.id.about_text);
		assertEquals("The Club\nVersion 1.0", aboutText.getText().toString());
		// The join row opens SignupActivity with the "from settings" flag, which turns off the
		// membership prompt, as the last test shows.
		settings.findViewById(R.id.join_email_list_relative_layout).performClick();
		Intent join = shadowOf(settings).getNextStartedActivity();
		assertEquals(".SignupActivity", join.getComponent().getShortClassName());
		assertTrue(join.getBooleanExtra("from settings", false));

		// Once the flag is set, a newly built pane hides the join row.
		TheClubApplication.setSignedUpForEmailNotifications(true);
		PreferencePaneActivity later = Robolectric.buildActivity(PreferencePaneActivity.class).setup().get();
		assertEquals(View.GONE, later.findViewById(R.id.join_email_list_relative_layout).getVisibility());
	}

	/**
	 * Builds the form, then moves the clock 200 ms so that delayed work posted during setup has
	 * run before the caller looks for dialogs.
	 */
	private static SignupActivity signup(Intent intent) {
		SignupActivity signup = Robolectric.buildActivity(SignupActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		return signup;
	}

	/**
	 * Sends the form with the given email and waits for a showing alert that is not a
	 * ProgressDialog. Since ProgressDialog extends AlertDialog, the sending spinner would
	 * otherwise match. Dismissing the reply makes isShowing false, so the next send waits for its
	 * own reply.
	 */
	private static AlertDialog send(SignupActivity signup, String email) {
		((EditText) signup.findViewById(R.id.email)).setText(email);
		signup.findViewById(R.id.signup).performClick();
		AlertDialog[] reply = new AlertDialog[1];
		waitFor(() -> (reply[0] = ShadowAlertDialog.getLatestAlertDialog()) != null && reply[0].isShowing() && !(reply[0] instanceof ProgressDialog));
		reply[0].dismiss();
		return reply[0];
	}

	@Test
	public void emailSignUpPromptFormAndTheListHost() {
		// Before any sign-up, launching the venue home also starts SignupActivity.
		VenueOverviewActivity home = Robolectric.buildActivity(VenueOverviewActivity.class).setup().get();
		Intent prompted = shadowOf(home).getNextStartedActivity();
		assertEquals(".SignupActivity", prompted.getComponent().getShortClassName());

		SignupActivity signup = signup(prompted);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Email Notifications", shadowOf(prompt).getTitle().toString());
		// The positive button continues to the form. The reset clears the shadow's latest dialog,
		// so send() cannot mistake the prompt for a reply.
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowAlertDialog.reset();

		((EditText) signup.findViewById(R.id.firstname)).setText("Robin");
		((EditText) signup.findViewById(R.id.lastname)).setText("Lee");
		((EditText) signup.findViewById(R.id.birthday)).setText("03/14/1990");
		((DatePicker) signup.findViewById(R.id.date_picker)).updateDate(Calendar.getInstance().get(Calendar.YEAR) - 12, Calendar.JANUARY, 1);
		// A date picker set 12 years back is refused with a toast, and the birthday field keeps
		// its earlier text.
		assertEquals("You must be at least 13 years old to sign up", ShadowToast.getTextOfLatestToast());
		assertEquals("03/14/1990", ((EditText) signup.findViewById(R.id.birthday)).getText().toString());
		((EditText) signup.findViewById(R.id.email)).setText("robin@example.com");
		signup.findViewById(R.id.signup).performClick();
		// With no gender chosen, sending is refused; clicking female completes the fields.
		assertEquals("Please fill in all the fields", ShadowToast.getTextOfLatestToast());
		signup.findViewById(R.id.female).performClick();

		assertEquals("Send did not succeed. Check your data and network connection and then try again.",
				shadowOf(send(signup, "robin.example.com")).getMessage().toString());
		// An address without "@" gets the failure reply and leaves the signed-up flag unset.
		assertFalse(TheClubApplication.hasSignedUpForEmailNotifications());
		assertEquals("Thank You for signing up", shadowOf(send(signup, "robin@example.com")).getMessage().toString());
		assertTrue(TheClubApplication.hasSignedUpForEmailNotifications());
		// A successful reply sets the flag and stores the address under Signup_Email.
		assertEquals("robin@example.com", TheClubApplication.getStoredValue("Signup_Email", null));
		// the list host answers "already on the list" for a repeat, which the form takes as signed up
		assertEquals("Thank You for signing up", shadowOf(send(signup, "Robin@Example.com")).getMessage().toString());

		// Once signed up, the venue home no longer starts the sign-up form.
		assertNull(shadowOf(Robolectric.buildActivity(VenueOverviewActivity.class).setup().get()).getNextStartedActivity());
	}

	@Test
	public void alreadyAMemberEndsThePromptAndSettingsAskNothing() {
		// Without the "from settings" extra the form shows its prompt. The neutral button counts
		// as already being a member: it finishes the form and sets the flag.
		SignupActivity signup = signup(new Intent(mApp, SignupActivity.class));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(signup.isFinishing());
		assertTrue(TheClubApplication.hasSignedUpForEmailNotifications());
		ShadowAlertDialog.reset();
		// With the extra set, no prompt dialog is created at all.
		signup(new Intent(mApp, SignupActivity.class).putExtra("from settings", true));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
