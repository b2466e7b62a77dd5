/*
 * Stand-in for the AdMaker SDK's banner view: the ad service can't be had here. It shows the network
 * and the site ID, zone ID and URL it was given and, once started and shown, tells its listener
 * whether an ad came: one did when all three are set.
 */
package jp.co.nobot.libAdMaker;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.TextView;

public class libAdMaker extends FrameLayout {
	public String siteId;
	public String zoneId;
	private String url;
	private AdMakerListener listener;

	public libAdMaker(Context context) {
		super(context);
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setAdMakerListener(AdMakerListener listener) {
		this.listener = listener;
	}

	public void start() {
		TextView label = new TextView(getContext());
		label.setText("AdMaker " + siteId + " " + zoneId + " " + url);
		label.setTextColor(Color.WHITE);
		label.setBackgroundColor(Color.rgb(120, 40, 160));
		addView(label);
		post(() -> {
			if (siteId.isEmpty() || zoneId.isEmpty() || url.isEmpty()) {
				listener.onFailedToReceiveAdMaker();
			} else {
				listener.onReceiveAdMaker();
			}
		});
	}
}
