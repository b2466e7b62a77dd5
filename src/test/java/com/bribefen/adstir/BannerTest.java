/*
 * Checks AdstirView's life cycle through the real activity. It covers reading the app ID from the
 * manifest, fetching settings and weights from AdApiServer, and storing them in preferences. It
 * also covers choosing a network by weight or priority through ChooseSdk, fetching the weights
 * again each period, and reporting impressions per day through AdstirTerminate. Each test serves
 * its own JSON through AppTest.serve and starts a Device, then inspects the server's request log,
 * the preferences and the banner's children.
 */
package com.bribefen.adstir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;

import com.bribefen.adstir.logic.ChooseSdk;
import com.bribefen.adstir.util.AdstirUtil;

import jp.co.nobot.libAdMaker.libAdMaker;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import to.land.is.taqoo.skb.AppTest;
import to.land.is.taqoo.skb.Device;

/** The banner, through AdstirView as SKBActivity joins it, against the ad API stand-in. */
public class BannerTest extends AppTest {
	/**
	 * JSON written with ' in place of "; AppTest.serve swaps the quotes, so no value may contain
	 * '.
	 */
	static final String ADLANTIS = "{'sdk_id':'5','publisherID':'pub5'}", ADMAKER =
			"{'sdk_id':'4','SiteID':'s4','ZoneID':'z4','AdUrl':'http://localhost/ad4'}";

	/**
	 * All three numbers are sent as strings. Example: weight("5", 3, 1) gives
	 * {'sdk_id':'5','weight':'3','priority':'1'}.
	 */
	static String weight(String sdkId, int weight, int priority) {
		return "{'sdk_id':'" + sdkId + "','weight':'" + weight + "','priority':'" + priority + "'}";
	}

	/**
	 * Counts the request lines the server recorded that start with the prefix, for example "GET
	 * /initial/".
	 */
	private long requests(String start) {
		return api.received.stream().filter(r -> r.startsWith(start)).count();
	}

	@Test
	public void theBannerStartsWithTheManifestsAppId() throws Exception {
		serve(ADLANTIS, weight("5", 1, 1));
		// Cleared so the view must take the ID from the manifest's meta-data.
		AdstirView.APP_ID = "";
		showBanner();
		assertEquals("skb-app", AdstirView.APP_ID);
		assertEquals(1, requests("GET /initial/?app_id=skb-app"));
		// The locale's value is left open; only the app ID and the version are fixed.
		assertEquals(1, requests("GET /weight/?app_id=skb-app&ver=1.0.3&locale="));
	}

	@Test
	public void withoutAnAppIdTheBannerLogsTheErrorAndShowsNothing() throws Exception {
		serve(ADLANTIS, weight("5", 1, 1));
		AdstirView.APP_ID = "";
		Context app = RuntimeEnvironment.getApplication();
		// Removes all of the package's meta-data, so no app ID can be read.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
		// Not showBanner, which would wait for a child that never comes.
		device = new Device();
		device.run(500);
		assertEquals(0, device.banner.getChildCount());
		assertTrue(ShadowLog.getLogsForTag("AdstirView").stream()
				.anyMatch(log -> log.msg.equals("you need setting ADSTIR_APP_ID for AndroidManifest.xml.")));
	}

	@Test
	public void theFirstRunFetchesTheSettingsOnceUntilTerminateClearsTheFlag() throws Exception {
		serve(ADLANTIS, weight("5", 3, 1));
		showBanner();
		// Network 5 has a single setting, so its stored string is just pub5, with no DELIMITER.
		assertEquals("pub5", prefs("initialSdkSettings").getString("5", null));
		assertEquals("3", prefs("distWeiths").getString("5", null));
		assertTrue(prefs("distStatus").getBoolean("5", false));
		assertEquals("1", prefs("distPriority").getString("5", null));

		int shown = impressions("5");
		// Starting the banner again adds one impression from the stored settings without a new
		// initial fetch.
		device.banner.start();
		await(() -> impressions("5") == shown + 1);
		assertEquals(1, requests("GET /initial/"));
		device.leave();
		// Leaving clears the flag, so the next start fetches both files again.
		assertFalse(prefs("settingSdkData").getBoolean("sdkSettings", true));
		showBanner();
		assertEquals(2, requests("GET /initial/"));
		assertEquals(2, requests("GET /weight/"));
	}

	@Test
	public void whenEveryWeightIsZeroTheChoiceGoesByPriority() throws Exception {
		// AdLantis has no priority ("0"), so AdMaker is the one to choose, once.
		serve(ADLANTIS + "," + ADMAKER, weight("5", 0, 0) + "," + weight("4", 0, 1));
		showBanner();
		assertEquals(1, impressions("4"));
		assertEquals(0, impressions("5"));
		assertTrue(device.banner.getChildAt(0) instanceof libAdMaker);
	}

	/** Stores a network's weight, stock and priority as Weights and the adapters do. */
	private static void network(String sdkId, int weight, boolean inStock, String priority) {
		prefs("distWeiths").edit().putString(sdkId, Integer.toString(weight)).commit();
		prefs("distStatus").edit().putBoolean(sdkId, inStock).commit();
		prefs("distPriority").edit().putString(sdkId, priority).commit();
	}

	private static String choose() {
		// Runs one choice synchronously. The result is a static of ChooseSdk, and successive
		// choices build on each other, as the priority test shows.
		new ChooseSdk(RuntimeEnvironment.getApplication()).execute();
		return ChooseSdk.getChooseSDKId();
	}

	@Test
	public void thePriorityChoiceTakesTheNetworksInStockInTurn() {
		network("4", 0, true, "1");
		network("5", 0, true, "2");
		network("7", 0, true, "0");
		network("3", 0, false, "3");
		// With every weight at 0, the choice goes by priority among the networks in stock: 1, then
		// 2. Network 7 (priority 0) and network 3 (out of stock) aren't returned in these three
		// calls, and the third call gives "0".
		assertEquals(List.of("4", "5", "0"), List.of(choose(), choose(), choose()));
	}

	@Test
	public void theChoiceFollowsTheWeightsOfTheNetworksInStock() {
		network("2", 3, true, "1");
		network("3", 1, true, "1");
		network("4", 0, true, "1");
		network("7", 100, false, "1");
		Map<String, Integer> chosen = new HashMap<>();
		// Network 2 should get 3/(3+1) of the draws: 3000 of 4000, give or take 150. Network 4
		// (weight 0) and network 7 (out of stock) must not come up at all.
		for (int i = 0; i < 4000; i++) {
			chosen.merge(choose(), 1, Integer::sum);
		}
		assertEquals(chosen.toString(), 4000, chosen.get("2") + chosen.get("3"));
		assertEquals(3000, chosen.get("2"), 150);
	}

	@Test
	public void theWeightsAreFetchedAgainEveryPeriod() throws Exception {
		Path app = serve(ADLANTIS, weight("5", 1, 1));
		long period = AdstirUtil.UPDATE_WEIGHTS_SECOND;
		// Shortened only while the banner starts, where its refresh gets scheduled; the finally
		// restores the period for the other tests.
		AdstirUtil.UPDATE_WEIGHTS_SECOND = 1;
		try {
			showBanner();
		} finally {
			AdstirUtil.UPDATE_WEIGHTS_SECOND = period;
		}
		// Changing the served file is enough: a later periodic fetch stores weight 7, and the
		// initial settings aren't fetched again.
		Files.writeString(app.resolve("weight.json"), "{\"data\":[" + weight("5", 7, 1).replace('\'', '"') + "]}");
		await(() -> "7".equals(prefs("distWeiths").getString("5", null)));
		assertEquals(1, requests("GET /initial/"));
	}

	@Test
	public void theBannerShownAgainChoosesAgainUnlessAChoiceIsUnderWay() throws Exception {
		serve(ADLANTIS, weight("5", 1, 1));
		showBanner();
		int shown = impressions("5");
		device.banner.start();
		// A second start while the first choice is under way adds no impression and no second
		// view.
		device.banner.start();
		await(() -> impressions("5") == shown + 1);
		device.run(500);
		assertEquals(shown + 1, impressions("5"));
		assertEquals(1, device.banner.getChildCount());
	}

	@Test
	public void closingTheAppReportsTheImpressionsOfTheDay() throws Exception {
		serve(ADLANTIS, weight("5", 1, 1));
		showBanner();
		int shown = impressions("5");
		device.leave();
		// The device has already left; null keeps AppTest.leave from leaving it twice.
		device = null;
		// The report is a POST whose body carries the JSON, the day's midnight in seconds, a fixed
		// version and the app ID.
		assertEquals(1, requests("POST /report/ Content-Type=application/json; charset=UTF-8&data={\"data\":"
				+ "[{\"sdk_id\":\"5\",\"impression\":\"" + shown + "\"}]}&date=" + today()
				+ "&ver=v1.0&app_id=skb-app"));
		assertTrue(prefs("distResults").getAll().isEmpty());
		assertFalse(prefs("settingSdkData").getBoolean("sdkSettings", true));
	}

	@Test
	public void theReportGoesPerDayDropsKeysWithoutADayAndKeepsWhatFailed() throws Exception {
		serve("", "");
		SharedPreferences results = prefs("distResults");
		// Keys are sdkId:day, and junk has no day, so it is dropped without a report. Days 100 and
		// 200 give two reports, with networks 5 and 7 together in the one for day 100.
		results.edit().putInt("5:100", 2).putInt("7:100", 1).putInt("5:200", 4).putInt("junk", 3).commit();
		// The constructor sends the reports before it returns, so the request log is checked right
		// after.
		new AdstirTerminate(RuntimeEnvironment.getApplication());
		List<String> reports = api.received;
		assertEquals(2, reports.size());
		assertTrue(reports.stream().anyMatch(r -> r.contains("&date=100&")
				&& r.contains("{\"sdk_id\":\"5\",\"impression\":\"2\"}") && r.contains("{\"sdk_id\":\"7\",\"impression\":\"1\"}")));
		assertTrue(reports.stream().anyMatch(r -> r.contains("[{\"sdk_id\":\"5\",\"impression\":\"4\"}]}&date=200&")));
		assertTrue(results.getAll().isEmpty());

		// With the server stopped, the report fails and its key stays for a later try.
		api.stop();
		results.edit().putInt("5:300", 1).commit();
		new AdstirTerminate(RuntimeEnvironment.getApplication());
		assertEquals(Map.of("5:300", 1), results.getAll());
	}
}
