/*
 * Takes two screenshots of a full run. It starts AdApiServer on a free port over the repository's
 * stub data and points the ad library at it. It then launches the app through Device and saves the
 * title and play screens, and at the end leaves the app and stops the server.
 */
package to.land.is.taqoo.skb;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import adapi.AdApiServer;

import com.bribefen.adstir.util.AdstirUtil;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a user would, with Robolectric as the device and the ad API stand-in serving its
 * banner: the title screen, a tap, play; the screens are saved as target/title.png and target/play.png.
 * Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.Surface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		// Port 0 lets the server take a free port; the data path is relative to the working
		// directory.
		AdApiServer api = new AdApiServer(0, Paths.get("stubs/api/data"));
		// Set before the Device exists, since the banner starts fetching while the activity is set
		// up.
		AdstirUtil.ADSTIR_API_DOMAIN = "http://localhost:" + api.port() + "/";
		Device device = new Device();
		device.run(1000);
		save(device, "target/title.png");
		// A tap at (160, 300) on the title starts play, as GameTest also does.
		device.tap(device.game, 160, 300);
		device.run(3000);
		save(device, "target/play.png");
		device.leave();
		api.stop();
	}

	/** Saves what the screen shows: the game's surface with the banner over it. */
	private static void save(Device device, String name) throws Exception {
		Bitmap picture = device.screen.picture();
		Canvas canvas = new Canvas(picture);
		// The banner isn't part of the surface, so it is drawn onto the copy at its own position
		// in the layout.
		canvas.translate(device.banner.getLeft(), device.banner.getTop());
		device.banner.draw(canvas);
		// The target folder must already exist, or FileOutputStream throws.
		try (OutputStream out = new FileOutputStream(name)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved " + name);
	}
}
