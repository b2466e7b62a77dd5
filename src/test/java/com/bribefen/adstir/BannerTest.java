package com.bribefen.adstir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;

import com.bribefen.adstir.logic.ChooseSdk;
import com.bribefen.adstir.util.AdstirUtil;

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

/** The banner's jobs, through AdstirView as SKBActivity joins it, against the ad API stand-in. */
public class BannerTest extends AppTest {
	static final String ADLANTIS = "{'sdk_id':'5','publisherID':'pub5'}", ADMAKER =
			"{'sdk_id':'4','SiteID':'s4','ZoneID':'z4','AdUrl':'http://localhost/ad4'}";

	static String weight(String sdkId, int weight, int priority) {
		return "{'sdk_id':'" + sdkId + "','weight':'" + weight + "','priority':'" + priority + "'}";
	}

	private long requests(String start) {
		return api.received.stream().filter(r -> r.startsWith(start)).count();
	}

	private void launch() throws InterruptedException {
		device = new Device();
		await(() -> device.banner.getChildCount() == 1);
	}

	@Test
	public void theBannerStartsWithTheManifestsAppId() throws Exception {
		serve(ADLANTIS, weight("5", 1, 1));
		AdstirView.APP_ID = "";
		launch();
		assertEquals("skb-app", AdstirView.APP_ID);
		assertEquals(1, requests("GET /initial/?app_id=skb-app"));
		assertEquals(1, requests("GET /weight/?app_id=skb-app&ver=1.0.3&locale="));
	}

	@Test
	public void withoutAnAppIdTheBannerLogsTheErrorAndShowsNothing() throws Exception {
		serve(ADLANTIS, weight("5", 1, 1));
		AdstirView.APP_ID = "";
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
		device = new Device();
		device.run(500);
		assertEquals(0, device.banner.getChildCount());
		assertTrue(ShadowLog.getLogsForTag("AdstirView").stream()
				.anyMatch(log -> log.msg.equals("you need setting ADSTIR_APP_ID for AndroidManifest.xml.")));
	}

	@Test
	public void theFirstRunFetchesTheSettingsOnceUntilTerminateClearsTheFlag() throws Exception {
		serve(ADLANTIS, weight("5", 3, 1));
		launch();
		assertEquals("pub5", prefs("initialSdkSettings").getString("5", null));
		assertEquals("3", prefs("distWeiths").getString("5", null));
		assertTrue(prefs("distStatus").getBoolean("5", false));
		assertEquals("1", prefs("distPriority").getString("5", null));

		device.banner.start();
		await(() -> impressions("5") == 2);
		assertEquals(1, requests("GET /initial/"));
		device.leave();
		assertFalse(prefs("settingSdkData").getBoolean("sdkSettings", true));
		launch();
		assertEquals(2, requests("GET /initial/"));
		assertEquals(2, requests("GET /weight/"));
	}

	@Test
	public void whenEveryWeightIsZeroTheChoiceGoesByPriority() throws Exception {
		serve(ADLANTIS + "," + ADMAKER, weight("5", 0, 2) + "," + weight("4", 0, 1));
		launch();
		assertEquals("4", ChooseSdk.getChooseSDKId());
		assertEquals(1, impressions("4"));
		// The network chosen leaves the priority list, so the next choice takes the next one.
		device.banner.start();
		await(() -> impressions("5") == 1);
		assertEquals(1, device.banner.getChildCount());
	}

	@Test
	public void theChoiceFollowsTheWeightsOfTheNetworksStillEnabled() {
		Map<String, Integer> weights = Map.of("2", 3, "3", 1, "4", 0, "7", 100);
		for (Map.Entry<String, Integer> w : weights.entrySet()) {
			prefs("distWeiths").edit().putString(w.getKey(), w.getValue().toString()).commit();
			prefs("distStatus").edit().putBoolean(w.getKey(), true).commit();
			prefs("distPriority").edit().putString(w.getKey(), "1").commit();
		}
		prefs("distStatus").edit().putBoolean("7", false).commit();
		Map<String, Integer> chosen = new HashMap<>();
		ChooseSdk choice = new ChooseSdk(RuntimeEnvironment.getApplication());
		for (int i = 0; i < 4000; i++) {
			choice.execute();
			chosen.merge(ChooseSdk.getChooseSDKId(), 1, Integer::sum);
		}
		assertEquals(chosen.toString(), 4000, chosen.get("2") + chosen.get("3"));
		assertEquals(3000, chosen.get("2"), 150);
	}

	@Test
	public void theWeightsAreFetchedAgainEveryPeriod() throws Exception {
		Path app = serve(ADLANTIS, weight("5", 1, 1));
		long period = AdstirUtil.UPDATE_WEIGHTS_SECOND;
		AdstirUtil.UPDATE_WEIGHTS_SECOND = 1;
		try {
			launch();
		} finally {
			AdstirUtil.UPDATE_WEIGHTS_SECOND = period;
		}
		Files.writeString(app.resolve("weight.json"), "{\"data\":[" + weight("5", 7, 1).replace('\'', '"') + "]}");
		await(() -> "7".equals(prefs("distWeiths").getString("5", null)));
		assertEquals(1, requests("GET /initial/"));
	}

	@Test
	public void theBannerShownAgainChoosesAgainUnlessAChoiceIsUnderWay() throws Exception {
		serve(ADLANTIS, weight("5", 1, 1));
		launch();
		device.banner.start();
		device.banner.start();
		await(() -> impressions("5") == 2);
		device.run(500);
		assertEquals(2, impressions("5"));
		assertEquals(1, device.banner.getChildCount());
	}

	@Test
	public void closingTheAppReportsTheImpressionsOfTheDay() throws Exception {
		serve(ADLANTIS, weight("5", 1, 1));
		launch();
		device.leave();
		device = null;
		assertEquals(1, requests("POST /report/ Content-Type=application/json; charset=UTF-8&data={\"data\":"
				+ "[{\"sdk_id\":\"5\",\"impression\":\"1\"}]}&date=" + today() + "&ver=1.0.3&app_id=skb-app"));
		assertTrue(prefs("distResults").getAll().isEmpty());
		assertFalse(prefs("settingSdkData").getBoolean("sdkSettings", true));
	}

	@Test
	public void theReportGoesPerDayDropsKeysWithoutADayAndKeepsWhatFailed() throws Exception {
		serve("", "");
		SharedPreferences results = prefs("distResults");
		results.edit().putInt("5:100", 2).putInt("7:100", 1).putInt("5:200", 4).putInt("junk", 3).commit();
		new AdstirTerminate(RuntimeEnvironment.getApplication());
		List<String> reports = api.received;
		assertEquals(2, reports.size());
		assertTrue(reports.stream().anyMatch(r -> r.contains("&date=100&")
				&& r.contains("{\"sdk_id\":\"5\",\"impression\":\"2\"}") && r.contains("{\"sdk_id\":\"7\",\"impression\":\"1\"}")));
		assertTrue(reports.stream().anyMatch(r -> r.contains("[{\"sdk_id\":\"5\",\"impression\":\"4\"}]}&date=200&")));
		assertTrue(results.getAll().isEmpty());

		api.stop();
		results.edit().putInt("5:300", 1).commit();
		new AdstirTerminate(RuntimeEnvironment.getApplication());
		assertEquals(Map.of("5:300", 1), results.getAll());
	}
}
