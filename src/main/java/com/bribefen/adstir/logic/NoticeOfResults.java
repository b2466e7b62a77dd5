/*
 * Reports the daily impression counts that DistributionRecord stores in distResults. notified
 * groups the "sdkId:date" keys by date and sends one form-encoded POST per date, with a JSON data
 * list of sdk ids and counts. It deletes exactly the keys sent in a request that answered 200.
 * Dates that fail stay stored and go out again on the next call.
 */
package com.bribefen.adstir.logic;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.bribefen.adstir.util.AdstirUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeOfResults extends Base {
	private final String TAG = "NoticeOfResults";
	private final int HTTP_OK = 200;
	private final String app_id;
	private final String ver;

	public NoticeOfResults(Context context, String app_id, String ver) {
		this.app_id = app_id;
		this.ver = ver;
		this.context = context;
	}

	public void notified() {
		SharedPreferences pref = context.getSharedPreferences("distResults",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		Map<String, ?> keys = pref.getAll();
		Map<String, Map<String, String>> map4Date = new HashMap<String, Map<String, String>>();

		for (String key : keys.keySet()) {
			// A key without a colon can't be grouped by date, so it is deleted unreported. A key
			// with more parts uses only its first two.
			String[] keyArray = key.split(":");
			int keyArrayCount = keyArray.length;
			if (keyArrayCount < 2) {
				editor.remove(key);
				editor.commit();
				continue;
			}
			String sdk_id = keyArray[0];
			String resultDate = keyArray[1];
			String impressionStr = Integer.toString(pref.getInt(key, 0));

			// Builds a map of date to (sdk id to count as text). For example, keys "2:T" and "3:T"
			// both land in one request for date T.
			if (map4Date.containsKey(resultDate)) {
				Map<String, String> alreadyHash = map4Date.get(resultDate);
				alreadyHash.put(sdk_id, impressionStr);
				map4Date.put(resultDate, alreadyHash);
			} else {
				Map<String, String> newHash = new HashMap<String, String>();
				newHash.put(sdk_id, impressionStr);
				map4Date.put(resultDate, newHash);
			}
		}

		final DefaultHttpClient client = new DefaultHttpClient();
		final String reqUrl = String.format("%sreport/", AdstirUtil.ADSTIR_API_DOMAIN);

		for (String notifyDate : map4Date.keySet()) {
			JSONObject bodyMap = new JSONObject();
			Map<String, String> resultMap = map4Date.get(notifyDate);
			JSONArray dataArray = new JSONArray();
			// Records the exact keys this request covers, so that only they are removed after a
			// success.
			ArrayList<String> sdkList = new ArrayList<String>();
			for (String notifySdkId : resultMap.keySet()) {
				String imp = resultMap.get(notifySdkId);

				try {
					JSONObject jBody = new JSONObject();
					jBody.put("sdk_id", notifySdkId);
					jBody.put("impression", imp);
					dataArray.put(jBody);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				sdkList.add(String.format("%s:%s", notifySdkId, notifyDate));
			}
			try {
				bodyMap.put("data", dataArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			HttpPost request = new HttpPost(reqUrl);
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			params.add(new BasicNameValuePair("Content-Type", "application/json; charset=UTF-8"));
			// The data field holds text such as {"data":[{"sdk_id":"3","impression":"5"}]}, with
			// the count sent as a string.
			params.add(new BasicNameValuePair("data", bodyMap.toString()));
			params.add(new BasicNameValuePair("date", notifyDate));
			params.add(new BasicNameValuePair("ver", ver));
			params.add(new BasicNameValuePair("app_id", app_id));

			try {
				request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				HttpResponse response = client.execute(request);

				int responseCode = response.getStatusLine().getStatusCode();
				// Frees the client's one connection for the next day's report.
				EntityUtils.consume(response.getEntity());

				if (responseCode == HTTP_OK) {
					int sdkCount = sdkList.size();
					for (int i = 0; i < sdkCount; i++) {
						String removeKey = sdkList.get(i);
						editor.remove(removeKey);
						editor.commit();
						Log.i(TAG, String.format("remove preference data, key: %s", removeKey));
					}
				}
			} catch (Exception e) {
				// A failure for one date is logged, and the loop goes on to the next date while
				// that date's counts stay stored.
				Log.e(TAG, e.getMessage());
			}
		}
		// Shut down once after all dates, because the same client serves every request.
		client.getConnectionManager().shutdown();
	}
}
