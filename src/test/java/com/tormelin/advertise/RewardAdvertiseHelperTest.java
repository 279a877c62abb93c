/*
 * Tests the rewarded-video flow through AdvertiseConfig.show and RewardAdvertiseHelper. It covers
 * the waterfall over configured items, the cache-only path, preparing ads into
 * RewardAdvertiseWareHouse, and a load that ends after the request timeout. The listener logs
 * load, reward and close callbacks as strings in order, and keeps the last loaded ad and the last
 * error. Ads.freshStart clears the warehouse and restarts the providers before each test. tearDown
 * restores no fill and the 10-second timeout.
 */
package com.tormelin.advertise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdsStandIn;
import com.tormelin.testsupport.Run;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RewardAdvertiseHelperTest {
    /**
     * Ordered log of callbacks, each tagged with its ad unit id. It is compared as a whole list so
     * that both order and count are checked.
     */
    private final List<String> events = new ArrayList<>();
    private AdvertiseRewardAd<?> loaded;
    private AdError error;
    private final RewardVideoAdvertiseAdapter listener = new RewardVideoAdvertiseAdapter() {
        @Override
        public void onAdLoad(AdvertiseRewardAd<?> ad) {
            loaded = ad;
        }

        @Override
        public void onAdError(AdError e) {
            error = e;
        }

        @Override
        public void onAdLoad(AdSdkType sdkType, AdType adType, String appId, String adUnitId) {
            events.add("load " + adUnitId);
        }

        @Override
        public void onAdReward(AdSdkType sdkType, AdType adType, String appId, String adUnitId) {
            events.add("reward " + adUnitId);
        }

        @Override
        public void onAdClose(AdSdkType sdkType, AdType adType, String appId, String adUnitId) {
            events.add("close " + adUnitId);
        }
    };
    /**
     * A one-item waterfall holding the AdMob rewarded unit "rw".
     */
    private final List<AdvertiseConfig.AdvertiseItem> rewarded = Collections.singletonList(Ads.item(AdSdkType.ADMOB, AdType.REWARDED_VIDEO, "rw"));

    @Before
    public void setUp() {
        Ads.freshStart();
    }

    @After
    public void tearDown() {
        AdsStandIn.reset();
        AdvertiseSettings.requestTimeoutSeconds = 10;
    }

    /**
     * Extras that make the helper answer from the warehouse cache only.
     */
    private static Bundle cacheOnly() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("KEY_USE_ADVERTISE_CACHE_ONLY", true);
        return bundle;
    }

    @Test
    public void shownRewardAdRewardsOnlyWhenEarned() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdvertiseConfig.show(activity, rewarded, null, listener);
        Run.until(() -> error != null, 5000);
        // With nothing filled, the first show ends in the no-fill error.
        assertEquals(AdRequest.ERROR_CODE_NO_FILL, error.code);

        AdsStandIn.fill("Watch to unlock");
        AdvertiseConfig.show(activity, rewarded, null, listener);
        Run.until(() -> events.contains("load rw"), 5000);
        Run.until(() -> true, 0);
        AdsStandIn.close();
        // Closing without earning the reward logs load and close but no reward entry.
        assertEquals(Arrays.asList("load rw", "close rw"), events);

        AdvertiseConfig.show(activity, rewarded, null, listener);
        // Waiting for a size of 3 means the third show's load has arrived. The reward fired next
        // must then sit between that load and its close.
        Run.until(() -> events.size() == 3, 5000);
        Run.until(() -> true, 0);
        AdsStandIn.reward("coins", 5);
        assertEquals(Arrays.asList("load rw", "close rw", "load rw", "reward rw", "close rw"), events);
    }

    @Test
    public void cacheOnlyMissIs9996AndAnEmptyListIs9999() {
        // With no cached "rw", the cache-only request fails with code 9996. It fails
        // synchronously, since error is read without waiting.
        new RewardAdvertiseHelper(null).requestAdvertise(null, rewarded, cacheOnly(), listener);
        assertEquals(9996, error.code);
        // An empty item list fails with 9999, also without waiting.
        new RewardAdvertiseHelper(null).requestAdvertise(null, new ArrayList<>(), null, listener);
        assertEquals(9999, error.code);
    }

    @Test
    public void preparedAdIsServedFromTheCache() {
        AdsStandIn.fill("Cached");
        RewardAdvertiseHelper helper = new RewardAdvertiseHelper(null);
        helper.prepareAdvertise(rewarded, null);
        // isRequesting turns false once the prepare request for "rw" has finished.
        Run.until(() -> !RewardAdvertiseWareHouse.getInstance().isRequesting("rw"), 5000);
        // Back to no fill, so the ad served below can only come from the cache.
        AdsStandIn.reset();
        helper.requestAdvertise(null, rewarded, cacheOnly(), listener);
        // The cached ad is handed over synchronously, because loaded is set without any wait.
        assertNotNull(loaded);
        assertEquals("rw", loaded.adUnitId);
        assertNull(error);
    }

    @Test
    public void waterfallMovesOnFromAnItemNoProviderTakes() {
        AdsStandIn.fill("Second");
        // No provider takes the first item's AdSdkType.NONE, so the helper moves on to the filled
        // "rw" item.
        List<AdvertiseConfig.AdvertiseItem> items = Arrays.asList(Ads.item(AdSdkType.NONE, AdType.REWARDED_VIDEO, "nobody"), rewarded.get(0));
        new RewardAdvertiseHelper(null).requestAdvertise(null, items, null, listener);
        Run.until(() -> loaded != null, 5000);
        assertEquals("rw", loaded.adUnitId);
        assertNull(error);
    }

    @Test
    public void anAdLoadedAfterTheTimeoutGoesToTheCache() throws InterruptedException {
        // A zero-second timeout makes the request time out before the filled ad arrives.
        AdvertiseSettings.requestTimeoutSeconds = 0;
        AdsStandIn.fill("Late");
        RewardAdvertiseHelper helper = new RewardAdvertiseHelper(null);
        helper.requestAdvertise(null, rewarded, null, listener);
        // Lets a few milliseconds pass so the zero timeout has run out.
        Thread.sleep(5);
        Run.until(() -> !RewardAdvertiseWareHouse.getInstance().isRequesting("rw"), 5000);
        // the caller is answered with an error, not left waiting
        Run.until(() -> error != null, 5000);
        assertNull(loaded);
        // The late ad is not handed to the caller. It stays in the warehouse under "rw".
        assertFalse(RewardAdvertiseWareHouse.getInstance().popCache("rw") == null);
    }
}
