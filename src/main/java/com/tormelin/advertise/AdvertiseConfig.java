package com.tormelin.advertise;

import android.app.Activity;
import android.os.Bundle;

import java.util.List;

/**
 * The ads a page asks for, and showing a full-screen one from such a list.
 */
public class AdvertiseConfig {

    /**
     * One ad the page may show: the network, the format and the network's ad unit.
     */
    public static class AdvertiseItem {
        public AdSdkType network;
        public AdType scene;
        public String adUnitId;

        /**
         * A full-screen ad is loaded first and shown later, so a loaded one can wait in the
         * cache; a native or banner ad is built into its page as it loads.
         */
        public boolean supportCache() {
            return scene == AdType.REWARDED_VIDEO || scene == AdType.INTERSTITIAL;
        }

        @Override
        public String toString() {
            return network + "|" + scene + "|" + adUnitId;
        }
    }

    /**
     * Gets a full-screen ad for the list (from the cache, else the first item that loads, see
     * RewardAdvertiseHelper) and shows it over the activity. The listener hears which ad loaded
     * (onAdLoad with its network, format, app and unit), then the shown ad's events; the reward
     * only through onAdReward. A load failure goes to onAdError and nothing is shown; an ad that
     * cannot be shown any more (the activity is finishing) is kept in the cache.
     */
    public static void show(final Activity activity, List<AdvertiseItem> items, Bundle bundle, final RewardVediolAdvertiseListener listener) {
        final RewardAdvertiseHelper helper = new RewardAdvertiseHelper(listener == null ? null : listener::onEvent);
        helper.requestAdvertise(activity, items, bundle, new RewardVideoAdvertiseAdapter(listener) {
            @Override
            public void onAdLoad(AdvertiseRewardAd<?> ad) {
                onAdLoad(ad.sdkType, ad.adType, ad.appId, ad.adUnitId);
                if (activity.isFinishing() || !ad.show(activity, listener)) {
                    helper.pushCache(ad);
                }
            }
        });
    }

    /**
     * A fresh list from the server (tag: the page's name for it): its full-screen ads are loaded
     * ahead with the extras, so the page's next show finds them in the cache.
     */
    public static void updateList(List<AdvertiseItem> items, String tag, Bundle extra) {
        RewardAdvertiseWareHouse.getInstance().prepare(items, extra);
    }
}
