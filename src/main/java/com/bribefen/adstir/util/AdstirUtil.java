/*
 * Static settings shared by the ad library and its tests. The two non-final ones are plain mutable
 * statics: tests overwrite them before the app starts, and they must restore the period
 * themselves.
 */
package com.bribefen.adstir.util;

public class AdstirUtil {
	/**
	 * Base address of the ad API; initial/, weight/ and report/ are appended to it. It points at the
	 * API stand-in's default port on this machine.
	 */
	public static String ADSTIR_API_DOMAIN = "http://localhost:8089/";

	/**
	 * Joins the stored settings of a network (InitialSdkSetting) and splits them again with
	 * String.split, so it is a plain character that means nothing in a regex and never stands in an ID
	 * or a URL.
	 */
	public static final String DELIMITER = "\t";

	/**
	 * Period of AdstirView's weight refresh, in seconds.
	 */
	public static long UPDATE_WEIGHTS_SECOND = 600;
}
