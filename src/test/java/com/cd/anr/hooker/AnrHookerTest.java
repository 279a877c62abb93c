/*
 * Robolectric tests of AnrHooker's start-up. They check what StartupTask.run installs given the
 * saved config and the build fingerprint, and the report of a main-thread message that runs too
 * long. They also cover the timer around application onCreate and a report saved in one start and
 * sent in the next. The hooker's private state is read by reflection. Reports are looked up among
 * the AppError events the analytics server received.
 */
package com.cd.anr.hooker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Process;
import android.util.Printer;

import com.cd.anr.hooker.util.CommonUtils;
import com.tencent.matrix.trace.core.LooperMonitor;
import com.tencent.matrix.trace.core.MessageOp;
import com.tormelin.StartupTask;
import com.tormelin.testsupport.Run;
import com.tormelin.testsupport.Server;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnrHookerTest extends HookerTestBase {

    /**
     * The size of MessageOp's static listeners list, so a test can count how many StartupTask
     * added.
     */
    private static int messageListeners() throws Exception {
        return ((List<?>) get(MessageOp.class, null, "listeners")).size();
    }

    /**
     * The main Looper's logging Printer, read from its private mLogging field.
     */
    private static Printer mainLooperPrinter() throws Exception {
        return (Printer) get(Looper.class, Looper.getMainLooper(), "mLogging");
    }

    @Test
    public void startInstallsOnceAndWatchesTheMainLooper() throws Exception {
        // With the config on, two runs must install once. Afterwards there is one new MessageOp
        // listener, the start time stays the same, and a LooperMonitor is the main looper's
        // printer.
        config("wayHookInput", 1, "applicationOnCreateTimeout", 60000);
        int before = messageListeners();

        StartupTask.run(app);
        long startTime = AnrHooker.INSTANCE.getAppStartTime();
        StartupTask.run(app);

        assertTrue(startTime > 0);
        assertEquals(startTime, AnrHooker.INSTANCE.getAppStartTime());
        assertEquals(before + 1, messageListeners());
        assertTrue(mainLooperPrinter() instanceof LooperMonitor);
    }

    @Test
    public void withTheConfigOffStartInstallsNothing() throws Exception {
        int before = messageListeners();

        // The first run has no config saved. The second has only wayHookInput, without
        // applicationOnCreateTimeout. Neither run sets a start time or adds a listener.
        StartupTask.run(app);
        config("wayHookInput", 1);
        StartupTask.run(app);

        assertEquals(0, AnrHooker.INSTANCE.getAppStartTime());
        assertEquals(before, messageListeners());
        // With wayHookInput back at 0, exitApp must leave the process alive.
        config("wayHookInput", 0);
        CommonUtils.INSTANCE.exitApp();
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void onAnEmulatorNothingStarts() throws Exception {
        config("wayHookInput", 1, "applicationOnCreateTimeout", 60000);
        // With this build fingerprint, StartupTask.run leaves the start time at 0 and isStarted
        // false even though the config is on.
        ShadowBuild.setFingerprint("generic/sdk_gphone64_x86_64/emu64x:15/AE3A/1:userdebug/dev-keys");

        StartupTask.run(app);

        assertEquals(0, AnrHooker.INSTANCE.getAppStartTime());
        assertFalse((Boolean) get(AnrHooker.class, null, "isStarted"));
    }

    @Test
    public void aMainThreadMessageThatRunsTooLongIsReportedWithItsStack() throws Exception {
        // The clock thread below moves the shadow clock 25 × 200 = 5000 ms, which is more than the
        // configured 3600, so the blocked-thread check has to report.
        config("wayHookInput", 1, "applicationOnCreateTimeout", 60000, "mainThreadFullBlockedTime", 3600);
        StartupTask.run(app);
        Printer printer = mainLooperPrinter();

        // The same line the Looper logs before a dispatch. The Finished line below closes the
        // message.
        printer.println(">>>>> Dispatching to Handler (android.os.Handler) {1} null: 1");
        // The main thread stays in one place (join) while 5 s pass and its stack is sampled.
        Thread clock = new Thread(() -> {
            for (int i = 0; i < 25; i++) {
                ShadowSystemClock.advanceBy(Duration.ofMillis(200));
                try {
                    // Sleeping between steps spreads the 25 advances over real time instead of
                    // letting them happen all at once.
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        clock.start();
        clock.join();
        printer.println("<<<<< Finished to Handler (android.os.Handler) {1} null");

        Run.until(() -> report("checkMainThreadFullBlocked") != null, 5000);
        String message = report("checkMainThreadFullBlocked").getString("message");
        assertTrue(message, message.contains("java.lang.Thread.join"));
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void theApplicationOnCreateTimerReportsASlowStart() throws Exception {
        // The sleep of 3700 is longer than the 3600 timeout, so the timer has expired before
        // applicationOnCreateEnd(1). The report is tagged applicationOnCreateTimeout1 and its
        // message holds isNormal : 1.
        config("wayHookInput", 1, "applicationOnCreateTimeout", 3600);
        StartupTask.run(app);
        Thread.sleep(3700);
        AnrHooker.INSTANCE.applicationOnCreateEnd(1);

        Run.until(() -> report("applicationOnCreateTimeout1") != null, 5000);
        assertTrue(report("applicationOnCreateTimeout1").getString("message").contains("isNormal : 1"));
    }

    @Test
    public void aSavedReportIsSentOnTheNextStart() throws Exception {
        SharedPreferences store = app.getSharedPreferences("anrhooker_reportdata", Context.MODE_PRIVATE);
        // A malformed record and then a well-formed one with duration 12000. The store keeps the
        // second as a ;name#message# entry.
        JobInfoSchedulerServiceHooker.saveReportData("broken record");
        JobInfoSchedulerServiceHooker.saveReportData("applicationOnCreateTimeout", "applicationOnCreate_exit isNormal:0", 12000);
        assertTrue(store.getString("anrhooker_reportdata_key", "").contains(";applicationOnCreateTimeout#applicationOnCreate_exit isNormal:0#"));

        // The next start: StartupTask.run, then the end of ApplicationInit.onCreate.
        config("wayHookInput", 1, "applicationOnCreateTimeout", 60000);
        StartupTask.run(app);
        AnrHooker.INSTANCE.applicationOnCreateEnd(1);

        // On the next start, exactly one AppError is sent, with duration 12000 in its extra. The
        // stored string is emptied and the malformed record never arrives.
        Run.until(() -> report("applicationOnCreateTimeout") != null, 5000);
        assertTrue(new JSONObject(report("applicationOnCreateTimeout").getString("extra")).getString("duration").equals("12000"));
        assertEquals(1, Server.events("AppError").size());
        assertEquals("", store.getString("anrhooker_reportdata_key", null));
        assertNull(report("broken record"));
    }
}
