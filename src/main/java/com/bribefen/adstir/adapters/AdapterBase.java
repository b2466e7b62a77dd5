/*
 * Picks and runs an ad network adapter for an AdstirView. setActiveSDK stores a network id in
 * shared static state, and the static handle maps that id to a network SDK class and an adapter
 * class. It builds the adapter by reflection through its (AdstirView, Context) constructor and
 * calls the adapter's own handle(Context). Any failure along the way is logged and leaves no
 * adapter, so handle then only logs.
 */
package com.bribefen.adstir.adapters;

import android.content.Context;
import android.util.Log;

import com.bribefen.adstir.AdstirView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public abstract class AdapterBase {
	private static String TAG = "AdapterBase";
	/**
	 * Network id shared by all callers: setActiveSDK writes it and every static handle call reads
	 * it.
	 */
	private static String ACTIVE_SDK;
	protected static Context context;

	/**
	 * Weak so that an adapter does not keep the view alive; subclasses must check get() for null.
	 */
	protected final WeakReference<AdstirView> adstirViewReference;

	public AdapterBase(AdstirView adstirView, Context context) {
		adstirViewReference = new WeakReference<AdstirView>(adstirView);
	}

	/**
	 * Returns null for ids other than 2, 3, 4, 5 and 7. It also returns null when the network SDK
	 * class is not on the classpath, because Class.forName then throws ClassNotFoundException. A
	 * null or non-numeric id makes Integer.valueOf throw, which the last catch logs, and the
	 * result is again null.
	 */
	private static AdapterBase getAdapter(AdstirView adstirView, String sdkId) {
		AdapterBase adapter = null;
		try {
			switch (Integer.valueOf(sdkId)) {
			case 2: // Google AdMob
				if (Class.forName("com.google.ads.AdView") != null) {
					adapter = getNetworkAdapter("com.bribefen.adstir.adapters.AdMobAdapter", adstirView);
				}
				break;
			case 3:
				if (Class.forName("com.bribefen.adsta.AdView") != null) {
					adapter = getNetworkAdapter("com.bribefen.adstir.adapters.AdstaAdapter", adstirView);
				}
				break;
			case 4:
				if (Class.forName("jp.co.nobot.libAdMaker.libAdMaker") != null) {
					adapter = getNetworkAdapter("com.bribefen.adstir.adapters.AdMakerAdapter", adstirView);
				}
				break;
			case 5:
				if (Class.forName("jp.Adlantis.Android.AdlantisView") != null) {
					adapter = getNetworkAdapter("com.bribefen.adstir.adapters.AdLantisAdapter", adstirView);
				}
				break;
			case 7:
				if (Class.forName("com.bribefen.adserver.AdServerView") != null) {
					adapter = getNetworkAdapter("com.bribefen.adstir.adapters.AdServerAdapter", adstirView);
				}
				break;
			}

		} catch (ClassNotFoundException e) {
			Log.e(TAG, e.getMessage());
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		return adapter;
	}

	/**
	 * Loads className and calls its public constructor taking exactly AdstirView and Context,
	 * passing the static context field, so every adapter subclass needs that constructor.
	 * Reflection errors are logged and give null.
	 */
	@SuppressWarnings("unchecked")
	private static AdapterBase getNetworkAdapter(String className,
			AdstirView adstirView) {
		AdapterBase adapter = null;
		Class<? extends AdapterBase> adapterClass = null;

		try {
			adapterClass = (Class<? extends AdapterBase>) Class.forName(className);
			Constructor<? extends AdapterBase> constructor = null;
			final Class[] argTypesClass = new Class[] { AdstirView.class,
					Context.class };
			try {
				constructor = adapterClass.getConstructor(argTypesClass);
			} catch (SecurityException e) {
				Log.e(TAG + ": Security", e.getLocalizedMessage());
			} catch (NoSuchMethodException e) {
				Log.e(TAG + ": NoSuchMethod", e.getLocalizedMessage());
				e.printStackTrace();
			} catch (Exception e) {
				Log.e(TAG + ": Exception", e.getMessage());
			}

			try {
				final Object[] args = new Object[] { adstirView, context };
				adapter = constructor.newInstance(args);
			} catch (IllegalArgumentException e) {
				Log.e(TAG + "IlligalArgs", e.getLocalizedMessage());
			} catch (InstantiationException e) {
				Log.e(TAG + "Instantiation", e.getLocalizedMessage());
			} catch (IllegalAccessException e) {
				Log.e(TAG + "IllegalAccess", e.getLocalizedMessage());
			} catch (InvocationTargetException e) {
				Log.e(TAG + "InvocationTarget", e.getLocalizedMessage());
			}

		} catch (ClassNotFoundException e) {
			Log.e(TAG + "ClassNotFound", e.getLocalizedMessage());
		}
		return adapter;
	}

	/**
	 * setActiveSDK must run first. The context given here goes to the adapter's handle, not to its
	 * constructor.
	 */
	public static void handle(AdstirView adstirView, Context context)
			throws Throwable {
		AdapterBase adapter = getAdapter(adstirView, ACTIVE_SDK);
		if (adapter != null) {
			adapter.handle(context);
		} else {
			Log.e(TAG, "Invalid Adapter.");
		}
	}

	public static void setActiveSDK(String sdkId) {
		ACTIVE_SDK = sdkId;
	}

	public abstract void handle(Context context);
}
