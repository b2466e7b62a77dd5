/*
 * Adapter for network id 3: builds the network's AdView from the media and slot ids stored under
 * key "3" in initialSdkSettings and hands it to the AdstirView through the view's handler. It
 * listens for the view's results. On a failure it marks id 3 as stock-over in distStatus, so
 * ChooseSdk skips it, and then tells the view.
 */
package com.bribefen.adstir.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.bribefen.adsta.AdListener;
import com.bribefen.adsta.AdView;
import com.bribefen.adstir.AdstirView;
import com.bribefen.adstir.logic.Weights;
import com.bribefen.adstir.util.AdstirUtil;

public class AdstaAdapter extends AdapterBase implements AdListener {
	final private String TAG = "AdstaAdapter";

	private Activity activity = null;

	public AdstaAdapter(AdstirView adstirView, Context context) {
		super(adstirView, context);
		this.activity = adstirView.activityReference.get();
	}

	/**
	 * Initialize the network view setting. 
	 */
	@Override
	public void handle(Context context) {
		final AdstirView adstirView = adstirViewReference.get();
		if (adstirView == null) {
			Log.e(TAG, "adstirView is blank.");
		} else {
			// Nothing is built when the activity is gone, since the AdView's init needs it.
			final Activity activity = adstirView.activityReference.get();
			if (activity != null) {
				Log.e(TAG, "new Instance AdstaAdView");
				AdView adView = AdstaAdView(adstirView, context);
				Log.e(TAG, activity.getClass().getName().toString());
				adView.init(activity);
				Log.e(TAG, "MicroAd init.");
				adView.setListener(this);
				// Runs ViewAdRunnable on the view's handler rather than on the calling thread.
				adstirView.handler.post(
						new AdstirView.ViewAdRunnable(adstirView, adView));
			}
		}
	}

    protected AdView AdstaAdView(AdstirView adstirView, Context context) {
		SharedPreferences pref = context.getSharedPreferences("initialSdkSettings", Context.MODE_PRIVATE);
		// A missing setting gives empty IDs, for which the network has no ad, so another is chosen.
		String[] adstaInfo = pref.getString("3", "").split(AdstirUtil.DELIMITER, -1);
		// The -1 limit keeps trailing empty fields, so a value ending in the delimiter still
		// yields an empty slot id. A value without the delimiter gives only a media id, and the
		// slot becomes empty.
		String mediaId = adstaInfo[0];
		String slotId = adstaInfo.length > 1 ? adstaInfo[1] : "";
		AdView adView = new AdView(context);
    	adView.setParam(mediaId, slotId, false);
    	return adView;
    }

	@Override
	public void onReceived() {
		Log.i(TAG, "success to AdstaAd received.");
	}

	@Override
	public void onFailed() {
		Log.w(TAG, "failed to AdstaAd received.");
		// Uses the activity captured in the constructor, not the view's current one.
		Weights w = new Weights(this.activity.getApplicationContext());
		w.stockOver("3");
		AdstirView adstirView = adstirViewReference.get();
		if (adstirView != null) adstirView.stockOver();
	}
}
