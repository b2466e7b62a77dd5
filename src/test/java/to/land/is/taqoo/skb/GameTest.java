package to.land.is.taqoo.skb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import org.junit.Test;

public class GameTest extends AppTest {
	static final int SKY = 0xffa0d1e9, GROUND = 0xffa5ca39, TITLE = Color.rgb(250, 210, 60);

	@Test
	public void launchShowsTheGameUnderTheBannerAndDrawsTheTitle() throws Exception {
		device = new Device();
		assertSame(device.game.getParent(), device.banner.getParent());
		assertEquals(device.activity.getWindow().getDecorView().getWidth(), device.game.getWidth());
		await(() -> count(TITLE) == 240 * 100);
		assertTrue(count(SKY) > 0 && count(GROUND) > 0);
		assertEquals(Color.BLACK, device.screen.picture().getPixel(5, 5));
	}
}
