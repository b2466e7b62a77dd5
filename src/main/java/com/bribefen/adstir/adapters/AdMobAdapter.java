/*
 * Builds a Google AdMob AdView through reflection. handle stores the ad unit ID from the
 * "initialSdkSettings" key "2", and getInstance constructs the view with the activity,
 * AdSize.BANNER and that ID. getInstance then calls loadAd with a new AdRequest and attaches a
 * proxy AdListener. The view is posted to AdstirView, and when the listener reports a failed ad,
 * network "2" is marked out of stock and a new choice starts. When the view or activity has been
 * collected, handle does nothing.
 */
package com.bribefen.adstir.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bribefen.adstir.AdstirView;
import com.bribefen.adstir.logic.Weights;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class AdMobAdapter extends AdapterBase {
	private String TAG = "AdMobAdapter.";
    private static final String ClassName = "com.google.ads.AdView";
    private static final String ListenerClassName = "com.google.ads.AdListener";
   
    private static final String AdSizeClassName = "com.google.ads.AdSize";
    private static final String AdRequestClassName = "com.google.ads.AdRequest";
	/**
	 * Static, so every instance shares it. handle sets it just before getInstance reads it.
	 */
	private static String adUnitID;
    
    private Activity activity;

    public AdMobAdapter(AdstirView adstirView,Context context) {
		super(adstirView,context);
		this.activity = adstirView.activityReference.get();
	}

	@Override
	public void handle(Context context) {
    	AdstirView adstirView = adstirViewReference.get();

		if (adstirView != null){ 
			Activity activity = adstirView.activityReference.get();
			if (activity != null) { 
				// Load AdUnitID.
				SharedPreferences pref 
					= activity.getApplicationContext().getSharedPreferences("initialSdkSettings", Context.MODE_PRIVATE);
				setAdUnitID(pref.getString("2", ""));
	
				View view = getInstance(activity);
    			adstirView.handler.post(new AdstirView.ViewAdRunnable(adstirView, (ViewGroup) view));
			}
		}
	}

	private View getInstance(Activity activity) {
		Object adMob = null;
		try {
			Class<?> adMobClass = Class.forName(ClassName); 
			Class<?> adSizeClass = Class.forName(AdSizeClassName);
			Class<?> adRequestClass = Class.forName(AdRequestClassName);

			if (adMobClass != null){
				// Choose Banner Size.
				Field bannerField = adSizeClass.getField("BANNER");
				// BANNER is a static field, so the receiver passed is null.
				Object size = bannerField.get(null);
				
				Class[] argClasses = new Class[] 
						{Activity.class, adSizeClass, String.class};
				Constructor<?> constructor = adMobClass.getConstructor(argClasses);
				Object[] argObj = new Object[] 
						{activity, size,  getAdUnitID() + ""};
				adMob = constructor.newInstance(argObj);
								
				Class<?> adMobType = adMob.getClass();
                // Class.newInstance needs an accessible constructor with no arguments.
                Object adRequest = adRequestClass.newInstance();
				
	            Method loadAdMethod = adMobType.getMethod("loadAd", adRequestClass);
	            Object[] argl = new Object[] {adRequest};
	            loadAdMethod.invoke(adMob, argl);
				
				Class<?> adMobListenerClass = Class.forName(ListenerClassName);
				Method adListenerMethod = adMobType.getMethod("setAdListener", adMobListenerClass);
				Object[] argsl = new Object[] {Proxy.newProxyInstance(
						adMobListenerClass.getClassLoader(), new Class[] {adMobListenerClass}, new AdMobAdapter.ProxyListener())};
				adListenerMethod.invoke(adMob, argsl);

			}	

		} catch(Exception e){
			// adHandler logs it, marks AdMob out of stock and chooses another network.
			throw new IllegalStateException("AdMob view failed.", e);
		}
		return (View) adMob;
	}	
	
	public static String getAdUnitID() {
		return adUnitID;
	}

	public static void setAdUnitID(String adUnitID) {
		AdMobAdapter.adUnitID = adUnitID;	
	}
	
	
	/**
	 * A non-static inner class, so it can use activity and adstirViewReference. It returns null
	 * for each callback.
	 */
	public class ProxyListener implements InvocationHandler {
    /**
     * Reflection.
     */
		@Override
		public Object invoke(Object proxy, Method method, Object[] args)
		throws Throwable {
				
			Object result = null;
			// Prints the name of every callback to standard output, including the ones that are
			// otherwise ignored.
			System.out.println("method:" + method.getName());			
			if(method.getName().compareTo("onReceiveAd") ==0) {
				
			} 
			else if(method.getName().compareTo("onFailedToReceiveAd") ==0) {
				Log.w(TAG, "Admob ads is StockOver.");
				
				// AdMob is_stock_over. go to next SDK.
				Weights w1 = new Weights(activity.getApplicationContext());
				// The same ID that keys AdMob's ad unit in the preferences.
				w1.stockOver("2");
				AdstirView adstirView = adstirViewReference.get();
				// AdstirView.stockOver starts a new choice of network. It is skipped if the view
				// has been collected.
				if (adstirView != null) adstirView.stockOver();				
			
			}
			else if(method.getName().compareTo("onPresentScreen") ==0) {
			
			}
			else if(method.getName().compareTo("onDismissScreen") ==0) {
			}
			else if(method.getName().compareTo("onLeaveApplication") ==0) {
			}
			return result;
		}
    }
}
