/*
 * Counts one impression per network per day. The constructor at once adds one to the int stored in
 * distResults under "sdkId:dayStart", which NoticeOfResults later reports and removes.
 */
package com.bribefen.adstir.logic;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DistributionRecord extends Base {
	final private String TAG = "DistributionRecord";
	final private String sdk_id;
	private String unixTime;

	public DistributionRecord(Context context, String sdk_id) {
		this.sdk_id = sdk_id;
		this.context = context;

		recording();
	}

	public void recording() {
		SharedPreferences pref = context.getSharedPreferences("distResults", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		Date dt = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		String today = format.format(dt);

		try {
			// Reparsing the formatted day yields midnight in the default time zone, so every call
			// on one day builds the same key, in seconds.
			Date fDate = format.parse(today);
			unixTime = Long.toString(fDate.getTime() / 1000L);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}

		String key = String.format("%s:%s", sdk_id, unixTime);
		int currentImpression = pref.getInt(key, 0);
		currentImpression++;
		editor.putInt(key, currentImpression);
		editor.commit();
	}
}
