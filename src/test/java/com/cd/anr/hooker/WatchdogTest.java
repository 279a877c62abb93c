/*
 * Robolectric tests of the hooker's watchdogs. They cover a Firebase push whose async work never
 * ends and a broadcast receiver that goes async and never finishes. They also cover TaskManager's
 * choice of thread for delayed actions, by way number and by whether a config has been saved.
 * Reports are read from the analytics server's AppError events.
 */
package com.cd.anr.hooker;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.Process;

import com.cd.anr.hooker.checker.FirebasePushHooker;
import com.cd.anr.hooker.checker.TaskManager;
import com.tormelin.StartupTask;
import com.tormelin.testsupport.Run;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import top.canyie.pine1.Pine;

@RunWith(RobolectricTestRunner.class)
public class WatchdogTest extends HookerTestBase {

    @Test
    public void aPushWithoutEndAsyncIsReportedAsATimeout() throws Exception {
        // The push is started with a null PendingResult and never ended. Within 10000 the hooker
        // must report firebasePushTimeout. The message starts with isFinish:false and holds the
        // key fb_ followed by the intent's hashCode, and the process stays alive.
        config("firebasePushDelayTime", 5000, "firebaseBackTaskWay", 0, "processFirebasePush", 1);
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");

        FirebasePushHooker.start(null, app, push);

        Run.until(() -> report("firebasePushTimeout") != null, 10000);
        String message = report("firebasePushTimeout").getString("message");
        assertTrue(message, message.startsWith("processDelay1:1,isFinish:false"));
        assertTrue(message, message.contains("key2:fb_" + push.hashCode()));
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void processMode1FinishesThePushThatTimedOut() throws Exception {
        config("firebasePushDelayTime", 5000, "firebaseBackTaskWay", 0, "processFirebasePush", 1);
        // Holds the receiver's PendingResult so the test can see whether it was finished.
        BroadcastReceiver.PendingResult[] held = new BroadcastReceiver.PendingResult[1];
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                held[0] = goAsync();
                FirebasePushHooker.start(held[0], context, intent);
            }
        }, new IntentFilter("com.google.android.c2dm.intent.RECEIVE"), Context.RECEIVER_NOT_EXPORTED);
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName()));
        Run.until(() -> held[0] != null, 2000);

        // The shadow's future completes only when the PendingResult is finished. The test never
        // finishes it, so completion shows that the hooker did after the push timed out.
        Run.until(() -> shadowOf(held[0]).getFuture().isDone(), 10000);
    }

    @Test
    public void aReceiverThatDoesNotFinishIsReported() throws Exception {
        config("wayHookInput", 1, "applicationOnCreateTimeout", 60000, "switchHookInputNew", 4000, "hookReceiverWay", 1);
        StartupTask.run(app);
        Method goAsync = BroadcastReceiver.class.getMethod("goAsync");
        // The goAsync hook is not yet in place when StartupTask.run returns, so the test waits
        // until Pine reports the method hooked.
        Run.until(() -> Pine.isHooked(goAsync), 5000);

        // The receiver goes async (through the installed hook, as ART would call it) and never finishes.
        BroadcastReceiver.PendingResult[] held = new BroadcastReceiver.PendingResult[1];
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    held[0] = (PendingResult) Pine.callHooked(goAsync, this);
                } catch (Throwable e) {
                    throw new AssertionError(e);
                }
            }
        };
        app.registerReceiver(receiver, new IntentFilter("anr.test.SLOW"), Context.RECEIVER_NOT_EXPORTED);
        app.sendBroadcast(new Intent("anr.test.SLOW").setPackage(app.getPackageName()));
        Run.until(() -> held[0] != null, 2000);
        // Idles the main looper for 57 s of shadow time while the receiver stays unfinished. The
        // report's log must begin with the held PendingResult's toString.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(57));

        Run.until(() -> report("BroadcastReceiverTimeout") != null, 5000);
        String log = new JSONObject(report("BroadcastReceiverTimeout").getString("extra")).getString("log");
        assertTrue(log, log.startsWith(held[0].toString()));
    }

    @Test
    public void taskManagerRunsATaskByEachWay() {
        // With a config saved, each action runs by its own way. Way 0 runs on an Apm.anrhooker
        // thread. Way 1 runs on neither that nor a pool- thread. Way 2 runs on a pool- thread.
        config("jobMsgBackTaskWay", 0);
        // A concurrent map, because the three actions record their thread names from different
        // threads.
        Map<Integer, String> threads = new ConcurrentHashMap<>();
        for (int way = 0; way <= 2; way++) {
            int w = way;
            TaskManager.DelayAction action = new TaskManager.DelayAction("anr.test.way" + way, way, 200) {
                @Override
                public void run() {
                    threads.put(w, Thread.currentThread().getName());
                }
            };
            // Each action is registered under its key before it is posted.
            TaskManager.add(action.getKey(), action);
            action.post();
        }

        Run.until(() -> threads.size() == 3, 15000);
        assertTrue(threads.get(0).startsWith("Apm.anrhooker"));
        assertFalse(threads.get(1).startsWith("Apm.anrhooker") || threads.get(1).startsWith("pool-"));
        assertTrue(threads.get(2).startsWith("pool-"));
    }

    @Test
    public void untilTheConfigLoadsTasksRunOnTheExecutor() {
        String[] thread = new String[1];
        // No config is saved in this test, so even way 0 runs on a pool- thread and not on
        // Apm.anrhooker.
        TaskManager.DelayAction action = new TaskManager.DelayAction("anr.test.unloaded", 0, 100) {
            @Override
            public void run() {
                thread[0] = Thread.currentThread().getName();
            }
        };

        action.post();

        Run.until(() -> thread[0] != null, 5000);
        assertTrue(thread[0].startsWith("pool-"));
    }
}
