package com.zentario.jibestreamandroidlibrary;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.zentario.jibestreamandroidlibrary.http.BasicAuthentication;
import com.zentario.jibestreamandroidlibrary.main.EngineView;
import com.zentario.jibestreamandroidlibrary.main.M;
import com.zentario.jibestreamandroidlibrary.main.VenueDataService;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects.Destination;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.textDirections.TDInstruction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * README example of the map engine, not a test: run it with
 * mvn -q test -Dtest=EngineExample -Dsurefire.failIfNoSpecifiedTests=false
 * It downloads the sample venue from the stand-in venue CMS, starts M on it, wayfinds from Cafe
 * Aroma (Level 1) to Toy Town (Level 2), prints the text directions and writes the rendered map
 * to target/engine-example.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EngineExample {
	private final BlockingQueue<String> events = new LinkedBlockingQueue<>();

	@Test
	public void run() throws Exception {
		standin.StandInServer.start();
		Application app = RuntimeEnvironment.getApplication();

		// 1. Venue data from the CMS; the service saves it and names the file in its DONE broadcast.
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				events.add(intent.getAction().endsWith("DONE") ? intent.getStringExtra(VenueDataService.KEY_FILENAME) : "error");
			}
		}, filter(VenueDataService.DONE, VenueDataService.ERROR));
		VenueDataService.getData(app, "http://localhost", 7, new BasicAuthentication("mall-kiosk", "kiosk-pass-7", "api-key-7", "en"));
		// Robolectric records started services; deliver the intent as Android would.
		Robolectric.buildIntentService(VenueDataService.class, shadowOf(app).getNextStartedService()).create().handleIntent();
		String file = await();

		// 2. The engine on that file, drawing into an 800 x 600 view.
		M m = new M(app);
		EngineView view = new EngineView(app);
		view.layout(0, 0, 400, 300);
		m.setEngineView(view);
		m.setOnMapReadyCallback(new M.OnMapReadyCallback() {
			public void onMapReady() { events.add("ready"); }
			public void onMapStop() { }
			public void onMapPause() { }
			public void onMapDestroy() { }
			public void onMapResume() { }
		});
		m.start(file, 0);
		await();

		// 3. Wayfind between two destinations on different floors and print the directions.
		Destination from = m.getDestinationsByQuery("Cafe Aroma", 1).get(0);
		Destination to = m.getDestinationsByQuery("Toy Town", 1).get(0);
		m.wayfind(m.getWaypointsOfDestination(from)[0], m.getWaypointsOfDestination(to)[0]);
		System.out.println("From " + from.name + " to " + to.name + ":");
		for (ArrayList<TDInstruction> floor : m.getTextDirectionInstruction(true, 0, 2)) {
			for (TDInstruction step : floor) {
				System.out.println("  " + step.floorName + ": " + step.output);
			}
		}

		// 4. The route framed on the current floor, rendered into a PNG. The route is an animated
		// trail that grows with every frame drawn, so 40 frames are drawn.
		m.cameraToPath();
		Bitmap bitmap = Bitmap.createBitmap(view.width(), view.height(), Bitmap.Config.ARGB_8888);
		for (int frame = 1; frame <= 40; frame++) {
			m.renderToCanvas(new Canvas(bitmap), frame < 40 ? null : () -> events.add("rendered"));
		}
		await();
		try (FileOutputStream out = new FileOutputStream("target/engine-example.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Map of " + m.getCurrentMap().map.name + " written to target/engine-example.png");
	}

	private static IntentFilter filter(String... actions) {
		IntentFilter filter = new IntentFilter();
		for (String action : actions) {
			filter.addAction(action);
		}
		return filter;
	}

	/** Runs the main looper until the next event arrives; callbacks and broadcasts are posted to it. */
	private String await() throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			String event = events.poll(20, TimeUnit.MILLISECONDS);
			if (event != null) {
				if (event.equals("error")) {
					throw new IllegalStateException("venue data could not be loaded");
				}
				return event;
			}
		}
		throw new IllegalStateException("timed out");
	}
}
