/*
 * Exercises the provider group that AdvertiseFactory builds. It covers which network and ad-type
 * pairs are supported, which requests are taken, and how load and error results come back through
 * one shared listener. Each test starts from Ads.freshStart, so AdMob has started and AdsStandIn
 * gives no fill until a test calls fill. tearDown restores the no-fill state and the ads-enabled
 * flag. Results can arrive on other threads, so tests poll with Run.until on the one-element
 * arrays the listener writes into.
 */
package com.tormelin.advertise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.ads.nativetemplates.TemplatePortraitView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdsStandIn;
import com.tormelin.ApplicationInit;
import com.tormelin.testsupport.Run;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class AdvertiseFactoryTest {
    /**
     * These are one-element arrays so the anonymous listener can store results that the test
     * methods read afterwards. Each slot holds the latest callback of its kind.
     */
    private final AdError[] error = new AdError[1];
    private final Object[] loaded = new Object[1];
    /**
     * onAdLoad receives the AdResult a request hands out, and onAdLoaded the AdvertiseInfo of a
     * rendered ad. Both land in loaded[0], so each test casts it to the type it expects.
     */
    private final NormalAdvertiseListener<AdResult> listener = new NormalAdvertiseListener<AdResult>() {
        @Override
        public void onAdLoad(AdResult result) {
            loaded[0] = result;
        }

        @Override
        public void onAdLoaded(AdvertiseInfo info) {
            loaded[0] = info;
        }

        @Override
        public void onAdError(AdError e) {
            error[0] = e;
        }
    };

    @Before
    public void setUp() {
        Ads.freshStart();
    }

    @After
    public void tearDown() {
        AdsStandIn.reset();
        AdvertiseFactory.setAdEnabled(true);
    }

    @Test
    public void findsBothProvidersAndTheOneThatTakesARequestAnswersIt() {
        AdvertiseApi api = AdvertiseFactory.getInstance();
        assertTrue(api.isSupport(AdSdkType.ADMOB, AdType.NATIVE));
        assertTrue(api.isSupport(AdSdkType.MAX, AdType.BANNER));
        // No provider takes AdSdkType.NONE, so the request returns false at once.
        assertFalse(api.requestAdvertise(ApplicationInit.appContext, AdSdkType.NONE, AdType.BANNER, "u", null, listener));

        assertTrue(api.requestAdvertise(ApplicationInit.appContext, AdSdkType.MAX, AdType.BANNER, "max-banner", null, listener));
        // MAX takes the banner request but answers through onAdError. The error carries the MAX
        // type and code 204.
        Run.until(() -> error[0] != null, 5000);
        assertEquals(AdSdkType.MAX, error[0].sdkType);
        assertEquals(204, error[0].code);
    }

    @Test
    public void nativeRequestIsNoFillUnlessTheStandInFills() {
        FrameLayout group = new FrameLayout(ApplicationInit.appContext);
        AdvertiseFactory.getInstance().configAdvertise(group, AdSdkType.ADMOB, AdType.NATIVE, "native-unit", new Bundle(), listener);
        Run.until(() -> error[0] != null, 5000);
        assertEquals(AdRequest.ERROR_CODE_NO_FILL, error[0].code);
        // A no-fill answer adds no view to the group.
        assertEquals(0, group.getChildCount());

        AdsStandIn.fill("Chapter two is free today");
        Bundle extra = new Bundle();
        // KEY_IS_VERTICAL asks for the portrait layout, which is why the child below is a
        // TemplatePortraitView.
        extra.putBoolean(AdResult.KEY_IS_VERTICAL, true);
        AdvertiseFactory.getInstance().configAdvertise(group, AdSdkType.ADMOB, AdType.NATIVE, "native-unit", extra, listener);
        Run.until(() -> loaded[0] != null, 5000);
        // The ad sits in a wrapping FrameLayout added to the group. The wrapper's first child is
        // the template, whose first TextView shows the text passed to fill.
        FrameLayout wrap = (FrameLayout) group.getChildAt(0);
        TemplatePortraitView template = (TemplatePortraitView) wrap.getChildAt(0);
        assertEquals("Chapter two is free today", ((TextView) template.getChildAt(0)).getText().toString());
        assertEquals("native-unit", ((AdvertiseInfo) loaded[0]).adUnitId);
    }

    @Test
    public void bannerRequestIsNoFill() {
        FrameLayout group = new FrameLayout(ApplicationInit.appContext);
        assertTrue(AdvertiseFactory.getInstance().configAdvertise(group, AdSdkType.ADMOB, AdType.BANNER, "banner-unit", new Bundle(), listener));
        Run.until(() -> error[0] != null, 5000);
        assertEquals(AdRequest.ERROR_CODE_NO_FILL, error[0].code);
        assertEquals("banner-unit", error[0].adUnitId);
        assertNull(loaded[0]);
    }

    @Test
    public void aBannerHandedOutWhileLoadingReportsToItsRenderListener() {
        assertTrue(AdvertiseFactory.getInstance().requestAdvertise(ApplicationInit.appContext, AdSdkType.ADMOB, AdType.BANNER, "banner-unit", null, listener));
        // requestAdvertise hands the banner to onAdLoad before its load ends, so loaded[0] is read
        // without waiting.
        AdResult banner = (AdResult) loaded[0];
        FrameLayout container = new FrameLayout(ApplicationInit.appContext);
        assertTrue(banner.render(container, null, listener));
        // The rendered banner view carries its AdResult as its tag.
        assertSame(banner, container.getChildAt(0).getTag());
        // The load still ends in no fill, and that error reaches the listener that was passed to
        // render.
        Run.until(() -> error[0] != null, 5000);
        assertEquals(AdRequest.ERROR_CODE_NO_FILL, error[0].code);
    }

    @Test
    public void blockedDeviceModelsGetNoAdMobAd() {
        ShadowBuild.setBrand("Xiaomi");
        ShadowBuild.setModel("Redmi 9A");
        assertFalse(AdvertiseFactory.getInstance().requestAdvertise(ApplicationInit.appContext, AdSdkType.ADMOB, AdType.NATIVE, "u", null, listener));
        // The refusal happens before any provider is asked, so no error callback is expected
        // afterwards.
        Run.until(() -> true, 0);
        assertNull(error[0]);
    }

    @Test
    public void noProviderIsAskedWhileAdsAreSwitchedOff() {
        // With ads switched off, both entry points return false and neither callback fires.
        AdvertiseFactory.setAdEnabled(false);
        FrameLayout group = new FrameLayout(ApplicationInit.appContext);
        assertFalse(AdvertiseFactory.getInstance().requestAdvertise(ApplicationInit.appContext, AdSdkType.ADMOB, AdType.NATIVE, "u", null, listener));
        assertFalse(AdvertiseFactory.getInstance().configAdvertise(group, AdSdkType.ADMOB, AdType.BANNER, "u", new Bundle(), listener));
        Run.until(() -> true, 0);
        assertNull(error[0]);
        assertNull(loaded[0]);
    }
}
