package com.tormelin;

import com.tormelin.analytics.AnalyticsManager;
import com.tormelin.testsupport.Run;
import com.tormelin.testsupport.Server;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** A start after the privacy terms were agreed on an earlier run. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LaterStartTest.AgreedApp.class)
public class LaterStartTest {
    public static class AgreedApp extends ApplicationInit {
        @Override
        public void onCreate() {
            getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE).edit().putBoolean("hasAgreePrivacyOnDialog", true).commit();
            // A new process: analytics holds no app of an earlier test, and no earlier app's task thread or sender runs.
            ReflectionHelpers.setField(AnalyticsManager.getInstance(), "application", null);
            Server.endEarlierAnalytics();
            super.onCreate();
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        Server.start();
    }

    @Test
    public void appInfoReachesTheServer() {
        // The analytics user stays the earlier tests' (a new one now would come after AppInfo):
        // this start's AppInfo is the one with its deviceId.
        Server.online();
        Run.until(() -> Server.events("AppInfo").stream().anyMatch(e -> ApplicationInit.deviceId.equals(e.getString("deviceId"))), 10000);
    }
}
