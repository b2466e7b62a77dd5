/*
 * Builds and drives SKBActivity under Robolectric for tests and screenshots. The constructor
 * registers the music and the orientation sensor, builds the activity through its whole start,
 * finds MainView and the AdstirView in its layout, then shows the surface. The Surface shadow
 * hands MainView a Screen. The Screen's lock ties each frame drawn on another thread to picture(),
 * so a copy waits for any frame that holds the lock. Tests then alternate taps with run, which
 * advances the main looper in real time, and end with leave.
 */
package to.land.is.taqoo.skb;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.bribefen.adstir.AdstirView;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

/**
 * The device's part in running the app under Robolectric: a surface that hands out a canvas on a
 * bitmap and calls its callbacks, the music, an orientation sensor, touches, and leaving the app.
 */
public class Device {

	/** SurfaceView's shadow: its holder draws into a bitmap of the view's size. */
	@Implements(SurfaceView.class)
	public static class Surface extends ShadowSurfaceView {
		/**
		 * One holder per shadowed view, created with the shadow. Every getHolder call on the view
		 * returns this same Screen, so the callbacks MainView adds stay on it.
		 */
		private final Screen screen = new Screen();

		@Implementation
		protected SurfaceHolder getHolder() {
			return screen;
		}
	}

	/** The surface's holder; a frame holds its lock from lockCanvas to unlockCanvasAndPost. */
	public static class Screen extends ShadowSurfaceView.FakeSurfaceHolder {
		/**
		 * Reentrant, so a thread that already holds it may lock again; picture() must wait while a
		 * frame holds it.
		 */
		private final ReentrantLock lock = new ReentrantLock();
		/**
		 * Null until showSurface and after hideSurface. It is volatile because frames read it on
		 * their own thread while the test thread swaps it.
		 */
		private volatile Bitmap bitmap;

		/** No canvas once the surface is gone, as on a device. */
		@Override
		public Canvas lockCanvas() {
			// Read once into a local, so a hideSurface between the null check and the Canvas can't
			// hand out a canvas on null.
			Bitmap surface = bitmap;
			if (surface == null) return null;
			// Locked only when a canvas is returned; the lock stays held until
			// unlockCanvasAndPost.
			lock.lock();
			return new Canvas(surface);
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			lock.unlock();
		}

		/** A copy of the last frame drawn. */
		public Bitmap picture() throws InterruptedException {
			// Waits up to two seconds for a frame in progress to be posted; a frame that takes
			// longer fails the caller.
			if (!lock.tryLock(2, TimeUnit.SECONDS)) {
				throw new IllegalStateException("no frame finished drawing");
			}
			try {
				// A mutable copy, so the caller may draw on it (Start draws the banner over it)
				// without touching the surface's bitmap.
				return bitmap.copy(Bitmap.Config.ARGB_8888, true);
			} finally {
				lock.unlock();
			}
		}
	}

	/**
	 * Kept so tests can drive lifecycle steps such as pause and resume themselves.
	 */
	public final ActivityController<SKBActivity> controller;
	public final SKBActivity activity;
	public final MainView game;
	public final AdstirView banner;
	public final Screen screen;
	/**
	 * The shadowed manager through which tests send orientation events to the app's listeners.
	 */
	public final SensorManager sensors;

	/** Starts SKBActivity as Android would, then lets MainView's surface appear. */
	public Device() {
		// Gives the music resource a length of 60000 ms and no preparation delay, so
		// ShadowMediaPlayer can prepare and play it. This is done before the activity starts the
		// music.
		ShadowMediaPlayer.addMediaInfo(
				DataSource.toDataSource("android.resource://to.land.is.taqoo.skb/" + R.raw.bgm),
				new ShadowMediaPlayer.MediaInfo(60000, 0));
		sensors = (SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE);
		// Registered before the activity is built, so the app finds an orientation sensor when it
		// starts.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));

		// setup() runs create, start, resume and the first layout, so the views below already have
		// their sizes.
		controller = Robolectric.buildActivity(SKBActivity.class).setup();
		activity = controller.get();
		// The layout's root is the first child of the content view, with MainView first and
		// AdstirView second; changing that order breaks these casts.
		ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		game = (MainView) layout.getChildAt(0);
		banner = (AdstirView) layout.getChildAt(1);
		// Works only when the test declares Device.Surface in its shadows, as AppTest and Start
		// do; otherwise the cast fails.
		screen = ((Surface) Shadow.extract(game)).screen;
		// Robolectric creates no surface by itself, so MainView gets no surface callbacks until
		// this call.
		showSurface();
	}

	/** MainView's surface appears, a bitmap of the view's size. */
	public void showSurface() {
		// The bitmap is set before the callbacks run, so a frame started from surfaceCreated
		// already gets a canvas.
		screen.bitmap = Bitmap.createBitmap(game.getWidth(), game.getHeight(), Bitmap.Config.ARGB_8888);
		for (SurfaceHolder.Callback callback : screen.getCallbacks()) {
			callback.surfaceCreated(screen);
			callback.surfaceChanged(screen, PixelFormat.RGBA_8888, game.getWidth(), game.getHeight());
		}
	}

	/** MainView's surface goes, as when the app leaves the screen. */
	public void hideSurface() {
		// Callbacks run first, then the bitmap goes; from then on lockCanvas returns null.
		for (SurfaceHolder.Callback callback : screen.getCallbacks()) {
			callback.surfaceDestroyed(screen);
		}
		screen.bitmap = null;
	}

	/** Lets the app run: the main thread handles what was posted to it, the frames go on. */
	public void run(long millis) throws InterruptedException {
		// Wall-clock time, since the app's frame and banner threads run in real time. The do-while
		// idles at least once, even for 0 ms.
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			// The other threads run between idles; 50 ms sets how often work posted to the main
			// thread is handled.
			Thread.sleep(50);
		} while (System.currentTimeMillis() < end);
	}

	public void tap(View view, float x, float y) {
		long now = System.currentTimeMillis();
		// Only ACTION_DOWN is sent, with no ACTION_UP, with equal down and event times and no meta
		// state.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	/** Leaves the app: the activity pauses, its surface goes, it stops and is destroyed, the process ends. */
	public void leave() {
		controller.pause();
		// Called while the activity is paused but not yet stopped, so surfaceDestroyed reaches the
		// app between onPause and onStop.
		hideSurface();
		controller.stop().destroy();
	}
}
