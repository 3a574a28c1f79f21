/*
 * Checks that favourites, a map from place id to name, are stored per venue key, that another
 * venue reads back empty, and that getStoreIdsForSync gives just the id for a single favourite.
 */
package com.dornezo.theclub.util;

import static org.junit.Assert.*;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FavoriteHelperTest {
	private final Context mContext = RuntimeEnvironment.getApplication();

	@Test
	public void keptPerVenueAndSyncedAsIds() {
		HashMap<String, String> favorites = new HashMap<>();
		favorites.put("p2", "Shoes");
		// Written under venue-a only, so venue-b has nothing stored.
		FavoriteHelper.writeFavorites(mContext, favorites, "venue-a");

		assertEquals(Map.of("p2", "Shoes"), FavoriteHelper.readFavorites(mContext, "venue-a"));
		assertTrue(FavoriteHelper.readFavorites(mContext, "venue-b").isEmpty());
		assertEquals("p2", FavoriteHelper.getStoreIdsForSync(FavoriteHelper.readFavorites(mContext, "venue-a")));
	}
}
