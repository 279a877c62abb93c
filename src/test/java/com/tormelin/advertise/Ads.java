package com.tormelin.advertise;

import com.google.android.gms.ads.AdsStandIn;
import com.tormelin.testsupport.Run;

/**
 * Test set-up for the ad tests: a fresh provider group whose AdMob SDK has started, the ad
 * stand-in back to no fill, an empty reward cache.
 */
public final class Ads {
    private Ads() {
    }

    public static void freshStart() {
        AdsStandIn.reset();
        AdvertiseFactory.setAdEnabled(true);
        AdvertiseSettings.requestTimeoutSeconds = 10;
        RewardAdvertiseWareHouse.instance = null;
        // the app's own start makes a group on a pool thread; an earlier test's group may have
        // lost its SDK's start-up message with that test's main looper
        Run.until(AdvertiseFactory::isInitialized, 5000);
        synchronized (AdvertiseFactory.class) {
            AdvertiseFactory.instance = null;
        }
        AdvertiseFactory.getInstance();
        Run.until(() -> AdvertiseFactory.isInitialized(AdSdkType.ADMOB), 5000);
    }

    static AdvertiseConfig.AdvertiseItem item(AdSdkType network, AdType scene, String adUnitId) {
        AdvertiseConfig.AdvertiseItem item = new AdvertiseConfig.AdvertiseItem();
        item.network = network;
        item.scene = scene;
        item.adUnitId = adUnitId;
        return item;
    }
}
