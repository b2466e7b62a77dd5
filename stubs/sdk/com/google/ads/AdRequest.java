/*
 * Stand-in for the AdMob SDK's ad request: the ad service can't be had here.
 */
package com.google.ads;

/**
 * Empty in this stub, unlike AdMob's request, which carries settings such as test devices.
 */
public class AdRequest {
}
