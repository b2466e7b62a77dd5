/*
 * Downloads each network's weight, status and priority for the app and keeps them in the
 * distWeiths, distStatus and distPriority tables that ChooseSdk reads. setParams must supply the
 * app id before request runs. stockOver turns one network's status off, so ChooseSdk stops
 * choosing it until the next request sets it true again.
 */
package com.bribefen.adstir.logic;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.bribefen.adstir.util.AdstirUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class Weights extends Base {
	private final String TAG = "Weights";
	private final int HTTP_OK = 200;
	private String appId;

	public Weights(Context context) {
		this.context = context;
	}

	public void request() {
		SharedPreferences pref = context.getSharedPreferences("distWeiths", Context.MODE_PRIVATE);
		SharedPreferences statusPref = context.getSharedPreferences("distStatus", Context.MODE_PRIVATE);
		SharedPreferences priorityPref = context.getSharedPreferences("distPriority", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		SharedPreferences.Editor statusEditor = statusPref.edit();
		SharedPreferences.Editor priorityEditor = priorityPref.edit();

		// The clears are only pending and take effect with the first commit in the loop below. A
		// non-200 response or an empty data list therefore leaves the old tables in place.
		editor.clear();
		statusEditor.clear();
		priorityEditor.clear();

		Locale locale = Locale.getDefault();

		// The locale is formatted by toString, e.g. ja_JP, and a null appId is written as the text
		// null.
		final String reqUrl = String.format("%sweight/?app_id=%s&ver=%s&locale=%s",
				AdstirUtil.ADSTIR_API_DOMAIN, appId, "1.0.3", locale);
		HttpGet request = new HttpGet(reqUrl);
		DefaultHttpClient client = new DefaultHttpClient();

		try {
			HttpResponse response = client.execute(request);
			int responseCode = response.getStatusLine().getStatusCode();

			if (responseCode == HTTP_OK) {
				InputStream inputStream = response.getEntity().getContent();
				InputStreamReader reader = new InputStreamReader(inputStream);
				BufferedReader bufReader = new BufferedReader(reader);

				JSONObject json = new JSONObject("" + bufReader.readLine());
				JSONArray data = json.getJSONArray("data");
				int dataCount = data.length();

				for (int i = 0; i < dataCount; i++) {
					JSONObject info = data.getJSONObject(i);
					String weight = info.getString("weight");
					String sdk_id = info.getString("sdk_id");
					String priority = info.getString("priority");
					// The weight is stored as a string. ChooseSdk turns it back with
					// Integer.valueOf, so it must be a whole number.
					editor.putString(sdk_id, weight);
					// Every listed network starts active.
					statusEditor.putBoolean(sdk_id, true);
					priorityEditor.putString(sdk_id, priority);
					editor.commit();
					statusEditor.commit();
					priorityEditor.commit();
				}
			}
		} catch (Exception e) {
			// A failure partway keeps the entries already committed, together with the clears.
			Log.e(TAG, e.getMessage());
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	public void setParams(String appId) {
		this.appId = appId;
	}

	public void stockOver(String sdkId) {
		Log.d(TAG, "StockOver.");
		SharedPreferences pref = context.getSharedPreferences("distStatus", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// Sets false rather than removing the key, because ChooseSdk reads a missing status as
		// active.
		editor.putBoolean(sdkId, false);
		editor.commit();
	}
}
