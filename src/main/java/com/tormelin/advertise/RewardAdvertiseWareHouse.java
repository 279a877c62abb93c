package com.tormelin.advertise;

import android.os.Bundle;

import com.tormelin.ApplicationInit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Loads full-screen ads ahead of use and keeps them, per ad unit, until a request takes one.
 * A loaded ad goes to the listener registered last (the helper whose request waits); with none
 * registered it goes to the cache. Errors and tracking events go to every registered listener.
 * Used on the main thread.
 */
public class RewardAdvertiseWareHouse {
    static RewardAdvertiseWareHouse instance;

    public static synchronized RewardAdvertiseWareHouse getInstance() {
        if (instance == null) {
            instance = new RewardAdvertiseWareHouse();
        }
        return instance;
    }

    private final Map<String, LinkedList<AdvertiseRewardAd<?>>> cache = new HashMap<>();
    private final List<AdvertiseListener<AdvertiseRewardAd<?>>> listeners = new ArrayList<>();
    private final LinkedList<RewardAdvertiseHelper.CacheRequest> pending = new LinkedList<>();
    private final Set<String> requesting = new HashSet<>();

    /** Takes the oldest cached ad of the unit, or null. */
    public AdvertiseRewardAd<?> popCache(String adUnitId) {
        LinkedList<AdvertiseRewardAd<?>> ads = cache.get(adUnitId);
        return ads == null || ads.isEmpty() ? null : ads.removeFirst();
    }

    public void pushCache(AdvertiseRewardAd<?> ad) {
        LinkedList<AdvertiseRewardAd<?>> ads = cache.get(ad.adUnitId);
        if (ads == null) {
            ads = new LinkedList<>();
            cache.put(ad.adUnitId, ads);
        }
        ads.add(ad);
    }

    public void register(AdvertiseListener<AdvertiseRewardAd<?>> listener) {
        listeners.remove(listener);
        listeners.add(listener);
    }

    public void unregister(AdvertiseListener<AdvertiseRewardAd<?>> listener) {
        listeners.remove(listener);
    }

    public boolean isRequesting(String adUnitId) {
        return requesting.contains(adUnitId);
    }

    public void addCacheRequest(RewardAdvertiseHelper.CacheRequest request) {
        for (RewardAdvertiseHelper.CacheRequest r : pending) {
            if (r.advertise.adUnitId.equals(request.advertise.adUnitId)) {
                return;
            }
        }
        pending.add(request);
    }

    /**
     * Starts every queued request whose unit is not already loading. A request no provider takes
     * ends at once with createError's error.
     */
    public void startRequest() {
        while (!pending.isEmpty()) {
            RewardAdvertiseHelper.CacheRequest request = pending.removeFirst();
            final AdvertiseConfig.AdvertiseItem item = request.advertise;
            if (!requesting.add(item.adUnitId)) {
                continue;
            }
            boolean accepted = AdvertiseFactory.getInstance().requestAdvertise(ApplicationInit.appContext, item.network, item.scene, item.adUnitId, request.bundle, new AdvertiseListener<AdvertiseRewardAd<?>>() {
                @Override
                public void onAdLoad(AdvertiseRewardAd<?> ad) {
                    requesting.remove(item.adUnitId);
                    if (listeners.isEmpty()) {
                        pushCache(ad);
                    } else {
                        listeners.get(listeners.size() - 1).onAdLoad(ad);
                    }
                }

                @Override
                public void onAdError(AdError error) {
                    requesting.remove(item.adUnitId);
                    dispatchError(error);
                }

                @Override
                public void onEvent(String event, Bundle bundle) {
                    for (AdvertiseListener<AdvertiseRewardAd<?>> l : new ArrayList<>(listeners)) {
                        l.onEvent(event, bundle);
                    }
                }
            });
            if (!accepted) {
                requesting.remove(item.adUnitId);
                dispatchError(createError(item));
            }
        }
    }

    private void dispatchError(AdError error) {
        for (AdvertiseListener<AdvertiseRewardAd<?>> l : new ArrayList<>(listeners)) {
            l.onAdError(error);
        }
    }

    /**
     * Loads the list's cacheable ads that are neither cached nor loading, so a later request
     * finds them in the cache.
     */
    public void prepare(List<AdvertiseConfig.AdvertiseItem> items, Bundle bundle) {
        AdvertiseApi api = AdvertiseFactory.getInstance();
        for (AdvertiseConfig.AdvertiseItem item : items) {
            LinkedList<AdvertiseRewardAd<?>> ads = cache.get(item.adUnitId);
            if (item.supportCache() && api.isSupport(item.network, item.scene)
                    && (ads == null || ads.isEmpty()) && !isRequesting(item.adUnitId)) {
                RewardAdvertiseHelper.CacheRequest request = new RewardAdvertiseHelper.CacheRequest();
                request.advertise = item;
                request.bundle = bundle;
                addCacheRequest(request);
            }
        }
        startRequest();
    }

    /** The error of a request that no provider takes (no ad, 9999). */
    public AdError createError(AdvertiseConfig.AdvertiseItem item) {
        return new AdError(item.network, item.scene, "", item.adUnitId, 9999, "no ad: no provider takes " + item);
    }
}
