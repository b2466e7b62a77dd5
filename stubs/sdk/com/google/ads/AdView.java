/*
 * Stand-in for the AdMob SDK's banner view: the ad service can't be had here. It shows the network
 * and the ad unit ID it was given and, once shown, tells its listener whether an ad came: one did
 * when the ID is set.
 */
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
	private final String adUnitId;

	public AdView(Activity activity, AdSize size, String adUnitId) {
		super(activity);
		this.adUnitId = adUnitId;
		TextView label = new TextView(activity);
		label.setText("AdMob " + adUnitId);
		label.setTextColor(Color.WHITE);
		label.setBackgroundColor(Color.rgb(30, 80, 200));
		addView(label);
	}

	public void loadAd(AdRequest request) {
	}

	/**
	 * Reports once the listener is set, even without loadAd, while AdMob reports only after
	 * loadAd.
	 */
	public void setAdListener(AdListener listener) {
		post(() -> {
			if (adUnitId.isEmpty()) {
				listener.onFailedToReceiveAd();
			} else {
				listener.onReceiveAd();
			}
		});
	}
}
