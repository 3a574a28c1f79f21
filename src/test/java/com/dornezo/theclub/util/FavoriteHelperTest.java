package com.dornezo.theclub.util;

import static org.junit.Assert.*;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class FavoriteHelperTest {
	private final Context mContext = RuntimeEnvironment.getApplication();

	@Test
	public void toggleAddsThenRemovesAndIsKeptPerVenue() {
		HashMap<String, String> favorites = FavoriteHelper.readFavorites(mContext, "venue-a");
		assertTrue(favorites.isEmpty());
		FavoriteHelper.toggleFavorites(favorites, "p1", "Books", 1L, mContext);
		FavoriteHelper.toggleFavorites(favorites, "p2", "Shoes", 1L, mContext);
		FavoriteHelper.toggleFavorites(favorites, "p1", "Books", 1L, mContext);
		assertFalse(FavoriteHelper.isFavorite(favorites, "p1"));
		assertTrue(FavoriteHelper.isFavorite(favorites, "p2"));
		FavoriteHelper.writeFavorites(mContext, favorites, "venue-a");

		assertEquals(Map.of("p2", "Shoes"), FavoriteHelper.readFavorites(mContext, "venue-a"));
		assertTrue(FavoriteHelper.readFavorites(mContext, "venue-b").isEmpty());
		assertEquals("p2", FavoriteHelper.getStoreIdsForSync(FavoriteHelper.readFavorites(mContext, "venue-a")));
	}

	@Test
	public void comparatorKeepsPlacesWithTheSameName() {
		HashMap<String, String> favorites = new HashMap<>();
		favorites.put("u1", "Coffee");
		favorites.put("u2", "apparel");
		favorites.put("u3", "Coffee");
		TreeMap<String, String> sorted = new TreeMap<>(new FavoriteHelper.ValueComparator(favorites));
		sorted.putAll(favorites);
		// the screens read the sorted entries from the last one, which shows the names A to Z
		List<String> keys = new ArrayList<>(sorted.keySet());
		assertEquals(List.of("u3", "u1", "u2"), keys);
	}
}
