/*
 * Stand-in for the AdLantis SDK's banner view: the ad service can't be had here. It shows the network
 * and the publisher ID it was given.
 */
package jp.Adlantis.Android;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdlantisView extends FrameLayout {
	private final TextView label;

	public AdlantisView(Context context) {
		super(context);
		label = new TextView(context);
		label.setTextColor(Color.WHITE);
		label.setBackgroundColor(Color.rgb(170, 40, 40));
		addView(label);
	}

	public void setPublisherID(String publisherId) {
		label.setText("AdLantis " + publisherId);
	}
}
