/*
 * A RelativeLayout that holds one ad network's banner at a time. The constructor reads
 * ADSTIR_APP_ID into the static APP_ID. When that value is non-empty, _init starts InitRunnable on
 * a new thread and schedules a periodic weights refresh. InitRunnable runs the one-time SDK setup,
 * which a preference flag guards, and then posts adHandler to the handler. adHandler picks a
 * network, and that network's adapter posts a ViewAdRunnable back, which swaps the banner in
 * through pushSubView. When the ad fails or its stock runs out, stockOver runs InitRunnable again
 * so that another network is chosen.
 */
package com.bribefen.adstir;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bribefen.adstir.adapters.AdapterBase;
import com.bribefen.adstir.logic.ChooseSdk;
import com.bribefen.adstir.logic.DistributionRecord;
import com.bribefen.adstir.logic.InitialSdkSetting;
import com.bribefen.adstir.logic.Weights;
import com.bribefen.adstir.util.AdstirUtil;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * AdstirView. 
 * 
 */
public class AdstirView extends RelativeLayout{

	public WeakReference<Activity> activityReference;
	public WeakReference<RelativeLayout> superViewReference = new WeakReference<RelativeLayout>(this);
	
	private final String TAG = "AdstirView";

	/**
	 * Static, so every AdstirView shares it. adHandler sets it, and countImp and the failure path
	 * read it.
	 */
	private static String ACTIVE_NETWORK_ID = null;
	/**
	 * Static and public. WeightRunnable and getAdstirAppId read it, so the last view built sets
	 * the ID for all views.
	 */
	public static String APP_ID = "";
	/**
	 * True from the start of an InitRunnable run until adHandler has run on the handler thread.
	 * While it is true, visibility changes start no new run.
	 */
	private boolean isScheduled;
	private boolean hasWindow;
	private final Context context;
	/**
	 * Bound to the looper of the thread that builds the view. Work posted to it, adHandler and
	 * ViewAdRunnable, runs there.
	 */
	public final Handler handler = new Handler();
	/**
	 * Single-thread pool, so weight refreshes never overlap one another.
	 */
	public final ScheduledExecutorService scheduler;
	
    public AdstirView(Activity activity) {
		super(activity);
        scheduler = Executors.newScheduledThreadPool(1);
		this.context = activity;
        try {
            ApplicationInfo info 
            		= activity.getPackageManager()
            		.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            // The default of "" covers a missing key. A null metaData bundle throws here, and the
            // exception is logged below.
            APP_ID = info.metaData.getString("ADSTIR_APP_ID", "");
        }catch (Exception e) {
            Log.e(TAG,e.getMessage());
        }

		// _init is skipped when APP_ID is the empty string, as it is without the meta-data key. It
		// keeps its previous value when the manifest lookup throws.
		if (!"".equals(APP_ID)){
			_init(activity);			
		} else {
	        Log.e(TAG, "you need setting ADSTIR_APP_ID for AndroidManifest.xml.");
		}
	}
    
    protected void _init(Activity activity) {
    	this.activityReference = new WeakReference<Activity>(activity);
        this.superViewReference = new WeakReference<RelativeLayout>(this);
        isScheduled = true;
        hasWindow = true;
		
        // The setup reads and writes preferences and runs the weights request, so it runs on its
        // own thread, not the caller's.
        Thread initialSettings = new Thread(InitRunnable);
        initialSettings.start();
        
        this.setHorizontalScrollBarEnabled(false);
        this.setVerticalScrollBarEnabled(false);

		// Periodically refresh the weights.
		scheduler.scheduleAtFixedRate(
				new WeightRunnable(this), 
				AdstirUtil.UPDATE_WEIGHTS_SECOND,
				AdstirUtil.UPDATE_WEIGHTS_SECOND,
				TimeUnit.SECONDS
				);
    }
    
    private Runnable InitRunnable = new Runnable() {
        @Override
        public void run() {
    		
            SharedPreferences pref = 
            		context.getSharedPreferences("settingSdkData", Context.MODE_PRIVATE);

            // The flag is set before the setup runs, so later runs skip it. It stays set until
            // AdstirTerminate clears it.
            if(!pref.getBoolean("sdkSettings",false)){

                Editor editor = pref.edit();
                editor.putBoolean("sdkSettings",true);
                editor.commit();
                new InitialSdkSetting(context,APP_ID);
                Weights w = new Weights(context);
                w.setParams(APP_ID);
                w.request();
			}

			handler.post(new Runnable(){
  		      	public void run() {	
					adHandler();
					// This is cleared only after adHandler has run, so a visibility change during
					// a run does not start a second one.
					isScheduled = false;
  		      	}
  		    });

        }
    };
    
	/**
	 * Only a change to VISIBLE acts. If no run is pending, hasWindow becomes true and InitRunnable
	 * starts. If a run is pending, hasWindow ends up false. Other visibility values change
	 * nothing.
	 */
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		if (visibility == View.VISIBLE) {
			this.setHasWindow(true);
			if (!isScheduled) {
				isScheduled = true;

				Thread init = new Thread(InitRunnable);
				init.start();	
			}
			else {
				this.setHasWindow(false);
			}
		}
	}
	
	public void start(){
		onWindowVisibilityChanged(View.VISIBLE);
	}
	
	public void stop(){
    	RelativeLayout superView = superViewReference.get();
		if (superView != null) {		
			superView.removeAllViews();	
		}
	}
	
	/**
	 * Starts a new choice of network right away, without checking or setting isScheduled. The
	 * adapters call this after marking their network out of stock.
	 */
	public void stockOver() {
		Thread init = new Thread(InitRunnable);
		init.start();	
	}
	
	/**
	 * Runs on the handler thread. The chosen ID is handed to AdapterBase before handle runs, so
	 * handle works on the network chosen just before.
	 */
	private void adHandler() {
        // To Choose SDK.
        ChooseSdk chooseSdk = new ChooseSdk(context);
        chooseSdk.execute();
        ACTIVE_NETWORK_ID = ChooseSdk.getChooseSDKId();

        // Set actual active SDK id.
        AdapterBase.setActiveSDK(ACTIVE_NETWORK_ID);
				
        try {
			AdapterBase.handle(this, context);
        }catch (Exception e) {
        	// The network's adapter failed: it is marked out of stock and another is chosen.
        	Log.e(TAG, "adapter of network " + ACTIVE_NETWORK_ID + " failed.", e);
        	// A failing adapter is treated like one that is out of stock: its network is marked
        	// that way and InitRunnable runs again. A Throwable that is not an Exception, such as
        	// an Error, is only logged, and no new choice is made.
        	new Weights(context).stockOver(ACTIVE_NETWORK_ID);
        	stockOver();
        }catch (Throwable e) {
        	Log.e("AdstirViewadHandler Throwable", e.getMessage());
        }
	}
	
	/**
	 * Static, and it holds the view only weakly, so the scheduler's repeated task does not keep
	 * the view alive.
	 */
	private static class WeightRunnable implements Runnable {
		private final WeakReference<AdstirView> adstirViewReference;
		
		public WeightRunnable(AdstirView adstirView) {
			adstirViewReference = new
				WeakReference<AdstirView>(adstirView);
		}
		
		@Override
		public void run() {
			AdstirView adstirView = adstirViewReference.get();
			Activity activity = adstirView.activityReference.get();
			Weights w = new Weights(activity.getApplicationContext());
			w.setParams(APP_ID);
			w.request();
		}
	}
	
	/**
	 * Adapters post this to the handler. If the view is null or the AdstirView has been collected,
	 * the banner is dropped.
	 */
	public static class ViewAdRunnable implements Runnable {
		private final WeakReference<AdstirView> adstirViewReference;
		private final ViewGroup nextView;
		
		public ViewAdRunnable(AdstirView adstirView, ViewGroup view) {
			adstirViewReference = new
				WeakReference<AdstirView>(adstirView);
			nextView = view;
		}
		
		@Override
		public void run() {
			AdstirView adstirView = adstirViewReference.get();
			if (nextView != null && adstirView != null) {
				adstirView.pushSubView(nextView);
			}
		}
	}
    
    /**
     * Removes the previous banner before adding the new one, so only one banner is shown. The new
     * banner is 75 pixels tall and wraps its content in width, and each push records one
     * impression.
     */
    public void pushSubView(ViewGroup subView){
		RelativeLayout superView = superViewReference.get();
		if (superView != null) {
			superView.removeAllViews();
			RelativeLayout.LayoutParams params 
				= new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, 75);
			superView.addView(subView,params);
		    this.countImp();
		}

	}

	
    /**
     * Records an impression for the active network.
     */
	private void countImp() {
		new DistributionRecord(context,ACTIVE_NETWORK_ID);
	}	
	
	public boolean isHasWindow() {
		return hasWindow;
	}

	public void setHasWindow(boolean hasWindow) {
		this.hasWindow = hasWindow;
	}
	
	public String getAdstirAppId() {
		if (APP_ID == null) {
	        Log.e(TAG,"Doesn't setting AdstirAppId.");
		}
		return APP_ID;
	}


}
