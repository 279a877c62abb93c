/*
 * Checks the in-page ad paragraph through three paragraphs attached in turn to one FrameLayout
 * page inside Host. Before AdsStandIn.fill is called, a paragraph issues a load request but ends
 * with no ad and its reward panel hidden. After the fill, a paragraph places one ad view in its
 * container and drops the remove-ad click listener on detach. It can also be attached again to the
 * same page. After one more ReadAdCounter.addExposure, with exposureNum at 1, a new paragraph
 * shows the reward panel with the video remark.
 */
package com.tormelin.bookread.text.readfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Size;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdsStandIn;
import com.tormelin.advertise.AdSdkType;
import com.tormelin.advertise.AdType;
import com.tormelin.advertise.Ads;
import com.tormelin.advertise.AdvertiseConfig;
import com.tormelin.advertise.AdvertiseHelper;
import com.tormelin.advertise.view.ViewAdvertiseWareHouse;
import com.tormelin.advertise.view.WareHouseProvider;
import com.tormelin.bookread.text.advertise.ReadAdCounter;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.testsupport.Run;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

/** The in-page ad: loads when its page view is ready, shows the ad, counts exposures toward the video offer. */
@RunWith(RobolectricTestRunner.class)
public class AdvertiseParagraphTest {
    /**
     * Gives the activity a ViewAdvertiseWareHouse through WareHouseProvider, one per activity
     * instance.
     */
    public static class Host extends Activity implements WareHouseProvider {
        final ViewAdvertiseWareHouse wareHouse = new ViewAdvertiseWareHouse(this);

        @Override
        public ViewAdvertiseWareHouse getWareHouse() {
            return wareHouse;
        }
    }

    @After
    public void tearDown() {
        // Clears what AdsStandIn.fill set, so the next test starts without a fill.
        AdsStandIn.reset();
    }

    private static AdvertiseParagraph paragraph(Activity activity) {
        AdvertiseConfig.AdvertiseItem item = new AdvertiseConfig.AdvertiseItem();
        item.network = AdSdkType.ADMOB;
        item.scene = AdType.NATIVE;
        item.adUnitId = "chapter-end";
        AdvertiseHelper.AdRequest request = new AdvertiseHelper.AdRequest();
        request.advertise = item;
        AdvertiseParagraph.PageAdData data = new AdvertiseParagraph.PageAdData();
        data.advertises = Arrays.asList(request);
        data.watchVideoDelAd = new ProtocolData.WatchVideoDelAdVo();
        data.watchVideoDelAd.remark = "Watch a video for 30 ad-free minutes";
        // With exposureNum at 1, the single addExposure near the end is enough for the reward
        // panel to appear.
        data.watchVideoDelAd.exposureNum = 1;
        AdvertiseParagraph paragraph = new AdvertiseParagraph(activity, new StringBuffer(), data, new Size(1080, 1920));
        paragraph.setChapter(new BookChapterInfo(null, "41001", "Salt Street", null, 1, "Two", null), 100);
        return paragraph;
    }

    @Test
    public void loadsWhenItsPageIsReadyAndOffersTheVideoAfterExposures() {
        // Static ad state and the exposure count are cleared, so the counting below starts from
        // zero.
        Ads.freshStart();
        ReadAdCounter.reset();
        Host activity = Robolectric.buildActivity(Host.class).setup().get();
        FrameLayout page = new FrameLayout(activity);
        activity.setContentView(page);

        AdvertiseParagraph noFill = paragraph(activity);
        noFill.attach(page);
        // Attaching starts the load, so the test waits for loadRequest. It then idles one more
        // second to let the unfilled request finish.
        Run.until(() -> noFill.loadRequest != null, 5000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(noFill.loadedAd);
        assertEquals(View.GONE, noFill.rewardPanel.getVisibility());
        // Detached before the next paragraph attaches to the same page.
        noFill.onDetach();

        AdsStandIn.fill("Chapter-end ad");
        AdvertiseParagraph shown = paragraph(activity);
        shown.attach(page);
        Run.until(() -> shown.loadedAd != null, 5000);
        assertNotNull(shown.loadedAd);
        assertEquals(1, shown.adContainer.getChildCount());
        View remove = shown.removeAdView;
        shown.onDetach();
        // Detaching removed the click listener from the remove-ad view kept from before.
        assertFalse(remove.hasOnClickListeners());
        // its page shown again: the same paragraph is attached again
        shown.attach(page);
        // Re-attaching puts the same contentView back under the page.
        assertEquals(page, shown.contentView.getParent());
        shown.onDetach();

        // enough ads seen: the next one offers the ad-free video
        ReadAdCounter.addExposure();
        AdvertiseParagraph offering = paragraph(activity);
        offering.attach(page);
        // Checked straight after attach with no wait, so the panel must be set up during attach.
        assertEquals(View.VISIBLE, offering.rewardPanel.getVisibility());
        assertEquals("Watch a video for 30 ad-free minutes", offering.messageView.getText().toString());
    }
}
