/*
 * Stand-in for the own ad server's banner view: the ad service can't be had here. It shows the
 * network and the app ID it was given and, once shown, tells its listener whether an ad came: one
 * did when the app ID is set.
 */
package com.bribefen.adserver;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdServerView extends FrameLayout {
	private final TextView label;
	private boolean hasId;

	public AdServerView(Context context) {
		super(context);
		label = new TextView(context);
		label.setTextColor(Color.WHITE);
		label.setBackgroundColor(Color.rgb(60, 60, 60));
		addView(label);
	}

	public void setParam(String appId, boolean test) {
		hasId = appId != null && !appId.isEmpty();
		label.setText("AdServer " + appId);
	}

	public void setListener(AdServerListener listener) {
		post(() -> {
			if (hasId) {
				listener.onReceived();
			} else {
				listener.onFailed();
			}
		});
	}
}
