/*
 * Tests ImageCacheService's file cache under the app cache directory. fetchAsync requests an image
 * through the async call and runs the main looper until the delegate reports back; the tests then
 * check the bitmap and the image_cache directory. A fetched image is served again from its file,
 * and a failed fetch leaves no directory behind.
 */
package com.dornezo.theclub.services;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ImageCacheServiceTest {
	private static final String IMAGE = "https://content.example/android/v2_0/deals/images/sale-books.png";
	private final Context mContext = RuntimeEnvironment.getApplication();
	private String mResult;
	private Bitmap mBitmap;

	@Before
	public void setUp() throws Exception {
		standin.StandInServer.start();
	}

	private void fetchAsync(String url) throws InterruptedException {
		// Cleared first, so a result left by an earlier call is not taken for this one's.
		mResult = null;
		ImageCacheService.getImageAsync(mContext, url, new ImageCacheService.ImageCacheServiceDelegate() {
			public void imageRetrieved(String url, Bitmap bitmap) {
				mResult = "retrieved " + url;
				mBitmap = bitmap;
			}

			public void imageRetrievalFailed(String url) {
				mResult = "failed " + url;
			}
		});
		// Polls for up to 10 s, idling the main looper every 10 ms so the delegate callback posted
		// to it can run; on a timeout mResult stays null and the caller's assert fails.
		for (long end = System.currentTimeMillis() + 10000; mResult == null && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	@Test
	public void fetchesOnceThenAnswersFromTheCache() throws Exception {
		fetchAsync(IMAGE);
		assertEquals("retrieved " + IMAGE, mResult);
		assertEquals(160, mBitmap.getWidth());

		// replace the cached file: the next call shows the cached image, not the host's
		File[] cached = new File(mContext.getCacheDir(), "image_cache").listFiles();
		// One fetch leaves exactly one cached file.
		assertEquals(1, cached.length);
		FileOutputStream out = new FileOutputStream(cached[0]);
		Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// A width of 20 rather than 160 shows the call read the rewritten file instead of fetching
		// the image again.
		assertEquals(20, ImageCacheService.getImage(mContext, IMAGE).getWidth());
	}

	@Test
	public void missingImageFailsAndIsNotCached() throws Exception {
		String missing = "https://content.example/android/v2_0/deals/images/none.png";
		fetchAsync(missing);
		assertEquals("failed " + missing, mResult);
		// listFiles gives null when the directory does not exist, so the failed fetch never
		// created image_cache.
		assertNull(new File(mContext.getCacheDir(), "image_cache").listFiles());
	}
}
