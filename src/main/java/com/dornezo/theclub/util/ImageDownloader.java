/*
 * Fetches images over HTTP and delivers them either to an ImageView or to a callback.
 * downloadBitmap does the blocking fetch and decode, and each download overload wraps it in a
 * BitmapDownloaderTask, which runs it in the background and, in onPostExecute, sets the view's
 * image and runs an optional completion Runnable. On the view path, the view first gets a
 * transparent DownloadedDrawable that weakly points back to its task. A later call on the same
 * view can then find that task and cancel it, and a finished task writes its bitmap only if it is
 * still the one attached.
 */
package com.dornezo.theclub.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.ref.WeakReference;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ImageDownloader {

	/**
	 * Blocks while the request runs, so the tasks here call it from doInBackground. Returns null
	 * on a non-200 status, on a response with no body, or on any exception, which is logged after
	 * the request is aborted. Each call builds its own client, and the outer finally shuts it down
	 * even after the early returns.
	 */
	public static	Bitmap	downloadBitmap(String url) {
		final DefaultHttpClient client = new DefaultHttpClient();
		final HttpGet getRequest = new HttpGet(url);

		try {
			final HttpResponse response = client.execute(getRequest);
			final int statusCode = response.getStatusLine().getStatusCode();

			if (statusCode != HttpStatus.SC_OK) {
				Log.w("ImageDownloader", "Error " + statusCode
						+ " while retrieving bitmap from " + url);
				return null;
			}

			final HttpEntity entity = response.getEntity();
			if (entity != null) {
				InputStream inputStream = null;
				try {
					inputStream = entity.getContent();

					// A stream that cannot be decoded gives a null bitmap rather than an
					// exception, and that null is returned.
					final Bitmap bitmap = BitmapFactory
							.decodeStream(new FlushedInputStream(inputStream));
					return bitmap;
				} finally {
					if (inputStream != null) {
						inputStream.close();
					}
					entity.consumeContent();
				}
			}
		} catch (Exception e) {
			getRequest.abort();
			Log.w("ImageDownloader", "Error while retrieving bitmap from " + url, e);
		} finally {
			client.getConnectionManager().shutdown();
		}
		return null;
	}
	
	/**
	 * Callback for the single-delegate download; downloadFailed always receives a null exception
	 * from the code here, because the task passes none on.
	 */
	public interface BitmapDownloaderDelegate
	{
		public void	downloadComplete(Bitmap bitmap);
		public void	downloadFailed(Exception exception);
	}
	
	
	public interface BitmapDownloaderDelegateWithIntToken
	{
		public void	downloadComplete(Bitmap bitmap, int intToken, Boolean boolToken);
		public void	downloadFailed(Exception exception, int intToken, Boolean boolToken);
	}
	
	
	public interface BitmapDownloaderDelegateWithTwoTokens
	{
		public void	downloadComplete(Bitmap bitmap, int token1, int token2, Boolean boolToken);
		public void downloadFailed(Exception exception, int token1, int token2, Boolean boolToken );
	}
	
	
	public interface BitmapDownloaderDelegateWithStringToken
	{
		public void	downloadComplete(Bitmap bitmap, String stringToken);
		public void	downloadFailed(Exception exception, String stringToken);
	}
	

	public void download(String url, ImageView imageView) {
		download(url, imageView, null);
	}

	/**
	 * Starts only if the view is not already fetching this URL. The placeholder is set before
	 * execute so the view points at the new task at once, and an older task finishing later no
	 * longer matches. task.url is what cancelPotentialDownload compares next time.
	 */
	public void download(String url, ImageView imageView, Runnable runWhenComplete) {
		if (cancelPotentialDownload(url, imageView)) {
			BitmapDownloaderTask task = new BitmapDownloaderTask(imageView);
			task.setRunWhenComplete(runWhenComplete);
			DownloadedDrawable downloadedDrawable = new DownloadedDrawable(task);
			imageView.setImageDrawable(downloadedDrawable);
			task.url = url;
			task.execute(url);
		}
	}
	
	
	/**
	 * Callback-only download with no view. The Runnable reads the bitmap that onPostExecute stores
	 * just before running it, reporting success if it is non-null and failure otherwise. With a
	 * null delegate the result is dropped.
	 */
	public void download(final String url, final BitmapDownloaderDelegate delegate)
	{
		BitmapDownloaderTask task = new BitmapDownloaderTask();
		task.setRunWhenComplete(new Runnable() {
			
			@Override
			public void run()
			{
				if (delegate != null) {
					Bitmap bitmap = task.getBitmap();
					if (bitmap != null) {
						delegate.downloadComplete(bitmap);
					}
					else {
						delegate.downloadFailed(null);
					}
				}
			}
		});
		task.execute(url);
	}
	
	
	/**
	 * Same flow, with the tokens captured and handed back unchanged so one delegate can tell
	 * downloads apart.
	 */
	public void download(final String url, final int token, final Boolean condition, final BitmapDownloaderDelegateWithIntToken delegate)
	{
		final int	downloadToken = token;
		final Boolean	downloadCondition = condition;
		BitmapDownloaderTask task = new BitmapDownloaderTask();
		task.setRunWhenComplete(new Runnable() {
			
			@Override
			public void run()
			{
				if (delegate != null) {
					Bitmap bitmap = task.getBitmap();
					if (bitmap != null) {
						delegate.downloadComplete(bitmap, downloadToken, downloadCondition);
					}
					else {
						delegate.downloadFailed(null, downloadToken, downloadCondition);
					}
				}
			}
		});
		task.execute(url);
	}
	
	
	public void download(final String url, final int token1, final int token2, final Boolean condition, final BitmapDownloaderDelegateWithTwoTokens delegate)
	{
		final int	downloadToken1 = token1;
		final int	downloadToken2 = token2;
		final Boolean	downloadCondition = condition;
		BitmapDownloaderTask task = new BitmapDownloaderTask();
		task.setRunWhenComplete(new Runnable() {
			
			@Override
			public void run()
			{
				if (delegate != null) {
					Bitmap bitmap = task.getBitmap();
					if (bitmap != null) {
						delegate.downloadComplete(bitmap, downloadToken1, downloadToken2, downloadCondition);
					}
					else {
						delegate.downloadFailed(null, downloadToken1, downloadToken2, downloadCondition);
					}
				}
			}
		});
		task.execute(url);
	}
	
	
	/**
	 * The string token passed back is the requested URL.
	 */
	public void download(final String url, final BitmapDownloaderDelegateWithStringToken delegate)
	{
		BitmapDownloaderTask task = new BitmapDownloaderTask();
		final String	downloadUrl = url;
		task.setRunWhenComplete(new Runnable() {
			
			@Override
			public void run()
			{
				if (delegate != null) {
					Bitmap bitmap = task.getBitmap();
					if (bitmap != null) {
						delegate.downloadComplete(bitmap, downloadUrl);
					}
					else {
						delegate.downloadFailed(null, downloadUrl);
					}
				}
			}
		});
		task.execute(url);
	}
	
	
	/**
	 * Returns true when a new download should start. Example: the view is loading a.jpg and b.jpg
	 * is requested, so the old task is cancelled and true returned; asking for a.jpg again returns
	 * false and the running task carries on.
	 */
	private static boolean cancelPotentialDownload(String url, ImageView imageView) {
		BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);

		if (bitmapDownloaderTask != null) {
			String bitmapUrl = bitmapDownloaderTask.url;
			if ((bitmapUrl == null) || (!bitmapUrl.equals(url))) {
				bitmapDownloaderTask.cancel(true);
			} else {
				// The same URL is already being downloaded.
				return false;
			}
		}
		return true;
	}

	/**
	 * Null for a null view, for any other drawable such as a finished bitmap, or when the weakly
	 * held task is gone.
	 */
	private static BitmapDownloaderTask getBitmapDownloaderTask(ImageView imageView) {
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof DownloadedDrawable) {
				DownloadedDrawable downloadedDrawable = (DownloadedDrawable)drawable;
				return downloadedDrawable.getBitmapDownloaderTask();
			}
		}
		return null;
	}
	
	
	public class BitmapDownloaderTask extends AsyncTask<String, Void, Bitmap> {
		/**
		 * Set only by the view overload of download, so it stays null for callback downloads.
		 */
		private String	url;
		private final WeakReference<ImageView> imageViewReference;
		private	Runnable	mRunWhenComplete;
		private Exception		ex;
		private	Bitmap	mBitmap;

		public BitmapDownloaderTask(ImageView imageView) {
			imageViewReference = new WeakReference<ImageView>(imageView);
			mRunWhenComplete = null;
			ex = null;
			mBitmap = null;
		}
		
		
		public BitmapDownloaderTask() {
			imageViewReference = null;
			mRunWhenComplete = null;
			ex = null;
			mBitmap = null;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			return downloadBitmap(params[0]);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// A cancelled task delivers null, so it neither shows an image nor reports success.
			if (isCancelled()) {
				bitmap = null;
			}

			// If the view was collected, the lookup returns null and the identity check fails, so
			// imageView is never used while null. The check also stops a task whose view has moved
			// to another URL from overwriting it.
			if (imageViewReference != null) {
				ImageView imageView = imageViewReference.get();
				BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);
				if (this == bitmapDownloaderTask) {
					imageView.setImageBitmap(bitmap);
				}
			}
			if (mRunWhenComplete != null) {
				// mBitmap is only filled when a Runnable is set, since getBitmap is read from that
				// Runnable.
				mBitmap = bitmap;
				mRunWhenComplete.run();
			}
		}
		
		
		public void setRunWhenComplete(Runnable runWhenComplete) {
			mRunWhenComplete = runWhenComplete;
		}
		
		
		public Bitmap	getBitmap() {
			return mBitmap;
		}
	}
	

	/**
	 * While a download runs this transparent drawable stands in for the image. It holds the task
	 * weakly, so it does not keep the task alive.
	 */
	static class DownloadedDrawable extends ColorDrawable {
		private final WeakReference<BitmapDownloaderTask> bitmapDownloaderTaskReference;

		public DownloadedDrawable(BitmapDownloaderTask bitmapDownloaderTask) {
			super(Color.TRANSPARENT);
			bitmapDownloaderTaskReference = new WeakReference<BitmapDownloaderTask>(bitmapDownloaderTask);
		}

		public BitmapDownloaderTask getBitmapDownloaderTask() {
			return bitmapDownloaderTaskReference.get();
		}
	}
}
