/*
 * Fetches each network's account settings for the app and stores them as one string per network id
 * in initialSdkSettings, where adapters such as AdstaAdapter read them. The constructor runs the
 * request at once and blocks the calling thread until it finishes or fails. Only the first line of
 * the response is parsed, as JSON holding a data array of per-network objects.
 */
package com.bribefen.adstir.logic;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.bribefen.adstir.util.AdstirUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InitialSdkSetting extends Base {
	private final String TAG = "InitialSdkSetting";
	private final int HTTP_OK = 200;
	final private String app_id;

	public InitialSdkSetting(Context context, String app_id) {
		this.app_id = app_id;
		this.context = context;

		execute();
	}

	public void execute() {
		String reqUrl = String.format("%sinitial/?app_id=%s",
				AdstirUtil.ADSTIR_API_DOMAIN, this.app_id);

		DefaultHttpClient client = new DefaultHttpClient();
		HttpGet request = new HttpGet(reqUrl);
		final String delimiter = AdstirUtil.DELIMITER;

		try {
			HttpResponse response = client.execute(request);
			int responseCode = response.getStatusLine().getStatusCode();
			// Any other status leaves the stored settings as they were.
			if (responseCode == HTTP_OK) {
				SharedPreferences pref = context.getSharedPreferences("initialSdkSettings", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();

				HttpEntity entity = response.getEntity();
				InputStreamReader reader = new InputStreamReader(entity.getContent());
				BufferedReader bufReader = new BufferedReader(reader);
				String s = bufReader.readLine();

				JSONObject json = new JSONObject("" + s);
				JSONArray data = json.getJSONArray("data");
				int dataCount = data.length();

				for (int i = 0; i < dataCount; i++) {
					JSONObject dataPerSdk = data.getJSONObject(i);
					String sdkId = dataPerSdk.getString("sdk_id");
					String putValue = "";
					// Ids 3 and 4 join their fields with DELIMITER, and their adapters split them
					// apart again. Any other id stores an empty string.
					switch (Integer.valueOf(sdkId)) {
					case 2:
						putValue = dataPerSdk.getString("adUnitID");
						break;
					case 3:
						putValue = String.format("%s%s%s",
								dataPerSdk.getString("ADSTA_MEDIA_ID"),
								delimiter,
								dataPerSdk.getString("ADSTA_SLOT_ID"));
						break;
					case 4:
						String SiteId = dataPerSdk.getString("SiteID");
						String ZoneId = dataPerSdk.getString("ZoneID");
						String AdUrl = dataPerSdk.getString("AdUrl");
						putValue = String.format("%s%s%s%s%s", SiteId,
								delimiter, ZoneId, delimiter, AdUrl);
						break;
					case 5:
						putValue = dataPerSdk.getString("publisherID");
						break;
					}
					if (sdkId == null) {
						Log.e(TAG, "sdk_id is blank.");
					} else {
						editor.putString(sdkId, putValue);
						// Because each entry is committed on its own, entries before a failing one
						// stay saved when a later entry throws.
						editor.commit();
					}
				}
			}
		} catch (JSONException e) {
			Log.e(TAG + "JSONException. ", e.getLocalizedMessage());
		} catch (Exception e) {
			Log.e(TAG, "Failed HttpRequest. " + e.getMessage());
		} finally {
			// Runs on every path, so the client's connections close even after a failed request.
			client.getConnectionManager().shutdown();
		}
	}
}
