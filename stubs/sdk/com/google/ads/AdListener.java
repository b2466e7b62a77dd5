/*
 * Stand-in for the AdMob SDK's listener: the ad service can't be had here.
 */
package com.google.ads;

public interface AdListener {
	/**
	 * Takes no arguments in this stub, unlike AdMob, where onReceiveAd is handed the Ad.
	 */
	void onReceiveAd();

	void onFailedToReceiveAd();
}
