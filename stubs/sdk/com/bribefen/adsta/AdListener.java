/*
 * Stand-in for the Adsta SDK's listener: the ad service can't be had here.
 */
package com.bribefen.adsta;

public interface AdListener {
	void onReceived();

	void onFailed();
}
