/*
 * Reads the app ID and version from the manifest meta-data, then sets the "sdkSettings" flag in
 * the "settingSdkData" preferences back to false. As a result, the next AdstirView setup run
 * repeats its one-time SDK setup. Finally it builds a NoticeOfResults from the ID and version and
 * calls notified. The constructor does all of this at once.
 */
package com.bribefen.adstir;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.bribefen.adstir.logic.NoticeOfResults;

/**
 * Classes that handle the termination process.
 *
 */
public class AdstirTerminate {

    private Context context;
    private String TAG = "Terminate";
    private String ADSTIR_APP_ID;
    private String ADSTIR_APP_VERSION;

    public AdstirTerminate(Context context){
    	this.context = context;
        this.init();
    }
	
    /**
     * Termination process.
     */
	public void init(){
        try {
            ApplicationInfo info = context.getPackageManager()
            		.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // If the manifest lookup fails or the application has no meta-data bundle, the
            // exception is caught and logged, and both fields stay null. NoticeOfResults is then
            // built with nulls.
            ADSTIR_APP_ID = info.metaData.getString("ADSTIR_APP_ID");
            ADSTIR_APP_VERSION = info.metaData.getString("ADSTIR_APP_VERSION");
 
        }catch (Exception e) {
            Log.e(TAG,e.getMessage());
        }
        
        SharedPreferences pref = context.getSharedPreferences("settingSdkData", Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putBoolean("sdkSettings",false);
        // commit writes synchronously, so the flag is already false when the notice is sent.
        editor.commit();
        
        NoticeOfResults noticeOfResult = new NoticeOfResults(context,ADSTIR_APP_ID,ADSTIR_APP_VERSION);
        noticeOfResult.notified();
        
        Log.d(TAG, "notifiedSelectAdResults.");
	}

}
