/*
 * Robolectric tests of the venue directory and food lists, which show favourites in their own
 * section ahead of the full list. The setup writes three favourites, two of them named Restrooms.
 * rows() reduces each row to its header and title, and tap() clicks a row, reads the place from
 * the map intent and resumes the list. The directory test also switches to the category sort and
 * runs searches.
 */
package com.dornezo.theclub;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dornezo.theclub.util.FavoriteHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DirectoryFoodTest {
	/**
	 * The common start of the place UUIDs used here; tap() cuts it off so that only the place
	 * number is compared.
	 */
	private static final String P = "b1000000000000000000000000000";

	@Before
	public void enter() throws Exception {
		HarborPoint.enter();
		// The map key is the place UUID, so the two Restrooms entries (151 and 152) stay separate
		// despite having the same name.
		HashMap<String, String> favorites = new HashMap<>();
		favorites.put(P + "152", "Restrooms");
		favorites.put(P + "105", "Copper Kettle Grill");
		favorites.put(P + "151", "Restrooms");
		// The favourites are stored under the venue's UUID, and both screens read them back when
		// they are set up.
		FavoriteHelper.writeFavorites(RuntimeEnvironment.getApplication(), favorites, HarborPoint.UUID);
	}

	/** Each row as "header|title", header empty when hidden. */
	private static List<String> rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			TextView header = row.findViewById(R.id.header);
			// A section header is visible only on the first row of its section, so
			// "Favorites|Copper Kettle Grill" is followed by "|Restrooms".
			rows.add((header.getVisibility() == View.VISIBLE ? header.getText() : "") + "|" + ((TextView) row.findViewById(R.id.title)).getText());
		}
		return rows;
	}

	/** Taps the row and gives the place UUID the map is opened with; the screen is then resumed again. */
	private static String tap(ActivityController<? extends ListActivity> c, int position) {
		ListView list = c.get().getListView();
		// Passes the position as the item id; the map intent is expected to carry the place both
		// as a UUID and as a number.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		Intent map = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(VenueMapActivity.class.getName(), map.getComponent().getClassName());
		// Pausing and resuming brings the list back to the foreground, so the next tap works on a
		// live screen.
		c.pause().resume();
		// For example, a UUID of P+"105" with place_id 105 gives "105/105", so both extras are
		// checked in one string.
		return map.getStringExtra("place_uuid").substring(P.length()) + "/" + map.getLongExtra("place_id", 0);
	}

	private static void search(Activity activity, String text) {
		((EditText) activity.findViewById(R.id.search_edit)).setText(text);
		// setText alone does not show the result; advancing the main looper's clock by one second
		// runs whatever the text change posted within that time.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
	}

	@Test
	public void directoryAtoZWithFavouritesFirstByCategoryAndSearch() {
		ActivityController<VenueDirectoryActivity> c = Robolectric.buildActivity(VenueDirectoryActivity.class).setup();
		ListView list = c.get().getListView();
		// Favourites come first, sorted by name, followed by the whole directory from A to Z, so
		// Copper Kettle Grill appears in both sections.
		assertEquals(List.of("Favorites|Copper Kettle Grill", "|Restrooms", "|Restrooms", "Directory|Bayside Apparel",
				"|Chapter & Verse Books", "|Copper Kettle Grill", "|Dragon Noodle", "|Fountain Stage", "|Gadget Garage",
				"|Harbor Cinema 8", "|Harbor Roasters", "|Stride Shoes"), rows(list));
		View row = list.getAdapter().getView(4, null, list);
		assertEquals("Level 1, (503) 555-0113", ((TextView) row.findViewById(R.id.subtitle)).getText().toString());
		assertEquals("Books, Gifts", ((TextView) row.findViewById(R.id.subtitle2)).getText().toString());
		// the two favourites of the same name keep their own rows
		assertEquals("105/105", tap(c, 0));
		// Rows 0 to 3 are Copper Kettle Grill, the two Restrooms and Bayside Apparel, which map to
		// 105, 151, 152 and 107.
		assertEquals("151/151", tap(c, 1));
		assertEquals("152/152", tap(c, 2));
		assertEquals("107/107", tap(c, 3));

		c.get().findViewById(R.id.titlebar_sort_category).performClick();
		List<String> byCategory = rows(list);
		// A place appears under each of its categories: Chapter & Verse Books is listed under
		// Books and again under Gifts, matching its "Books, Gifts" subtitle.
		assertEquals(List.of("Apparel|Bayside Apparel", "Books|Chapter & Verse Books", "Coffee|Harbor Roasters",
				"Electronics|Gadget Garage", "Entertainment|Fountain Stage", "Gifts|Chapter & Verse Books"), byCategory.subList(0, 6));
		// Row 2 in the category sort is Harbor Roasters under Coffee, which is place 104.
		assertEquals("104/104", tap(c, 2));

		search(c.get(), "noodle");
		// The filter is applied after some delay, so the test waits until only one row is left
		// before reading the list.
		HarborPoint.waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals(List.of("|Dragon Noodle"), rows(list));
		assertEquals("106/106", tap(c, 0));
		search(c.get(), "zzz");
		HarborPoint.waitFor(() -> ShadowToast.getLatestToast() != null);
		// A search with no match leaves the list and shows this toast instead.
		assertEquals("No venues found.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void foodListsRestaurantsWithFoodFavouritesFirst() {
		ActivityController<VenueFoodActivity> c = Robolectric.buildActivity(VenueFoodActivity.class).setup();
		// Only food places are listed here, so of the three favourites only Copper Kettle Grill
		// appears, and the Restrooms entries are left out.
		assertEquals(List.of("Favorites|Copper Kettle Grill", "Restaurants|Copper Kettle Grill", "|Dragon Noodle", "|Harbor Roasters"),
				rows(c.get().getListView()));
		assertEquals("105/105", tap(c, 0));
		// Row 2 is Dragon Noodle, place 106, which shows that the Restaurants header row still
		// counts as a position.
		assertEquals("106/106", tap(c, 2));
	}
}
