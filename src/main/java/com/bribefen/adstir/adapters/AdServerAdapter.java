/*
 * Shows banners from the in-house AdServerView, which is used directly, not through reflection.
 * handle builds the view with AdstirView's app ID and registers this adapter as its listener. It
 * then posts the view through ViewAdRunnable. onFailed marks network "7" out of stock and calls
 * AdstirView.stockOver so that another network is chosen. onReceived only logs.
 */
package com.bribefen.adstir.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.bribefen.adserver.AdServerListener;
import com.bribefen.adserver.AdServerView;
import com.bribefen.adstir.AdstirView;
import com.bribefen.adstir.logic.Weights;

/**
 * Our Ad Server.
 * 
 */
public class AdServerAdapter extends AdapterBase 
	implements AdServerListener{

	private String TAG = "AdServerAdapter ";
	private Activity activity;

	public AdServerAdapter(AdstirView adstirView, Context context) {
		super(adstirView, context);
		
		// Taken once at construction, and onFailed uses it later for the application context. The
		// constructor needs a non-null AdstirView.
		this.activity = adstirView.activityReference.get();
	}

	@Override
	public void handle(Context context) {
		Log.e(TAG, "AdServer");
		AdstirView adstirView = adstirViewReference.get();
		
		if (adstirView == null) {
			Log.e(TAG, "adstirView is blank.");
		} else {
			Activity activity = adstirView.activityReference.get();
			if (activity == null) { 
				Log.e(TAG, "activity is blank.");
			} 
			else {
				AdServerView adServerView = 
						AdServerAdView(adstirView, context);
				// The listener is set before the view is posted, so results reported once the view
				// is shown reach onReceived or onFailed.
				adServerView.setListener(this);

				adstirView.handler.post(
						new AdstirView.ViewAdRunnable(adstirView, adServerView));			
			}
			
		}	
	}
	
	private AdServerView AdServerAdView(AdstirView adstirView, Context context) {
    	String appId = adstirView.getAdstirAppId();
    	AdServerView adServerView = new AdServerView(context);
    	adServerView.setParam(appId, false);
    	return adServerView;
	}

	@Override
	public void onReceived() {
		Log.i(TAG, "on recieved AdServer ads.");
		
	}
	
	@Override
	public void onFailed() {
		Log.w(TAG, "failed on recieved AdServer ads.");
		Weights w1 = new Weights(activity.getApplicationContext());
		w1.stockOver("7");
		
		AdstirView adstirView = adstirViewReference.get();
		// Skipped if the view has been collected. The out-of-stock mark above still stands.
		if (adstirView != null) adstirView.stockOver();				
		
	}
	
}
