/*
 * Robolectric test of VipActivity against the local server from Server.start(). It waits for the
 * current page holder to receive its Response153 page data and checks the non-member state. It
 * then dispatches a PayManager pay result and waits until the holder's data is a different object,
 * which shows the page was fetched again rather than changed in place. setUp must run first so the
 * server and session ID exist before the activity's first request.
 */
package com.tormelin.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;

import com.tormelin.frame.pay.PayManager;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.testsupport.Run;
import com.tormelin.testsupport.Server;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VipActivityTest {
    @Before
    public void setUp() throws Exception {
        Server.start();
        NetWriter.setSessionID("vip");
    }

    @Test
    public void loadsThePageAndRefreshesAfterAPayResult() {
        VipActivity activity = Robolectric.buildActivity(VipActivity.class).setup().get();
        // Both checks are needed because the holder exists before its data arrives, and calling
        // getPageData on a null holder would throw.
        Run.until(() -> activity.getCurrentPageHolder() != null && activity.getCurrentPageHolder().getPageData() != null, 10000);
        ProtocolData.Response153 first = activity.getCurrentPageHolder().getPageData();
        assertEquals("Not a member yet", first.statusText);
        assertFalse(activity.isWaiting());

        // Any pay result reloads every page; nothing was paid, so the user is still no member.
        PayManager.dispatchPayResult(new PayManager.PayResult("vip-order"));
        // Comparing by reference with first is how the test detects a new reply.
        Run.until(() -> activity.getCurrentPageHolder().getPageData() != first, 10000);
        assertNotSame(first, activity.getCurrentPageHolder().getPageData());
        assertFalse(activity.getCurrentPageHolder().getPageData().isVip);
        Run.until(() -> !activity.isWaiting(), 5000);
    }
}
