/*
 * Stand-in for the own ad server SDK's listener: the ad service can't be had here.
 */
package com.bribefen.adserver;

public interface AdServerListener {
	void onReceived();

	void onFailed();
}
