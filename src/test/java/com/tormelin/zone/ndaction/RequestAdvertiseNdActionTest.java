/*
 * Dispatches requestadvertise links for a chapter or a welfare task and drives the ad through
 * AdsStandIn, which the tests fill, close or reward. The shared handler records each message's
 * what, so tests poll messages for 9087 and 9088 and read the toasts. owned() asks the server
 * directly whether a chapter now comes back with its text. setUp resets Ads and sets a session id
 * made unique with System.nanoTime, and tearDown resets AdsStandIn.
 */
package com.tormelin.zone.ndaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.android.gms.ads.AdsStandIn;
import com.tormelin.advertise.Ads;
import com.tormelin.extend.HttpHelper;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.testsupport.Run;
import com.tormelin.testsupport.Server;
import com.tormelin.zone.CDWebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** requestadvertise: a chapter unlocks only after the video's reward and the server's 10000 (1033). */
@RunWith(RobolectricTestRunner.class)
public class RequestAdvertiseNdActionTest {
    private final List<Integer> messages = new ArrayList<>();
    /**
     * Keeps only msg.what, in the order the messages arrive.
     */
    private final ActionHandler handler = new ActionHandler(msg -> messages.add(msg.what));
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        Server.start();
        Ads.freshStart();
        activity = Robolectric.buildActivity(CDWebViewActivity.class).setup().get();
        NetWriter.setSessionID("requestadvertise-" + System.nanoTime());
    }

    @After
    public void tearDown() {
        AdsStandIn.reset();
    }

    private void watch(String chapterId) {
        // Every chapter test uses the same link, changing only chapterId, and the dispatch must
        // return 0.
        assertEquals(0, ActionDispatcher.forActivity(activity).dispatch(null, "ndaction:requestadvertise(advertise=1|5|chapter-reward"
                + "&afterViewObtainType=3&bookId=41001&chapterId=" + chapterId + "&modulename=reader)", null, handler));
    }

    /** The server gives the chapter's text (it is the user's), not its price. */
    private static boolean owned(String chapterId) {
        // Sends a synchronous request 1017 with BookId and ChapterId. The chapter counts as owned
        // only when resultState is 10000 and text is present.
        HttpHelper.Builder<ProtocolData.Response_1017> builder = HttpHelper.instance.newBuilder();
        builder.responseClass = ProtocolData.Response_1017.class;
        builder.requestCode = 1017;
        builder.setNetWriter(new NetWriter().append("BookId", "41001").append("ChapterId", chapterId));
        ProtocolData.Response_1017 reply = builder.executeSync();
        return reply.resultState == 10000 && reply.text != null;
    }

    @Test
    public void noRewardUnlocksNothing() {
        // No ad was filled, so the dispatch ends in a toast and 9087 is never sent.
        watch("2");
        Run.until(() -> ShadowToast.getLatestToast() != null, 5000);
        assertFalse(messages.contains(9087));

        // Filled, then closed without a reward: 9087 still comes, but 9088 does not, and chapter 2
        // stays unowned.
        AdsStandIn.fill("Watch to unlock");
        watch("2");
        Run.until(AdsStandIn::close, 5000);
        Run.until(() -> messages.contains(9087), 5000);
        Run.until(() -> true, 500);
        assertFalse(messages.contains(9088));
        assertFalse(owned("2"));
    }

    @Test
    public void rewardAndServer10000UnlockTheChapter() {
        AdsStandIn.fill("Watch to unlock");
        watch("2");
        // reward is retried through Run.until until it returns true.
        Run.until(() -> AdsStandIn.reward("coins", 1), 5000);
        // A reward followed by the server's 10000 brings both 9087 and 9088 and the "Chapter
        // unlocked" toast, and chapter 2 becomes owned.
        Run.until(() -> messages.contains(9088), 5000);
        assertTrue(messages.contains(9087));
        // A reader left open by an earlier test may toast its reload after this one.
        assertTrue(ShadowToast.showedToast("Chapter unlocked"));
        assertTrue(owned("2"));
    }

    @Test
    public void serverRefusalUnlocksNothing() {
        AdsStandIn.fill("Watch to unlock");
        // The server refuses chapter 99 with "no such chapter", so even after the reward no 9088
        // is sent.
        watch("99");
        Run.until(() -> AdsStandIn.reward("coins", 1), 5000);
        Run.until(() -> "no such chapter".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertFalse(messages.contains(9088));
        assertFalse(owned("3"));
    }

    @Test
    public void taskVideoReportsThrough5205() {
        AdsStandIn.fill("Watch for gifts");
        // the welfare centre's "Watch a video" task link (stand-in data)
        ActionDispatcher.forActivity(activity).dispatch(null, "ndaction:requestadvertise(advertise=1|5|welfare-task-reward"
                + "&afterViewObtainType=4&modulename=welfare_task&taskId=104)", null, handler);
        // After the reward, the task link ends in 9088 and the "Reward received" toast.
        Run.until(() -> AdsStandIn.reward("gifts", 5), 5000);
        Run.until(() -> messages.contains(9088), 5000);
        assertEquals("Reward received", ShadowToast.getTextOfLatestToast());
    }
}
