/*
 * Holds one lazily built AdvertiseApi that passes each call on to the providers found through
 * ServiceLoader. getInstance creates the group, stores it, and then runs each provider's init with
 * a listener. That listener forwards events to analytics and records in initializedSdks which SDK
 * types reported success. The query calls stop at the first provider that answers true or
 * non-null, while the void calls go to every provider. The adEnabled flag gates only
 * requestAdvertise, configAdvertise and loadRewardAd.
 */
package com.tormelin.advertise;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.tormelin.analytics.AnalyticsManager;
import com.tormelin.frame.FrameConst;

import java.util.ServiceLoader;

/**
 * 广告管理类
 */

public class AdvertiseFactory {

	/**
	 * Null until the first getInstance call; the shown code never sets it back to null.
	 */
	static AdvertiseGroupImpl instance;

	/**
	 * Synchronized so that concurrent first callers build one group and run provider init only
	 * once. ServiceLoader finds every AdvertiseApi registered as a service (in the class loader
	 * that holds AdvertiseApi, whatever thread asks first).
	 */
	public static synchronized AdvertiseApi getInstance() {
		if (instance == null) {
			final AdvertiseGroupImpl group = new AdvertiseGroupImpl(ServiceLoader.load(AdvertiseApi.class, AdvertiseApi.class.getClassLoader()));
			// Assigned before init runs, so a provider that calls getInstance from its own init on
			// this thread re-enters the lock and gets this group rather than building a second
			// one.
			instance = group;
			instance.init(FrameConst.appContext, new AdvertiseInitListener() {
				@Override
				public void onEvent(String event, Bundle bundle) {
					AnalyticsManager.getInstance().onEvent(FrameConst.appContext, event, bundle);
				}

				@Override
				public void onInitSuccess(AdSdkType adNetwork) {
					// The concurrent key set lets provider callbacks on any thread add here while
					// isInitialized(AdSdkType) reads it.
					group.initializedSdks.add(adNetwork);
				}
			});
		}

		return instance;
	}

	/**
	 * Set once ad init is settled at start-up; while false no provider is asked for an ad.
	 */
	static volatile boolean adEnabled = true;

	/**
	 * Only forces creation and provider init; calling it again has no further effect.
	 */
	public static void init() {
		getInstance();
	}

	public static void setAdEnabled(boolean enabled) {
		adEnabled = enabled;
	}

	/**
	 * True once getInstance has run, even if no provider was found or none has reported success.
	 */
	public static boolean isInitialized() {
		return instance != null;
	}

	/**
	 * Whether the network's provider has reported its SDK started (onInitSuccess).
	 */
	public static boolean isInitialized(AdSdkType sdkType) {
		AdvertiseGroupImpl group = instance;
		return group != null && group.initializedSdks.contains(sdkType);
	}

	/**
	 * @return true if has sdk to handle.
	 */
	public static boolean hasApis() {
		// Asking the ServiceLoader iterator for a next element may load the first provider class;
		// false before getInstance has run.
		return instance != null && instance.apis != null && instance.apis.iterator().hasNext();
	}

	private static class AdvertiseGroupImpl implements AdvertiseApi {
		/**
		 * ServiceLoader caches the providers it creates, so each loop below reuses the same
		 * provider objects after the first pass.
		 */
		ServiceLoader<AdvertiseApi> apis;
		final java.util.Set<AdSdkType> initializedSdks = java.util.concurrent.ConcurrentHashMap.newKeySet();

		public AdvertiseGroupImpl(ServiceLoader<AdvertiseApi> apis) {
			this.apis = apis;
		}

		@Override
		public void requestAd(AdSdkType network, AdType scene, String unitId, AdvertiseListener adAdvertiseListener) {
			// Sent to every provider; an exception from one is caught so the rest still get the
			// call.
			for (AdvertiseApi api : apis) {
				if (api != null) {
					try {
						api.requestAd(network, scene, unitId, adAdvertiseListener);
					} catch (Throwable e) {
						String m = e.getMessage();
					}
				}
			}
		}

		@Override
		public <T extends AdResult> boolean requestAdvertise(Context context, AdSdkType network, AdType scene, String unitId, Bundle bundle, AdvertiseListener<T> adAdvertiseListener) {
			// The first provider that returns true claims the request. Example: P1 returns false,
			// P2 throws and P3 returns true, so P3 handles it and P4 is never asked. With no
			// providers, or while adEnabled is false, the result is false.
			boolean handled = false;
			if (!adEnabled) {
				return false;
			}
			for (AdvertiseApi api : apis) {
				if (api != null) {
					try {
						handled = api.requestAdvertise(context, network, scene, unitId, bundle, adAdvertiseListener);
					} catch (Throwable e) {
						String m = e.getMessage();
					}
				}
				if (handled) {
					break;
				}
			}
			return handled;
		}

		@Override
		public void init(Context context, AdvertiseInitListener adAdvertiseListener) {
			// Not wrapped in try/catch, so a provider exception stops the loop and propagates out
			// of getInstance.
			for (AdvertiseApi api : apis) {
				if (api != null) {
					api.init(context, adAdvertiseListener);
				}
			}
		}

		@Override
		public boolean isSupport(AdSdkType network, AdType scene) {
			// True when any provider supports the network/scene pair; checking stops at the first
			// one that does.
			boolean supported = false;
			for (AdvertiseApi api : apis) {
				if (api != null) {
					try {
						supported = api.isSupport(network, scene);
					} catch (Throwable e) {
						String m = e.getMessage();
					}
				}
				if (supported) {
					break;
				}
			}

			return supported;
		}

		@Override
		public void bindView(View adContainLayout, int adType, String sdk) {
			for (AdvertiseApi api : apis) {
				if (api != null) {
					try {
						api.bindView(adContainLayout, adType, sdk);
					} catch (Throwable e) {
						String m = e.getMessage();
					}
				}
			}
		}

		@Override
		public View getAdView(Context context, int posId, String sdk, int adSize) {
			// The first non-null view wins; null when no provider offers one.
			View view = null;
			for (AdvertiseApi api : apis) {
				if (api != null) {
					try {
						view = api.getAdView(context, posId, sdk, adSize);
					} catch (Throwable e) {
						String m = e.getMessage();
					}
				}
				if (view != null) {
					break;
				}
			}

			return view;
		}

		@Override
		public void loadFaceBookNativeAd(Context context, String android_id, ViewGroup parent) {
			for (AdvertiseApi api : apis) {
				if (api != null) {
					try {
						api.loadFaceBookNativeAd(context, android_id, parent);
					} catch (Throwable e) {
						String m = e.getMessage();
					}
				}
			}
		}

		@Override
		public void registerWebView(WebView webView) {
			for (AdvertiseApi api : apis) {
				if (api != null) {
					try {
						api.registerWebView(webView);
					} catch (Throwable e) {
					}
				}
			}
		}

		@Override
		public boolean configAdvertise(ViewGroup adContainLayout, AdSdkType network, AdType scene, String unitId, Bundle bundle, AdvertiseListener adAdvertiseListener) {
			boolean handled = false;
			if (!adEnabled) {
				return false;
			}
			// Same first-true rule as requestAdvertise, but a provider exception here is not
			// caught and reaches the caller.
			for (AdvertiseApi api : apis) {
				if (api != null) {
					handled = api.configAdvertise(adContainLayout, network, scene, unitId, bundle, adAdvertiseListener);
				}
				if (handled) {
					break;
				}
			}
			return handled;
		}

		@Override
		public AdvertiseRewardAd loadRewardAd(Context context, String adUnitId, AdSdkType network, RewardAdListener listener, boolean cacheOnly) {
			// Returns the first non-null reward ad, or null when ads are disabled or no provider
			// supplies one.
			AdvertiseRewardAd advertise = null;
			if (!adEnabled) {
				return null;
			}
			for (AdvertiseApi api : apis) {
				if (api != null) {
					try {
						advertise = api.loadRewardAd(context, adUnitId, network, listener, cacheOnly);
					} catch (Throwable e) {
						String m = e.getMessage();
					}
				}
				if (advertise != null) {
					break;
				}
			}

			return advertise;
		}
	}

	/** Whether ads are switched on (see setAdEnabled). */
	public static boolean isAdEnabled() {
		return adEnabled;
	}
}
