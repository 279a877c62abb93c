package com.cd.anr.hooker;

import android.app.Application;

import com.alibaba.fastjson.JSONObject;
import com.tormelin.shennong.config.SnServerConfig;
import com.tormelin.storage.KVFactory;
import com.tormelin.storage.KVStorage;
import com.tormelin.testsupport.Server;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * The hooker's config for one test (cleared after it), the reports it sent through the app's
 * analytics (AppError events, tag = report name, as the analytics server received them), and its
 * run-once latches opened again: the app's start in each test has already run StartupTask with the
 * config off.
 */
public abstract class HookerTestBase {
    protected Application app;
    private final Map<String, Integer> keys = new HashMap<>();

    @BeforeClass
    public static void startServer() throws Exception {
        Server.start();
    }

    @Before
    public void openHooker() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Server.newAnalyticsUser();
        set(AnrHooker.class, "isStarted", false);
        set(AnrHooker.class, "applicationHasBegin", false);
        set(AnrHooker.class, "applicationHasEnd", false);
        set(AnrHooker.class, "startTime", 0L);
        set(ConsumeInputEvents.class, "isStarted", false);
    }

    @After
    public void clearConfig() {
        KVStorage store = KVFactory.getByName("sn_server_config");
        for (String key : keys.keySet()) {
            store.putInt(key, 0);
        }
        store.putBoolean("sn_config_loaded", false);
    }

    /** Saves the config: key, value, key, value, ... */
    protected void config(Object... pairs) {
        Map<String, Integer> values = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], (Integer) pairs[i + 1]);
        }
        keys.putAll(values);
        SnServerConfig.save(values);
    }

    /** The first report of that name the analytics server received, or null. */
    protected JSONObject report(String name) {
        for (JSONObject report : Server.events("AppError")) {
            if (name.equals(report.getString("tag"))) {
                return report;
            }
        }
        return null;
    }

    protected static Object get(Class<?> owner, Object target, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    private static void set(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
