/*
 * Base of the app tests. Each test builds a Device and, if it needs ads, an AdApiServer through
 * serve, then drives it with await. It reads the game's private state by reflection under the
 * object's lock. After each test the device leaves and the server stops, and an exception from any
 * thread fails the test.
 */
package to.land.is.taqoo.skb;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;

import adapi.AdApiServer;

import com.bribefen.adstir.util.AdstirUtil;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Runs the app from its start, with Robolectric as the device. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.Surface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
	protected Device device;
	protected AdApiServer api;
	/**
	 * Written by whichever thread dies, read on the test thread.
	 */
	private volatile Throwable crash;

	@Before
	public void watchThreads() {
		// Catches uncaught exceptions of threads with no handler of their own, so a crash on a
		// frame or banner thread fails the test in @After instead of passing unnoticed. Only the
		// last one is kept.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash = e);
	}

	@After
	public void leave() {
		// The device leaves before the server stops, so the report sent on leaving still reaches
		// it.
		if (device != null) device.leave();
		if (api != null) api.stop();
		assertNull("a thread died", crash);
	}

	/** Starts the ad API stand-in on a free port with this data folder and points the app at it. */
	protected void serve(Path data) throws IOException {
		// Port 0 takes a free port; the domain must be set before the Device is built.
		api = new AdApiServer(0, data);
		AdstirUtil.ADSTIR_API_DOMAIN = "http://localhost:" + api.port() + "/";
	}

	/**
	 * Serves the manifest's app these networks' settings and weights, JSON objects written with ' for ",
	 * from a data folder of the test's own; returns the app's folder there.
	 */
	protected Path serve(String initial, String weights) throws IOException {
		// A fresh temporary folder per test, so a test may rewrite its files, as the weight
		// refresh test does, without touching other tests.
		Path data = Files.createTempDirectory("api");
		// Named after the app ID that the requests carry, skb-app.
		Path app = Files.createDirectories(data.resolve("skb-app"));
		Files.writeString(app.resolve("initial.json"), ("{'data':[" + initial + "]}").replace('\'', '"'));
		Files.writeString(app.resolve("weight.json"), ("{'data':[" + weights + "]}").replace('\'', '"'));
		serve(data);
		return app;
	}

	/**
	 * Starts the app and lets its banner settle. The banner's window may become visible after the
	 * first choice, which then runs once more: either way, counts are read after this.
	 */
	protected void showBanner() throws InterruptedException {
		device = new Device();
		await(() -> device.banner.getChildCount() == 1);
		device.run(300);
	}

	protected static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** The impressions counted today for the network. */
	protected static int impressions(String sdkId) {
		// Example: impressions("5") reads the key "5:" + today(); a missing key counts as 0.
		return prefs("distResults").getInt(sdkId + ":" + today(), 0);
	}

	/** Today's midnight in seconds, as the impressions are keyed. */
	protected static long today() {
		// Uses the system zone, so the key matches only while the test runs within one local day.
		return LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
	}

	/** Lets the app run until the condition holds, twenty seconds at most. */
	protected void await(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		// The condition is checked first, so one that already holds returns without idling.
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Only the main looper is idled; the other threads run on their own during the 2 ms
			// sleep.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(2);
		}
	}

	/** How many pixels of the screen have this colour. */
	protected int count(int colour) {
		// The whole game view, which the surface bitmap matches in size.
		return count(colour, 0, 0, device.game.getWidth(), device.game.getHeight());
	}

	/** How many pixels of the rectangle [left, right) x [top, bottom) have this colour. */
	protected int count(int colour, int left, int top, int right, int bottom) {
		Bitmap picture;
		try {
			picture = device.screen.picture();
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		// Example: count(LIFE, 12, 106, 36, 130) reads 24 x 24 = 576 pixels. The rectangle must
		// lie inside the bitmap, or getPixels throws.
		int[] pixels = new int[(right - left) * (bottom - top)];
		picture.getPixels(pixels, 0, right - left, left, top, right - left, bottom - top);
		int n = 0;
		for (int pixel : pixels) {
			// An exact ARGB match, alpha included, so blended edge pixels don't count.
			if (pixel == colour) n++;
		}
		return n;
	}

	/** A private field of the object, read under its lock so that no frame runs meanwhile. */
	@SuppressWarnings("unchecked")
	protected static <T> T get(Object owner, String name) {
		synchronized (owner) {
			try {
				// The cast is unchecked: a wrong type shows up at the caller as a
				// ClassCastException, and primitive fields come back boxed.
				return (T) field(owner, name).get(owner);
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected static void set(Object owner, String name, Object value) {
		synchronized (owner) {
			try {
				field(owner, name).set(owner, value);
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}
	}

	private static Field field(Object owner, String name) {
		// Walks up from the runtime class, so the nearest declaration wins when a subclass hides a
		// field.
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// in the superclass
			}
		}
		throw new AssertionError("no field " + name);
	}
}
