/*
 * Checks the receivers registered when the application starts. Each test sends a broadcast to the
 * Robolectric application and idles the main looper, so the receiver's onReceive has run before
 * the assertions. The adjust-id tests then read what the server recorded for the session. The
 * connectivity test reads the push interval that ChapterPushHelper holds afterwards. Each adjust
 * test first sets its own session id, so counts stored for one session are kept apart from another
 * test's.
 */
package com.tormelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.tormelin.common.CommonConstants;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.testsupport.Server;
import com.tormelin.zone.push.ChapterPushHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The receivers ApplicationInit registers at start. */
@RunWith(RobolectricTestRunner.class)
public class StartupReceiversTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        Server.start();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Broadcasts the adjust id on the action that CommonConstants derives from the app, then
     * drains the main looper so the receiver has handled it by the time this returns. The report
     * to the server may still be in flight.
     */
    private void adjustId(String id) {
        app.sendBroadcast(new Intent(CommonConstants.getAction(app)).putExtra("KEY_ADJUST_ID", id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void commonReceiverReportsANonEmptyAdjustIdOnce() throws Exception {
        NetWriter.setSessionID("adjust-" + System.nanoTime());
        adjustId("adj-42");
        adjustId("adj-42");
        // The report goes out in the background; the server keeps what it got.
        long end = System.currentTimeMillis() + 5000;
        // Polls every 50 ms for up to 5 seconds. The assertions after the loop then fail on the
        // last value seen instead of hanging.
        while (!"adj-42".equals(Server.profile().getString("adjustId")) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals("adj-42", Server.profile().getString("adjustId"));
        // The same id was broadcast twice, but a count of 1 is expected, so the second identical
        // id must produce no second report.
        assertEquals(1, Server.profile().getIntValue("adjustReports"));
    }

    @Test
    public void commonReceiverSendsNothingForAnEmptyAdjustId() throws Exception {
        NetWriter.setSessionID("adjust-empty-" + System.nanoTime());
        adjustId("");
        // This is a fixed wait because there is no event to wait for when nothing is sent. This
        // fresh session's profile should then have no adjustReports key.
        Thread.sleep(500);
        assertFalse(Server.profile().containsKey("adjustReports"));
    }

    @Test
    public void connectivityChangeSetsThePushInterval() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Leaving no active network makes the receiver take the offline case. The interval
        // asserted below is the one it sets for that case.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(28800000L, ChapterPushHelper.getPushInterval());
    }
}
