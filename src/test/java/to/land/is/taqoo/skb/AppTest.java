package to.land.is.taqoo.skb;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Runs the app from its start, with Robolectric as the device. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.Surface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
	protected Device device;
	private volatile Throwable crash;

	@Before
	public void watchThreads() {
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash = e);
	}

	@After
	public void leave() {
		if (device != null) device.leave();
		assertNull("a thread died", crash);
	}

	/** Lets the app run until the condition holds, ten seconds at most. */
	protected void await(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			device.run(0);
		}
	}

	/** How many pixels of the screen have this colour. */
	protected int count(int colour) {
		Bitmap picture;
		try {
			picture = device.screen.picture();
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		int n = 0;
		for (int y = 0; y < picture.getHeight(); y++) {
			for (int x = 0; x < picture.getWidth(); x++) {
				if (picture.getPixel(x, y) == colour) n++;
			}
		}
		return n;
	}

	/** A private field of the object, read under its lock so that no frame runs meanwhile. */
	@SuppressWarnings("unchecked")
	protected static <T> T get(Object owner, String name) {
		synchronized (owner) {
			try {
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
