/*
 * Boots the launcher screen under Robolectric with native graphics, lets its background loads
 * finish, then walks the decor view, printing each visible text and map pin before drawing it into
 * a PNG. main() runs the same test through JUnitCore, so it can run as a plain program, and exits
 * with status 0 on success or 1 on failure after printing each failure's trace.
 */
package com.dornezo.theclub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

/**
 * The start (README): runs the app under Robolectric, its host here. TheClubApplication comes from the
 * manifest, the stand-in server plays the outside hosts, and the launcher activity GoogleMapActivity
 * is started. It prints what the screen shows and writes a screenshot to target/start.png (-Dstart.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class Start {

	/**
	 * The exit code follows the JUnit result, so a shell or build step can detect a failed start.
	 */
	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Start.class);
		result.getFailures().forEach(f -> System.err.println(f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		standin.StandInServer.start();
		Activity activity = Robolectric.buildActivity(GoogleMapActivity.class).setup().get();
		// Thirty rounds of 200 ms of looper time plus 100 ms of real sleep give delayed
		// main-thread work 6 s of simulated time and background threads about 3 s of wall time.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
			Thread.sleep(100);
		}
		View root = activity.getWindow().getDecorView();
		print(root, "");
		// At mdpi one dp is one pixel, so an exact 480 by 800 pixel measure matches the configured
		// screen size.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The system property start.png overrides the output path; otherwise target/start.png is
		// written.
		String png = System.getProperty("start.png", "target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + png);
	}

	/**
	 * Prints a view tree depth first, indenting two spaces per level. A view that is not VISIBLE
	 * returns before its children, so hidden subtrees print nothing. TextViews with empty text are
	 * skipped. Every ItemizedOverlay on a MapView lists its pins with title and snippet.
	 */
	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		if (view instanceof MapView) {
			for (Overlay overlay : ((MapView) view).getOverlays()) {
				if (overlay instanceof ItemizedOverlay) {
					ItemizedOverlay<?> pins = (ItemizedOverlay<?>) overlay;
					for (int i = 0; i < pins.size(); i++) {
						System.out.println(indent + "pin: " + pins.getItem(i).getTitle() + " (" + pins.getItem(i).getSnippet() + ")");
					}
				}
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
