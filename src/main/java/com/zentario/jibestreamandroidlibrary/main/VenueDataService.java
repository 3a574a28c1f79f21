package com.zentario.jibestreamandroidlibrary.main;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.gson.Gson;
import com.zentario.jibestreamandroidlibrary.http.BasicAuthentication;
import com.zentario.jibestreamandroidlibrary.http.HttpClient;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.NovomapV3Api;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects.DestinationLabel;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects.Device;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects.LocationFull;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects.MapFull;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects.PathType;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects.Refresh;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects.Uri;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects.Waypoint;
import com.zentario.jibestreamandroidlibrary.utils.InternalStorage;
import com.zentario.jibestreamandroidlibrary.utils.Strings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VenueDataService extends IntentService {
	private static final String ACTION_POPULATE =
		"com.zentario.jibestreamandroidlibrary.main.action.ACTION_POPULATE";
	private static final String KEY_URL =
		"com.zentario.jibestreamandroidlibrary.main.extra.KEY_URL";
    private static final String KEY_PROJECT_ID =
		"com.zentario.jibestreamandroidlibrary.main.extra.KEY_PROJECT_ID";
    private static final String KEY_BASICAUTHENTICATION =
		"com.zentario.jibestreamandroidlibrary.main.extra.KEY_BASICAUTHENTICATION";
	
	public static final String DONE = 
		"com.zentario.jibestreamandroidlibrary.main.action.DONE";	
	public static final String KEY_FILENAME =
		"com.zentario.jibestreamandroidlibrary.main.extra.VENUEDATA_FILENAME";
	public static final String ERROR = 
		"com.zentario.jibestreamandroidlibrary.main.action.ERROR";
	
	/**
	 * Static, so there is one listener for the whole process. Each call to the setter replaces the
	 * previous listener, and passing null disables the callbacks. The local broadcasts are sent
	 * either way.
	 */
	private static OnVenueDataServiceReadyCallback readyCallback;

    public interface OnVenueDataServiceReadyCallback {
        void onVenueDataReady(String filename);
        void onVenueDataError();
    }

    private interface PopulateCallback {
        void onSuccess();
        void onError();
    }

    public static void setOnVenueDataServiceReadyCallback(OnVenueDataServiceReadyCallback _onVenueDataServiceReadyCallback) {
        readyCallback = _onVenueDataServiceReadyCallback;
    }


	public VenueDataService() {
		super("VenueDataService");
	}
	
	/**
	 * Starts the service with the request packed as extras. The work then happens off the caller's
	 * thread in onHandleIntent.
	 */
	public static void getData(Context context, String url, int projectID, BasicAuthentication basicAuthentication) {
		Intent intent = new Intent(context, VenueDataService.class);
		intent.setAction(ACTION_POPULATE);
		intent.putExtra(KEY_URL, url);
        intent.putExtra(KEY_PROJECT_ID, projectID);
        intent.putExtra(KEY_BASICAUTHENTICATION, basicAuthentication);
		context.startService(intent);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A null intent, or any action other than ACTION_POPULATE, is ignored and nothing is
		// reported.
		if (intent != null) {
			final String action = intent.getAction();
			if (action.equals(ACTION_POPULATE)) {
				String url = intent.getStringExtra(KEY_URL);
                final int projectID = intent.getIntExtra(KEY_PROJECT_ID, -1);
                BasicAuthentication basicAuthentication = intent.getParcelableExtra(KEY_BASICAUTHENTICATION);
				
				VenueData venueData = new VenueData(url, projectID, basicAuthentication);
				
				loadVenueData(getApplicationContext(), venueData, new PopulateCallback() {

					@Override
					public void onSuccess() {
						Intent localIntent = new Intent(DONE);
						// pass the filename which results from VenueData being saved, this filename can then be used when creating a new VenueData
						localIntent.putExtra(KEY_FILENAME, String.valueOf(projectID));
						LocalBroadcastManager.getInstance(VenueDataService.this).sendBroadcast(localIntent);
                        final OnVenueDataServiceReadyCallback cb = readyCallback;
                        if (cb != null) {
                            runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    cb.onVenueDataReady(String.valueOf(projectID));
                                }
                            });
                        }
					}

					@Override
					public void onError() {
						Intent localIntent = new Intent(ERROR);
						LocalBroadcastManager.getInstance(VenueDataService.this).sendBroadcast(localIntent);
                        final OnVenueDataServiceReadyCallback cb = readyCallback;
                        if (cb != null) {
                            runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    cb.onVenueDataError();
                                }
                            });
                        }
					}
				});
			}
		}
	}
	
	/**
	 * With a network connection, a readable cache is checked against the server timestamp, and a
	 * missing cache triggers a full download. Without a network connection, only the cache is
	 * used.
	 */
	private static void loadVenueData(final Context context, final VenueData data, final PopulateCallback callback) {
		final Context c = context.getApplicationContext();
		//let's check whether we have internet
		if (isNetworkAvailable(c)) {
			Log.d("VenueDataService", "We have internet");

			//we have internet - let's check cache and timestamp
			final String cacheFile = getCacheFileName(data);
			if (InternalStorage.fileExists(c, cacheFile)) {
				Log.d("VenueDataService", "We have cache");

				//we have cache and internet - with internet let's just read the variables from the cache
				//lets use cache
				try {
					String cached = InternalStorage.readFile(c, cacheFile);
					data.populateFromJson(cached);
					checkCacheTimestamp(c, data, callback);
				} catch (IOException e) {
					e.printStackTrace();
					//cant read from file
					//lets just use main flow
					Log.d("VenueDataService", "Cant read file, will call full");
					fetchVenueData(c, data, callback);
				}
			} else {
				Log.d("VenueDataService", "No cache");
				//there is no cache file - we will need to use main path to download data
				fetchVenueData(c, data, callback);
			}
		} else {
			Log.d("VenueDataService", "No internet... ");
			//device has no internet connection
			//we need to make sure that we can read from cache
			loadCachedVenueData(c, data, callback);
		}
	}
	
	private static boolean isNetworkAvailable(Context c) {
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    // getActiveNetworkInfo returns null when there is no default network, which counts as
	    // offline.
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	
	//since device has no internet, lets check the cache
	private static void loadCachedVenueData(Context c, final VenueData data, final PopulateCallback callback) {
		//checking cache
		final String cacheFile = getCacheFileName(data);
		if (InternalStorage.fileExists(c, cacheFile)) {
			//have cache file, no internet
			//in this case we will read from cache
			String cached = null;
			// A failed read leaves cached null, which is reported as an error rather than a
			// success.
			try {
				cached = InternalStorage.readFile(c, cacheFile);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			if (cached != null) {
				Log.d("VenueDataService", "But have cache ");

				//all good, lets load from cache
				data.populateFromJson(cached);
				callback.onSuccess();
			} else {
				Log.e("VenueDataService", "Cant continue... " );

				//error
				//have file, but cant read from it
				callback.onError();
			}
		} else {
			Log.e("VenueDataService", "Cant continue... " );

			//no internet and no cache - nothing we can do here
			callback.onError();
		}
	}
	
	/**
	 * The cache is used as is when the request cannot be built. That happens when url is missing
	 * or empty, or projectID or deviceID is negative. It is also used when the server cannot be
	 * reached. A full fetch happens only when a valid Refresh comes back with a clientTimestamp
	 * that differs from the cached one, compared ignoring case.
	 */
	private static void checkCacheTimestamp(final Context context, final VenueData data, final PopulateCallback callback) {
		if (data == null || data.url == null || data.url.isEmpty() || data.projectID < 0 || data.deviceID < 0) {
			// not enough data to ask for the timestamp
			Log.i("VenueDataService", "cant call timestamp will use existing cache anyhow");
			callback.onSuccess();
		} else {
			//lets check client timestamp
			Log.d("VenueDataService", "getting timestamp");

			HttpClient.downloadUrl(
					NovomapV3Api.refresh(data.url, data.projectID, data.deviceID),
					new HttpClient.DownloadCallbacks() {
						
						@Override
						public void onSuccess(String responseString) {
							//decide latest version needed or not
							Gson gson = new Gson();
							Refresh refresh = gson.fromJson(responseString, Refresh.class);
	
							if (Refresh.validate(refresh) && refresh.clientTimestamp.equalsIgnoreCase(data.timestamp)) {
								//timestamp is same - means data did not change, no need to refetch data
	
								Log.d("VenueDataService", "timestamp the same ");
	
								//call populate
								callback.onSuccess();
							} else {
								//timestamp is different, need to fetch fresh data from the server

								Log.d("VenueDataService", "timestamp not the same.. fetching fresh one ");

								//call full data
								fetchVenueData(context, data, callback);
							}
						}
						
						@Override
						public void onError(int responseCode) {
							//not much we can do here.. 
							Log.i("VenueDataService", "cant get timestamp response will use existing cache anyhow");
							//most probably no access to server, still have cache
							callback.onSuccess();
						}
						
					}, 
					data.basicAuthentication
			);
		}
	}
	
	private static void fetchVenueData(final Context context, final VenueData data, final PopulateCallback callback) {
		HttpClient.downloadUrl(
				NovomapV3Api.getLocationFull(data.url, data.projectID),
				new HttpClient.DownloadCallbacks() {
					
					@Override
					public void onSuccess(String responseString) {
						applyLocationData(context, responseString, data, callback);
					}
					
					@Override
					public void onError(int responseCode) {
						callback.onError();
					}
				},
				data.basicAuthentication
		);
	}
	
	private static void applyLocationData(final Context context, String response, final VenueData data, final PopulateCallback callback) {
		Gson gson = new Gson();
		LocationFull full = gson.fromJson(response, LocationFull.class);
		if (full == null) {
			callback.onError();
			return;
		}

		data.destinations = full.destinations;
		data.categories = full.categories;
		data.paths = full.paths;
		data.pathTypes = full.pathTypes;
		data.maps = full.maps;
		data.devices = full.devices;
		data.amenities = full.amenities;
		data.zones = full.zones;

		List<Waypoint> waypointsList = new ArrayList<Waypoint>();

		// data.maps and data.devices must be non-null here. Maps with null or empty waypoint
		// arrays add nothing to the flattened list.
		for (MapFull map : data.maps) {
			if (map.waypoints != null && map.waypoints.length > 0) {
				Collections.addAll(waypointsList, map.waypoints);
			}
		}

		data.waypoints = waypointsList.toArray(new Waypoint[waypointsList.size()]);

		// Arrays.asList is backed by the array, so this sorts data.maps in place by ascending
		// floorSequence. For example, floors 2, 0, 1 become 0, 1, 2. Waypoints were gathered
		// above, before the sort, so they follow the map order as received.
		Collections.sort( Arrays.asList(data.maps), new Comparator() {
			public int compare( Object o1, Object o2 ) {
				MapFull map1 = (MapFull) o1;
				MapFull map2 = (MapFull) o2;
				return map1.map.floorSequence == map2.map.floorSequence ? 0 : map1.map.floorSequence < map2.map.floorSequence ? -1 : 1;
			}
		});

		// The first device with deviceTypeId 4 supplies deviceID. If none matches, deviceID keeps
		// whatever value it already had. This runs before fetchAssets, which builds its refresh
		// URL from deviceID.
		for (Device device : data.devices) {
			if (device.deviceTypeId == 4) {
				data.deviceID = device.id;
				break;
			}
		}

		fetchAssets(context, data, callback);
	}
	
	private static void fetchAssets(final Context context, final VenueData data, final PopulateCallback callback) {
		//up the number of http requests needed to complete
		data.counterTotalReq++; //Refresh
		//fetch refresh
		String url = NovomapV3Api.refresh(data.url, data.projectID, data.deviceID);
		HttpClient.downloadUrl(
				url,
				new HttpClient.DownloadCallbacks() {

					@Override
					public void onSuccess(String response) {
						Gson gson = new Gson();
						Refresh refresh = gson.fromJson(response, Refresh.class);
						// The timestamp saved here becomes the value later compared in
						// checkCacheTimestamp on the next online load.
						if (refresh != null) {
							data.timestamp = refresh.clientTimestamp;
						}

						finishRequest(context, data, callback);
					}

					@Override
					public void onError(int responseCode) {
						//no biggie here - no need to fallback

						finishRequest(context, data, callback);
					}
				},
				data.basicAuthentication
				);
		
		//mover types
		for (int i = 0; i < data.pathTypes.length; i++) {
			final PathType pathtype = data.pathTypes[i];
			if (pathtype.pathtypeUri != null) {
				int j = 0;
				while (j < pathtype.pathtypeUri.length) {
					Uri uri = pathtype.pathtypeUri[j];
					String filePath = uri.filePath;
					if (Strings.hasDotSVG(filePath)) {
						// Setting j to Integer.MAX_VALUE ends the while loop, and the continue
						// below skips j++ so the index cannot wrap around to a negative value and
						// restart the scan.
						j = Integer.MAX_VALUE;//only the first svg entry of a mover type is fetched
						//by now we know that this is an svg file
						data.counterTotalReq++;

						//fetch svg dom as string
						if (!Strings.hasProtocol(filePath)) {
							// A path without a protocol is appended to data.url exactly as
							// written, with no separator added.
							filePath = data.url+filePath;
						}

						final int typeIndex = i;

						HttpClient.downloadUrl(filePath, new HttpClient.DownloadCallbacks() {
							@Override
							public void onSuccess(String responseString) {
								//keep the svg markup
								data.pathTypes[typeIndex].svgDOM = responseString;

								finishRequest(context, data, callback);
							}

							@Override
							public void onError(int responseCode) {
								Log.e("VenueDataService", "Error getting Mover type SVG, responseCode:"+responseCode);
								callback.onError();
							}
						}, data.basicAuthentication);
						continue;
					}
					j++;
				}
			}
		}
		
		//amenities
		for (int amenityIndex = 0; amenityIndex < data.amenities.length; amenityIndex++) {
			String fileName = data.amenities[amenityIndex].bean.filePath;
			if (fileName != null) {
				data.counterTotalReq++;
				
				// Relative amenity paths get the same treatment as mover type paths and are
				// appended to data.url directly.
				if (!Strings.hasProtocol(fileName)) {
					fileName = data.url+fileName;
				}
				
				final int amenityIdx = amenityIndex;
				
				HttpClient.downloadUrl(fileName, new HttpClient.DownloadCallbacks() {
					@Override
					public void onSuccess(String responseString) {
						//keep the svg markup
						data.amenities[amenityIdx].bean.filePathSVG = responseString;
						
						finishRequest(context, data, callback);
					}
					
					@Override
					public void onError(int responseCode) {
						Log.e("VenueDataService", "Error fetching Amenity`s SVG , responseCode:"+responseCode);
						//error, need fallback
						callback.onError();
					}
				}, data.basicAuthentication);

			}

		
		}
		
		//destinations
		for (int mapIndex = 0; mapIndex < data.maps.length; mapIndex++) {
			DestinationLabel[] labels = data.maps[mapIndex].destinationLabels;
			for (int labelIndex = 0; labelIndex < labels.length; labelIndex++) {
				DestinationLabel label = labels[labelIndex];
				if (label != null) {
					String fileName = label.iconImagePath;
				}
			}
		}
	}
	
	/**
	 * Every download started in fetchAssets raises counterTotalReq before it is issued, and each
	 * success path lands here once. Only when counterReq matches the total is the data saved and
	 * success reported. The refresh error path also counts here, but an SVG or amenity error calls
	 * onError without counting, so the total is never reached after such an error. Each download
	 * answers on its own thread, so they count here one at a time.
	 */
	private static synchronized void finishRequest(Context context, VenueData data, PopulateCallback callback) {
		data.counterReq++;
		if (data.counterReq == data.counterTotalReq) {
			//finished all
			Log.d("VenueDataService", "All requests responded ");

			
			//convert data object to string
			String content = data.toJson();
			
			//write string to file
			Log.d("VenueDataService", "Saving data");
			boolean saved = InternalStorage.saveFile(context, getCacheFileName(data), content);
			
			Log.d("VenueDataService", "VenueData Saved: " + saved);
			
			if (saved) {
				callback.onSuccess();
			} else {
				callback.onError();
			}
		}
	}
	
	/**
	 * The cache file is named after the project only, so projectID 42 is stored as "42". A missing
	 * project extra defaults to -1 and yields "-1". The DONE broadcast and onVenueDataReady pass
	 * this same name.
	 */
	private static String getCacheFileName(VenueData data) {
		return Integer.toString(data.projectID);
	}

    /**
     * onHandleIntent runs on the IntentService worker thread. Listener callbacks are posted to the
     * main looper so they can touch the UI. They run directly when already on the main thread.
     */
    private void runOnMainThread(Runnable r) {
        if(Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(r);
        } else {
           r.run();
        }
    }
	
}
