/*
 * Serves reward ads from an ordered list of AdvertiseItems, trying cached ads first and then
 * requesting items one at a time. On each error it moves to the next item until the list runs out
 * or the request timeout has passed since lastRequestTime. Items without cache support are
 * requested from AdvertiseFactory; items with it go through RewardAdvertiseWareHouse, with this
 * helper registered there and the pending request kept in currentRequest. Results reaching the
 * helper's own onAdLoad/onAdError are matched to currentRequest by ad unit id and handed to its
 * listener, or cached when nothing matches. Callbacks reach the helper through weak references.
 */
package com.tormelin.advertise;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.tormelin.EventListener;

import java.lang.ref.WeakReference;
import java.util.List;

public class RewardAdvertiseHelper implements AdvertiseListener<AdvertiseRewardAd<?>> {

	public static final String TAG = "ADVERTISE_LOG";

	/**
	 * Pairs one item with its request bundle; handed to the warehouse through addCacheRequest.
	 */
	public static class CacheRequest {
 		/**
		 * 请求的广告
		 */
		AdvertiseConfig.AdvertiseItem advertise;
		Bundle bundle;
	}

	/**
	 * Snapshot of the pending cached request; its listener is the cache-branch listener built in
	 * request, not the caller's listener.
	 */
	public static class RequestingInfo {
		/**
		 * requester的广告列表
		 */
		public List<AdvertiseConfig.AdvertiseItem> advertises;

		/**
		 * 准备请求广告时的参数
		 */
		public Bundle bundle;

		/**
		 * 最后请求广告的监听器
		 */
		public AdvertiseListener listener;

		public RequestingInfo(List<AdvertiseConfig.AdvertiseItem> list, Bundle bundle, AdvertiseListener listener) {
			this.advertises = list;
			this.bundle = bundle;
			this.listener = listener;
		}

		@Override
		public String toString() {
			return "RequestingInfo{" +
					"advertises=" + advertises +
					", bundle=" + bundle +
					", listener=" + listener +
					'}';
		}
	}

	private EventListener eventListener;
	RewardAdvertiseWareHouse rewardAdvertiseWareHouse;
	/**
	 * Holds one pending request at a time: each cache-branch request overwrites it,
	 * requestAdvertise clears it, and findExistingRequest consumes it on the first matching
	 * result.
	 */
	RequestingInfo currentRequest;

	/**
	 * Set only by requestAdvertise, and both timeout checks measure from it. When request() is
	 * entered directly, the window counts from the last stored time, or from 0 if none, which
	 * makes the first error final.
	 */
	private long lastRequestTime = 0L;//上次请求时间

	public RewardAdvertiseHelper(EventListener eventListener) {
		this.eventListener = eventListener;
		this.rewardAdvertiseWareHouse = RewardAdvertiseWareHouse.getInstance();
	}

	/**
	 * Drops this helper from the warehouse, the same step the cache-branch listener takes once it
	 * gets a result.
	 */
	public void onPause() {
		unRegister();
	}

	public void onResume() {
	}

	public void clear() {
	}

	/**
	 * 广告拉取失败处理
	 */
	private void handleOnAdError(final AdError advertiseError, int index, int size, RewardVediolAdvertiseListener advertiseRewardListener, Context context, List<AdvertiseConfig.AdvertiseItem> advertiseList, Bundle data) {
		// Example with requestTimeoutSeconds 10: at 4000 ms with index 0 of 3, item 1 is requested
		// next. At index 2 of 3, ++index reaches 3, so the error goes to the listener. At 12000 ms
		// the error goes out whatever items remain.
		boolean timeout = (System.currentTimeMillis() - lastRequestTime > AdvertiseSettings.requestTimeoutSeconds * 1000L);
		if (!timeout && ++index < size) {
			request(context, advertiseList, data, advertiseRewardListener, index);
		} else {
			if (timeout) {
				String requestId = advertiseError.adUnitId;
			}

			if (advertiseRewardListener != null) {
				advertiseRewardListener.onAdError(advertiseError);
			}
		}
	}

	public void request(Context context, List<AdvertiseConfig.AdvertiseItem> advertiseList, Bundle data, RewardVediolAdvertiseListener
			advertiseListener) {
		// Starts the fallback chain at the first item without looking at the cache or resetting
		// lastRequestTime.
		request(context, advertiseList, data, advertiseListener, 0);
	}

	/**
	 * 优先使用缓存中的广告，没有缓存时再请求
	 */
	public void requestAdvertise(Context context, List<AdvertiseConfig.AdvertiseItem> advertiseList, Bundle data,
		RewardVediolAdvertiseListener advertiseListener) {
		AdvertiseApi api = AdvertiseFactory.getInstance();
		// Cleared so a result from an earlier cache request can no longer be matched to this call.
		currentRequest = null;
		boolean cacheOnly = data == null ? false : data.getBoolean("KEY_USE_ADVERTISE_CACHE_ONLY");
		// The cache is checked in list order, only for items that a provider supports and that
		// support caching; the first hit is returned at once with no network request.
		for (AdvertiseConfig.AdvertiseItem item : advertiseList) {
			if (api.isSupport(item.network, item.scene) && item.supportCache()) {
				AdvertiseRewardAd<?> rewardAd = rewardAdvertiseWareHouse.popCache(item.adUnitId);
				if (rewardAd != null) {
					advertiseListener.onAdLoad(rewardAd);
					return;
				}
			}
		}
		// With the cache-only flag, an empty cache ends the call with error code 9996 instead of a
		// request.
		if (cacheOnly) {
			advertiseListener.onAdError(new AdError(AdSdkType.NONE, AdType.NONE, "", JSON.toJSONString(advertiseList), 9996, "no available ad in cache"));
			return;
		}
		// Stamped before the chain so every fallback step shares one timeout window.
		lastRequestTime = System.currentTimeMillis();
		request(context, advertiseList, data, advertiseListener);
	}

	/**
	 * 请求广告
	 */
	public void request(final Context context, final List<AdvertiseConfig.AdvertiseItem> advertiseList, final Bundle data,
		final RewardVediolAdvertiseListener advertiseListener, final int index) {
		if (rewardAdvertiseWareHouse == null) {
			return;
		}
		int size = advertiseList.size();
		int DEFAULT_ID = -1;
		// Valid indexes are 0 to size-1; anything else, including index 0 on an empty list, falls
		// through to the 9999 error at the end.
		if (DEFAULT_ID < index && index < size) {
			final AdvertiseConfig.AdvertiseItem advertiseItem = advertiseList.get(index);
			final WeakReference<RewardAdvertiseHelper> helperWeakReference = new WeakReference<>(RewardAdvertiseHelper.this);
			if (!advertiseItem.supportCache()) {
				// Only onAdError is overridden, to continue the fallback; loads and other
				// callbacks go through the adapter straight to the caller.
				RewardVideoAdvertiseAdapter advertiseRewardListener = new RewardVideoAdvertiseAdapter(advertiseListener) {
					@Override
					public void onAdError(AdError ex) {
						RewardAdvertiseHelper rewardAdvertiseHelper = helperWeakReference.get();
						if (rewardAdvertiseHelper == null) {
							return;
						}

						rewardAdvertiseHelper.handleOnAdError(ex, index, size, advertiseListener, context, advertiseList, data);
					}
				};

				boolean b = AdvertiseFactory.getInstance().requestAdvertise(context, advertiseItem.network, advertiseItem.scene, advertiseItem.adUnitId, data, advertiseRewardListener);
				// False means no provider accepted the item now, so the fallback runs at once with
				// an error built by the warehouse, without waiting for a callback.
				if (!b) {
					AdError advertiseError = rewardAdvertiseWareHouse.createError(advertiseItem);
					handleOnAdError(advertiseError, index, size, advertiseListener, context, advertiseList, data);
				}
				return;
			}

			// 走缓存逻辑
			AdvertiseListener<AdvertiseRewardAd<?>> rewardAdvertiseListener = new AdvertiseListener<AdvertiseRewardAd<?>>() {
				@Override
				public void onAdError(final AdError advertiseError) {
					RewardAdvertiseHelper rewardAdvertiseHelper = helperWeakReference.get();
					if (rewardAdvertiseHelper == null) {
						return;
					}

					// Unregisters on either outcome, so each cache-branch request stays registered
					// only until its first result.
					rewardAdvertiseHelper.unRegister();
					rewardAdvertiseHelper.handleOnAdError(advertiseError, index, size, advertiseListener, context, advertiseList, data);
				}

				@Override
				public void onAdLoad(AdvertiseRewardAd<?> rewardAd) {
					RewardAdvertiseHelper rewardAdvertiseHelper = helperWeakReference.get();
					if (rewardAdvertiseHelper == null) {
						// The helper has been collected, so the ad is destroyed rather than
						// delivered.
						if (rewardAd != null) {
							rewardAd.destroy();
						}
						return;
					}

					rewardAdvertiseHelper.unRegister();
					// lastRequestTime is read from the outer helper. An ad that arrives after the
					// window is cached rather than delivered, and an error is reported instead.
					boolean timeout = (System.currentTimeMillis() - lastRequestTime > AdvertiseSettings.requestTimeoutSeconds * 1000L);
					if (timeout) {
						String requestId = rewardAd.adUnitId;
						Exception ex = new Exception("????");
						rewardAdvertiseHelper.pushCache(rewardAd);
						advertiseListener.onAdError(rewardAdvertiseHelper.rewardAdvertiseWareHouse.createError(advertiseItem));
						return;
					}

					advertiseListener.onAdLoad(rewardAd);
				}

				@Override
				public void onAdLoad(AdSdkType network, AdType scene, String sign, String requestId) {

				}

				@Override
				public void onEvent(String event, Bundle bundle) {
					advertiseListener.onEvent(event, bundle);
				}
			};

			// Registration and currentRequest are set before startRequest, so a result the
			// warehouse reports during startRequest can already be matched.
			rewardAdvertiseWareHouse.register(this);
			currentRequest = new RequestingInfo(advertiseList, data, rewardAdvertiseListener);

			boolean isRequesting = rewardAdvertiseWareHouse.isRequesting(advertiseItem.adUnitId);//requestId是否有在请求
			// When the unit id is already being fetched, no new request is queued, and the result
			// of that fetch is left to be matched through currentRequest.
			if (!isRequesting) {
				CacheRequest cacheRequest = new CacheRequest();
				cacheRequest.advertise = advertiseItem;
				cacheRequest.bundle = data;
				if (rewardAdvertiseWareHouse != null) {
					rewardAdvertiseWareHouse.addCacheRequest(cacheRequest);
					rewardAdvertiseWareHouse.startRequest();
				}
			}

			return;
		}

		advertiseListener.onAdError(new AdError(AdSdkType.NONE, AdType.NONE, "", JSON.toJSONString(advertiseList), 9999, "no ad."));
	}

	private void unRegister() {
		if (rewardAdvertiseWareHouse != null) {
			rewardAdvertiseWareHouse.unregister(this);
		}
	}

	/**
	 * Matches against every item in the pending list, not only the one being tried. It clears
	 * currentRequest on a match, so one request gets at most one result, and it returns null when
	 * nothing is pending or no id matches.
	 */
	public RequestingInfo findExistingRequest(String requestId) {
		if (currentRequest == null) {
			return null;
		}

		RequestingInfo request = null;
		for (AdvertiseConfig.AdvertiseItem item : currentRequest.advertises) {
			if (item.adUnitId.equals(requestId)) {
				request = currentRequest;
				currentRequest = null;
				break;
			}
		}
		return request;
	}

	@Override
	public void onAdError(AdError advertiseError) {
		if (advertiseError == null) {
			return;
		}

		String requestId = advertiseError.adUnitId;
		// An error for a unit id with no pending request is dropped.
		RequestingInfo requestingInfo = findExistingRequest(requestId);
		if (requestingInfo != null) {
			AdvertiseListener advertiseListener = requestingInfo.listener;
			if (advertiseListener != null) {
				advertiseListener.onAdError(advertiseError);
			}
		}
	}

	@Override
	public void onEvent(String s, Bundle bundle) {
		if (eventListener != null) {
			eventListener.onEvent(s, bundle);
		}
	}

	/**
	 * Used by the cache-branch listener to keep an ad that arrived after the timeout.
	 */
	public void pushCache(AdvertiseRewardAd<?> rewardAd) {
		if (rewardAdvertiseWareHouse != null) {
			rewardAdvertiseWareHouse.pushCache(rewardAd);
		}
	}

	@Override
	public void onAdLoad(AdvertiseRewardAd<?> rewardAd) {
		if (rewardAd == null) {
			return;
		}

		String requestId = rewardAd.adUnitId;
		// Example: currentRequest lists units A and B and an ad for B arrives. It goes to the
		// pending listener and currentRequest is cleared, so a later ad for A is pushed to the
		// cache. With no warehouse, that ad is destroyed instead.
		boolean pushedToCache = true;
		RequestingInfo requestingInfo = findExistingRequest(requestId);
		if (requestingInfo != null) {
			AdvertiseListener listener = requestingInfo.listener;
			if (listener != null) {
				pushedToCache = false;
				listener.onAdLoad(rewardAd);
			}
		}

		if (pushedToCache) {//推入缓存
			if (rewardAdvertiseWareHouse != null) {
				rewardAdvertiseWareHouse.pushCache(rewardAd);
			} else {
				rewardAd.destroy();
			}
		}
	}

	@Override
	public void onAdLoad(AdSdkType network, AdType scene, String sign, String requestId) {

	}

	public void prepareAdvertise(List<AdvertiseConfig.AdvertiseItem> advertiseList, Bundle bundle) {
		if (rewardAdvertiseWareHouse != null) {
			rewardAdvertiseWareHouse.prepare(advertiseList, bundle);
		}
	}

	/**
	 * 请求一个单个不返回结果的广告
	 * 只要有一个广告请求失败，就迭代到下一个广告
	 */
	public void requestAdvertiseNoResult(Context context, List<AdvertiseConfig.AdvertiseItem> sourceAdvertises, Bundle data, RewardVediolAdvertiseListener advertiseRewardListener) {
		// Reports 9999 only when no item is accepted right away; later errors are reported by the
		// recursive fallback.
		boolean b = requestAdvertiseRecurseNoResult(context, sourceAdvertises, 0, data, advertiseRewardListener);
		if (!b && advertiseRewardListener != null) {
			advertiseRewardListener.onAdError(new AdError(AdSdkType.NONE, AdType.NONE, "", JSON.toJSONString(sourceAdvertises), 9999, "no ad."));
		}
	}

	/**
	 * 拉取单个广告，错误时，递归切换广告位。
	 */
	private boolean requestAdvertiseRecurseNoResult(Context context, List<AdvertiseConfig.AdvertiseItem> advertiseList, int index, Bundle data, @NonNull RewardVediolAdvertiseListener advertiseListener) {
		// Example with items A unsupported, B rejected and C accepted: index moves 0, 1, 2 and
		// true is returned. If C later fails, the callback recurses from index 3, gets false and
		// reports C's error.
		int size = advertiseList.size();
		if (index >= size) {
			return false;
		}
		boolean result = false;
		while (index < size && !result) {
			AdvertiseConfig.AdvertiseItem v = advertiseList.get(index);
			AdvertiseApi api = AdvertiseFactory.getInstance();
			boolean support = api.isSupport(v.network, v.scene);
			if (support) {
				// The context is held weakly so a pending callback does not keep it alive; once it
				// is collected, a later error is dropped with no fallback or report.
				final WeakReference<Context> contextWeakReference = new WeakReference<Context>(context);
				final int finalIndex = index;
				RewardVideoAdvertiseAdapter advertiseRewardListener = new RewardVideoAdvertiseAdapter(advertiseListener) {

					@Override
					public void onAdError(AdError advertiseError) {
						Context rContext = contextWeakReference.get();
						if (rContext == null) {
							return;
						}
						if (!requestAdvertiseRecurseNoResult(rContext, advertiseList, finalIndex + 1, data, advertiseListener)) {
							if (advertiseListener != null) {
								advertiseListener.onAdError(advertiseError);
							}
						}
					}
				};
				result = api.requestAdvertise(context, v.network, v.scene, v.adUnitId, data, advertiseRewardListener);
			}
			if (!result) {
				index++;
			}
		}
		return result;
	}
}
