/*
 * Stand-in for the Adsta SDK's banner view: the ad service can't be had here. It shows the network
 * and the media and slot IDs it was given and, once shown, tells its listener whether an ad came:
 * one did when both IDs are set.
 */
package com.bribefen.adsta;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
	private final TextView label;
	private boolean hasIds;

	public AdView(Context context) {
		super(context);
		label = new TextView(context);
		label.setTextColor(Color.WHITE);
		label.setBackgroundColor(Color.rgb(20, 120, 60));
		addView(label);
	}

	public void init(Activity activity) {
	}

	public void setParam(String mediaId, String slotId, boolean test) {
		hasIds = !mediaId.isEmpty() && !slotId.isEmpty();
		label.setText("Adsta " + mediaId + " " + slotId);
	}

	public void setListener(AdListener listener) {
		post(() -> {
			if (hasIds) {
				listener.onReceived();
			} else {
				listener.onFailed();
			}
		});
	}
}
