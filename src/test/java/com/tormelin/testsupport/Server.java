package com.tormelin.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sensorsdata.analytics.android.sdk.AnalyticsMessages;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.TrackTaskManager;
import com.sensorsdata.analytics.android.sdk.core.tasks.ThreadNameConstants;
import com.sensorsdata.analytics.android.sdk.data.adapter.DbAdapter;
import com.tormelin.extend.HttpHelper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import bookserver.BookServer;
import bookserver.UserState;

/**
 * The book server stand-in, started once for the test run.
 */
public final class Server {
    private static BookServer server;
    private static String url;

    private Server() {
    }

    public static synchronized void start() throws Exception {
        if (server == null) {
            server = new BookServer(0);
            url = server.start();
        }
        // Tests with a server of their own point the settings at it (stopped since): back to this one.
        System.setProperty("tormelin.server.url", url);
        System.setProperty("tormelin.probe.address", url.substring("http://".length(), url.length() - 1));
        System.setProperty("tormelin.analytics.url", url + "sa");
    }

    /**
     * This test's app as a new install to analytics: the SDK's anonymous id anew and no events kept
     * from earlier tests (the SDK keeps both across the tests' app starts; it sends its store in
     * batches by time and drops up to a batch's last row id, so a long backlog can lose one), and
     * {@link #online()}. Both are done before this returns: the SDK's deleteAll leaves the delete
     * to its sending thread, and here its tasks run in no set order (each test's app starts it
     * anew, with one more thread taking its tasks), so a test's first events could be deleted, or
     * stored under the old id.
     */
    public static void newAnalyticsUser() {
        SensorsDataAPI sdk = SensorsDataAPI.sharedInstance(RuntimeEnvironment.getApplication());
        CountDownLatch emptied = new CountDownLatch(1);
        TrackTaskManager.getInstance().addTrackEventTask(() -> {
            DbAdapter.getInstance().deleteAllEvents();
            emptied.countDown();
        });
        try {
            emptied.await();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        String oldId = sdk.getAnonymousId();
        sdk.resetAnonymousId();
        long end = System.currentTimeMillis() + 10000;
        while (java.util.Objects.equals(oldId, sdk.getAnonymousId()) && System.currentTimeMillis() < end) {
            Thread.yield();
        }
        online();
    }

    /**
     * Analytics as in a new process, called before the app starts: the task threads and the senders
     * of earlier tests' apps are stopped, each after the work it is doing. In a process one thread
     * takes the SDK's tasks, in order; here the earlier apps' threads take from the same static
     * queue, so this app's flush could run beside its first insert, and the flush's read of the new
     * database closed it under the insert, which the SDK then drops. The senders all send from the
     * SDK's one store, which is this app's once it starts, and after a post a sender deletes the
     * store's rows up to the post's last row id: an earlier app's post answered after this app
     * stored its first events would delete them unsent (its rows are numbered from 1 again).
     */
    public static void endEarlierAnalytics() {
        for (Thread taker : Thread.getAllStackTraces().keySet()) {
            if (taker.getName().equals(ThreadNameConstants.THREAD_TASK_QUEUE)) {
                // It waits on the queue, and ends when interrupted.
                taker.interrupt();
                join(taker);
            }
        }
        Map<Context, SensorsDataAPI> apis = ReflectionHelpers.getStaticField(SensorsDataAPI.class.getSuperclass(), "sInstanceMap");
        for (SensorsDataAPI api : new ArrayList<>(apis.values())) {
            ExecutorService pool = ReflectionHelpers.getField(ReflectionHelpers.getField(api, "mTrackTaskManagerThread"), "mPool");
            pool.shutdown();
            try {
                pool.awaitTermination(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        Map<Context, AnalyticsMessages> senders = ReflectionHelpers.getStaticField(AnalyticsMessages.class, "S_INSTANCES");
        List<AnalyticsMessages> earlier;
        synchronized (senders) {
            earlier = new ArrayList<>(senders.values());
        }
        for (AnalyticsMessages sender : earlier) {
            Handler worker = ReflectionHelpers.getField(ReflectionHelpers.getField(sender, "mWorker"), "mHandler");
            worker.getLooper().quitSafely();
            join(worker.getLooper().getThread());
        }
    }

    private static void join(Thread thread) {
        try {
            thread.join();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The manifest's network permission granted as at install, and Wi-Fi (Robolectric grants none
     * and its network has no transport: the SDK would keep its events).
     */
    public static void online() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
    }

    /**
     * The properties of each analytics event of that name the server has received from the app's
     * user, in order; the SDK flushes what it holds first.
     */
    public static List<JSONObject> events(String name) {
        SensorsDataAPI sdk = SensorsDataAPI.sharedInstance(RuntimeEnvironment.getApplication());
        sdk.flush();
        UserState user = server.user(sdk.getDistinctId());
        List<JSONObject> found = new ArrayList<>();
        synchronized (user) {
            for (Object e : user.state("events", JSONArray::new)) {
                if (name.equals(((JSONObject) e).getString("event"))) found.add(((JSONObject) e).getJSONObject("properties"));
            }
        }
        return found;
    }

    /** The current session's user as the server answers it (1001, all its fields), asked off the main thread. */
    public static JSONObject profile() throws Exception {
        HttpHelper.Builder<String> b = HttpHelper.instance.newBuilder();
        b.responseClass = String.class;
        b.requestCode = 1001;
        java.util.concurrent.FutureTask<String> task = new java.util.concurrent.FutureTask<>(b::executeSync);
        new Thread(task).start();
        return JSON.parseObject(task.get());
    }
}
