/*
 * Stand-in for the AdMob SDK's banner size: the ad service can't be had here.
 */
package com.google.ads;

public class AdSize {
	/**
	 * Holds no size in this stub, unlike AdMob's BANNER, which is 320 by 50.
	 */
	public static final AdSize BANNER = new AdSize();
}
