/*
 * Shows each ad network's banner through its adapter, serving one network at a time. Each check
 * compares the view's class and the text its TextView carries from the settings. The last test
 * serves networks that fail or lack settings, and checks that they are marked out of stock and
 * that network 7 is shown instead.
 */
package com.bribefen.adstir;

import static com.bribefen.adstir.BannerTest.weight;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bribefen.adserver.AdServerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import to.land.is.taqoo.skb.AppTest;
import to.land.is.taqoo.skb.Device;

/** Each network's banner through its adapter, as SKBActivity shows it, and the fallback. */
public class NetworkTest extends AppTest {

	/**
	 * Serves the one network, lets SKBActivity show its banner, shows it again in place of the first
	 * with one impression more, and returns that banner's text.
	 */
	private String banner(String settings, String sdkId, Class<?> view) throws Exception {
		// Weight 1 and priority 1, so this network is the only possible choice.
		serve(settings, weight(sdkId, 1, 1));
		showBanner();
		int shown = impressions(sdkId);
		// Read rather than assumed to be 1, since the first choice may run twice.
		assertTrue(shown > 0);
		device.banner.start();
		await(() -> impressions(sdkId) == shown + 1);
		// A further 300 ms shows that the second start counted exactly once.
		device.run(300);
		assertEquals(shown + 1, impressions(sdkId));
		assertEquals(1, device.banner.getChildCount());
		View banner = device.banner.getChildAt(0);
		assertTrue(view.isInstance(banner));
		// The first child of each adapter's view is a TextView whose text names the network and
		// its settings.
		return ((TextView) ((ViewGroup) banner).getChildAt(0)).getText().toString();
	}

	@Test
	public void adMob() throws Exception {
		assertEquals("AdMob unit2", banner("{'sdk_id':'2','adUnitID':'unit2'}", "2", com.google.ads.AdView.class));
	}

	@Test
	public void adsta() throws Exception {
		assertEquals("Adsta m3 s3", banner("{'sdk_id':'3','ADSTA_MEDIA_ID':'m3','ADSTA_SLOT_ID':'s3'}", "3",
				com.bribefen.adsta.AdView.class));
	}

	@Test
	public void adMaker() throws Exception {
		assertEquals("AdMaker s4 z4 http://localhost/ad4", banner(BannerTest.ADMAKER, "4",
				jp.co.nobot.libAdMaker.libAdMaker.class));
	}

	@Test
	public void adLantis() throws Exception {
		assertEquals("AdLantis pub5", banner(BannerTest.ADLANTIS, "5", jp.Adlantis.Android.AdlantisView.class));
	}

	@Test
	public void ownAdServer() throws Exception {
		// Network 7 needs no settings; its text carries the app ID instead.
		assertEquals("AdServer skb-app", banner("{'sdk_id':'7'}", "7", AdServerView.class));
	}

	@Test
	public void anAppThatTargetsAndroid7OrLaterCountsItsImpressionsToo() throws Exception {
		// From 24 on, Android refuses to open preferences that other apps may read or write.
		RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = 24;
		assertEquals("AdLantis pub5", banner(BannerTest.ADLANTIS, "5", jp.Adlantis.Android.AdlantisView.class));
	}

	@Test
	public void aNetworkWithNoAdIsMarkedOutOfStockAndAnotherIsShownInItsPlace() throws Exception {
		// AdMob has no ad for an empty unit ID; the settings of Adsta (3) and AdMaker (4) are missing.
		serve("{'sdk_id':'2','adUnitID':''},{'sdk_id':'7'}",
				weight("2", 1, 1) + "," + weight("3", 1, 1) + "," + weight("4", 1, 1) + "," + weight("7", 0, 1));
		// Not showBanner: the first child may belong to a failing network, so the wait is for
		// AdServerView itself.
		device = new Device();
		await(() -> device.banner.getChildCount() == 1 && device.banner.getChildAt(0) instanceof AdServerView);
		for (String sdkId : new String[] {"2", "3", "4"}) {
			// The default is true, so a network the app never marked fails the check too.
			assertFalse(prefs("distStatus").getBoolean(sdkId, true));
		}
		assertTrue(impressions("7") > 0);
	}
}
