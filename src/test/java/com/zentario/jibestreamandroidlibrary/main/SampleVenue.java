package com.zentario.jibestreamandroidlibrary.main;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.zentario.jibestreamandroidlibrary.http.BasicAuthentication;

import org.robolectric.Robolectric;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Test support: the stand-in CMS's sample venue (location 7) through VenueDataService and M. */
final class SampleVenue {
	static final BasicAuthentication KIOSK = new BasicAuthentication("mall-kiosk", "kiosk-pass-7", "api-key-7", "en");

	private SampleVenue() {
	}

	/** Broadcasts of the given actions, as they arrive. */
	static BlockingQueue<Intent> listen(Context context, String... actions) {
		final BlockingQueue<Intent> received = new LinkedBlockingQueue<>();
		IntentFilter filter = new IntentFilter();
		for (String action : actions) {
			filter.addAction(action);
		}
		LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				received.add(intent);
			}
		}, filter);
		return received;
	}

	/** Runs VenueDataService.getData for location 7 as Android would; gives its DONE or ERROR broadcast. */
	static Intent download(Application app, BasicAuthentication credentials) throws Exception {
		standin.StandInServer.start();
		BlockingQueue<Intent> answers = listen(app, VenueDataService.DONE, VenueDataService.ERROR);
		VenueDataService.getData(app, "http://localhost", 7, credentials);
		Robolectric.buildIntentService(VenueDataService.class, shadowOf(app).getNextStartedService()).create().handleIntent();
		return await(answers);
	}

	/** M on the downloaded venue, drawing into the view (laid out 800 x 600), once its map is ready and framed. */
	static M start(Application app, EngineView view) throws Exception {
		String file = download(app, KIOSK).getStringExtra(VenueDataService.KEY_FILENAME);
		final BlockingQueue<String> ready = new LinkedBlockingQueue<>();
		M m = new M(app);
		view.layout(0, 0, 400, 300);
		m.setEngineView(view);
		m.setOnMapReadyCallback(new M.OnMapReadyCallback() {
			public void onMapReady() { ready.add("ready"); }
			public void onMapStop() { }
			public void onMapPause() { }
			public void onMapDestroy() { }
			public void onMapResume() { }
		});
		m.start(file, 0);
		await(ready);
		// a query answered on the update thread, after the camera framing queued there
		m.getDestinationByID(1, d -> ready.add("framed"));
		await(ready);
		return m;
	}

	/** Runs the main looper, where broadcasts and engine callbacks arrive, until one comes. */
	static <T> T await(BlockingQueue<T> queue) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			T item = queue.poll(20, TimeUnit.MILLISECONDS);
			if (item != null) {
				return item;
			}
		}
		fail("timed out");
		return null;
	}
}
