package com.dornezo.theclub.services;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * Images by URL, fetched once and then kept in the app's cache directory, so that a screen can take
 * them at once from the cache after an earlier screen fetched them.
 */
public class ImageCacheService {
	private static final String TAG = "ImageCacheService";
	private static final String CACHE_DIR = "image_cache";

	/**
	 * The image, from the cache or else fetched now (so off the main thread unless it is cached);
	 * null when it cannot be fetched or decoded.
	 */
	public static Bitmap getImage(Context context, String url) {
		try {
			File file = cacheFile(context, url);
			synchronized (ImageCacheService.class) {
				if (!file.exists()) {
					download(url, file);
				}
			}
			return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
		} catch (Exception e) {
			Log.w(TAG, "Could not get image " + url, e);
			return null;
		}
	}

	/** As getImage, off the main thread; the delegate hears on the main thread. */
	public static void getImageAsync(final Context context, final String url, final ImageCacheServiceDelegate delegate) {
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				return getImage(context, url);
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (bitmap != null) {
					delegate.imageRetrieved(url, bitmap);
				} else {
					delegate.imageRetrievalFailed(url);
				}
			}
		}.execute();
	}

	public interface ImageCacheServiceDelegate {
		public void imageRetrieved(String url, Bitmap bitmap);

		public void imageRetrievalFailed(String url);
	}

	private static File cacheFile(Context context, String url) throws Exception {
		StringBuilder name = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-1").digest(url.getBytes("UTF-8"))) {
			name.append(String.format("%02x", b));
		}
		return new File(new File(context.getCacheDir(), CACHE_DIR), name.toString());
	}

	/** Saves the body of a 200 reply; anything else leaves no file. */
	private static void download(String url, File file) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.w(TAG, "Error " + connection.getResponseCode() + " while fetching " + url);
				return;
			}
			file.getParentFile().mkdirs();
			File partial = new File(file.getPath() + ".part");
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(partial);
			try {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			partial.renameTo(file);
		} finally {
			connection.disconnect();
		}
	}
}
