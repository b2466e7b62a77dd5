/*
 * Builds an AdMaker banner through reflection. The "4" entry of the "initialSdkSettings"
 * preferences is split into a site ID, a zone ID and a URL. These go into the ad object's public
 * fields and setUrl. A dynamic proxy that implements AdMakerListener is attached, start is called,
 * and the object is posted to AdstirView. When AdMaker reports that it could not receive an ad,
 * the proxy marks network "4" out of stock and has AdstirView choose again.
 */
package com.bribefen.adstir.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.ViewGroup;

import com.bribefen.adstir.AdstirView;
import com.bribefen.adstir.logic.Weights;
import com.bribefen.adstir.util.AdstirUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class AdMakerAdapter extends AdapterBase {
	private String TAG = "AdMakerAdapter";
    private static final String ClassName = "jp.co.nobot.libAdMaker.libAdMaker";
    private static final String ListenerClassName = "jp.co.nobot.libAdMaker.AdMakerListener";
    /**
     * Taken at construction time and used by ProxyListener for the application context. The
     * constructor needs a non-null AdstirView.
     */
    private Activity activity;
    private Method start;
    
    public AdMakerAdapter(AdstirView adstirView,Context context) {
		super(adstirView,context);
		
		this.activity = adstirView.activityReference.get();
	}

	@Override
	public void handle(Context context) {
    	AdstirView adstirView = adstirViewReference.get();

		if (adstirView == null) { 
			Log.e(TAG, "adstirView is blank.");
		}
		else {
			Activity activity = adstirView.activityReference.get();
			if (activity == null) { 
				Log.e(TAG, "activity is blank.");
			}
			else {
				// An object that is not a ViewGroup throws ClassCastException here. That is an
				// Exception, so adHandler handles it like any other adapter failure.
				ViewGroup view = (ViewGroup)setUpAdMakerRequest(context);
    			adstirView.handler.post(new AdstirView.ViewAdRunnable(adstirView, view));				
			}
		}
	}
	
    /**
     * A non-static inner class, so it can reach activity and adstirViewReference. Every callback,
     * handled or not, returns null.
     */
    public class ProxyListener implements InvocationHandler {
    		
		@Override
		public Object invoke(Object proxy, Method method, Object[] args)
				throws Throwable {
			Object result = null;
			
	        // succeeded to receive Ads.
			if(method.getName().compareTo("onReceiveAdMaker") ==0) {

			}	

			// failed to receive Ads.
			else if(method.getName().compareTo("onFailedToReceiveAdMaker") ==0) {
				Log.w(TAG, "onFailedAdMaker");
				
				// AdMaker is_stock_over. go to next SDK.
				Weights w1 = new Weights(activity.getApplicationContext());
				// The same ID that keys AdMaker's settings in the preferences.
				w1.stockOver("4");
				
				AdstirView adstirView = adstirViewReference.get();
				// This is skipped once the view has been collected. The network is still marked
				// out of stock.
				if (adstirView != null) adstirView.stockOver();				
			}
			return result;
		}
    }
	
	private Object setUpAdMakerRequest(Context context) {
		Log.d(TAG, "create AdMakerRequest.");

		SharedPreferences pref = 
				context.getSharedPreferences("initialSdkSettings", Context.MODE_PRIVATE);

		Log.d(TAG, "call Preference Object.");
		
		// Get AdMakerDatas
		String adMakerInfo = pref.getString("4","");
		// The stored value holds siteId, zoneId and URL in that order, joined by
		// AdstirUtil.DELIMITER. A missing part is empty, for which AdMaker has no ad, so another
		// network is chosen.
		String[] adMakerInfo_a= adMakerInfo.split(AdstirUtil.DELIMITER, -1);

		if (adMakerInfo_a == null) {
        	Log.e(TAG, "adMakerInfo is NULL.");
		}
		
        String siteId = adMakerInfo_a[0];
        String zoneId = adMakerInfo_a.length > 1 ? adMakerInfo_a[1] : "";
        String adUrl = adMakerInfo_a.length > 2 ? adMakerInfo_a[2] : "";

		Object adMaker = null;
		
		try {
			// adMaker
			Class<?> adMakerClass = Class.forName(ClassName);  
			if (adMakerClass != null) { 

				Class[] argClasses = new Class[] {Context.class};
				Log.e(TAG, "getConstructor.");
				Constructor<?> constructor = adMakerClass.getConstructor(argClasses);

				Object[] argObj = new Object[] {context};
				Log.e(TAG, "new Instance.");
				adMaker = constructor.newInstance(argObj);

				// get Field
				Class<?> adMakerType = adMaker.getClass();
				// getField finds only public fields, so these two must be public on the AdMaker
				// class.
				Field siteId_f= adMakerType.getField("siteId");
				Field zoneId_f = adMakerType.getField("zoneId");
				
				// Set SiteId and ZoneId.
				siteId_f.set(adMaker, siteId);
				zoneId_f.set(adMaker, zoneId);

				// Set ad URL.
				Method adUrlMethod = adMakerType.getMethod("setUrl", String.class);
				Object[] args = new Object[] {adUrl};
				adUrlMethod.invoke(adMaker, args);

				// Set Listener.
				Log.e(TAG, "adMakerListener.");

				Class<?> adMakerListenerClass = Class.forName(ListenerClassName);
				Log.e(TAG, "setListener.");

				Method adListenerMethod = adMakerType.getMethod("setAdMakerListener", adMakerListenerClass);

				Object[] argsl = new Object[1];
				Log.e(TAG, "proxy.");
				// The proxy is created with the listener interface's own class loader and
				// implements that interface, so the library can call back into ProxyListener
				// without a compile-time dependency.
				argsl[0] = Proxy.newProxyInstance(
						adMakerListenerClass.getClassLoader(), new Class[] {
								adMakerListenerClass
						}, new AdMakerAdapter.ProxyListener());				
				adListenerMethod.invoke(adMaker, argsl);
				
				// Start AdMaker.

				Log.e(TAG, "start.");
				// Called after the listener is attached, so a failure reported from start already
				// reaches ProxyListener.
				start = adMakerType.getMethod("start");
				start.invoke(adMaker);
			}	
		}catch (Exception e) {
			// adHandler logs it, marks AdMaker out of stock and chooses another network.
			throw new IllegalStateException("AdMaker view failed.", e);
		}		
		
		return adMaker;
	}	
}
