/*
 * Builds an AdLantis banner through reflection, so the library is needed only at run time. The
 * publisher ID comes from the "initialSdkSettings" preferences. The adapter constructs the view
 * with a Context, calls setPublisherID and sets a wrap-content by 50 layout. It then posts the
 * view to AdstirView. Any reflection failure is rethrown to adHandler.
 */
package com.bribefen.adstir.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bribefen.adstir.AdstirView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class AdLantisAdapter extends AdapterBase {
	/**
	 * Resolved with Class.forName at run time. If the class is absent, a ClassNotFoundException is
	 * raised and rethrown below.
	 */
	private String ClassName = "jp.Adlantis.Android.AdlantisView";
	private String TAG = "AdlantisAdapter. ";

	public AdLantisAdapter(AdstirView adstirView,Context context) {
		super(adstirView,context);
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
				// If the library is absent or the view fails, getInstance throws and adHandler
				// chooses another network.
				ViewGroup view = (ViewGroup) getInstance(context);
    			adstirView.handler.post(new AdstirView.ViewAdRunnable(adstirView, view));				
			}
		}
	}
	
	private View getInstance(Context context) {
		Object adlantis = null;
		
        // Load Publisher ID.
        SharedPreferences pref = 
        		context.getSharedPreferences("initialSdkSettings", Context.MODE_PRIVATE);
        // When the key is missing, the publisher ID is empty, and the view is still built and
        // given that empty ID.
        String publisherId = pref.getString("5", "");
                
        try{

            Class<?> adLantisClass = Class.forName(ClassName);  
			// Class.forName throws rather than returning null, so this test always passes once the
			// class has loaded.
			if (adLantisClass != null) {

				Class[] argClasses = new Class[] {Context.class};
				Constructor<?> constructor = adLantisClass.getConstructor(argClasses);

				Object[] argObj = new Object[] {context};
				// Reflection needs a public constructor that takes exactly one Context. Otherwise
				// a NoSuchMethodException reaches the catch.
				adlantis = constructor.newInstance(argObj);

	            Class<?> adLantisType = adlantis.getClass();
	            Method setPublisherMethod = adLantisType.getMethod("setPublisherID", String.class);
				Object[] args = new Object[] {publisherId};
				setPublisherMethod.invoke(adlantis,args);
				
                // Fixed ad height of 50.
				((View) adlantis).setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 50));

			}
			
        } catch (Exception e){
			// adHandler logs it, marks AdLantis out of stock and chooses another network.
			throw new IllegalStateException("AdLantis view failed.", e);
        }
        return (View) adlantis;
	}
}
