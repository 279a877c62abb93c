package com.tormelin.advertise.view;

import android.content.Context;
import android.os.Bundle;

import com.tormelin.advertise.AdError;
import com.tormelin.advertise.AdResult;
import com.tormelin.advertise.AdType;
import com.tormelin.advertise.AdvertiseFactory;
import com.tormelin.advertise.AdvertiseHelper;
import com.tormelin.advertise.AdvertiseListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the ads a screen's views show (native, banner). A load whose task was cancelled (its view
 * went away) keeps its ad here, per ad unit, for the next view that asks. Used on the main thread.
 */
public class ViewAdvertiseWareHouse {

    /** One load: cancelled, its result goes to the cache instead of the listener. */
    public static class LoadTask {
        boolean cancelled;
    }

    private final Context context;
    private final Map<String, AdResult> cache = new HashMap<>();

    public ViewAdvertiseWareHouse(Context context) {
        this.context = context;
    }

    /** The first cached ad for the requests, taken out of the cache; null if none. */
    public AdResult getCachedAd(List<AdvertiseHelper.AdRequest> requests) {
        for (AdvertiseHelper.AdRequest request : requests) {
            AdResult ad = cache.remove(request.advertise.adUnitId);
            if (ad != null) {
                return ad;
            }
        }
        return null;
    }

    /**
     * Loads the first request (the caller walks its own list on errors). No provider taking it is
     * an error (9999) told at once.
     */
    public LoadTask loadAd(List<AdvertiseHelper.AdRequest> requests, Bundle extra, final AdvertiseListener<AdResult> listener) {
        final LoadTask task = new LoadTask();
        final AdvertiseHelper.AdRequest request = requests.get(0);
        boolean taken = AdvertiseFactory.getInstance().requestAdvertise(context, request.advertise.network, request.advertise.scene,
                request.advertise.adUnitId, extra, new AdvertiseListener<AdResult>() {
                    @Override
                    public void onAdLoad(AdResult result) {
                        if (task.cancelled) {
                            AdResult old = cache.put(request.advertise.adUnitId, result);
                            if (old != null) {
                                old.destroy();
                            }
                        } else {
                            listener.onAdLoad(result);
                        }
                    }

                    @Override
                    public void onAdError(AdError error) {
                        if (!task.cancelled) {
                            listener.onAdError(error);
                        }
                    }
                });
        if (!taken) {
            listener.onAdError(new AdError(request.advertise.network, request.advertise.scene == null ? AdType.NONE : request.advertise.scene,
                    "", request.advertise.adUnitId, 9999, "no ad: no provider takes " + request.advertise));
        }
        return task;
    }

    public void cancelLoad(LoadTask task) {
        task.cancelled = true;
    }
}
