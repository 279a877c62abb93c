package com.cd.anr.hooker;

import android.app.Application;

import com.tormelin.analytics.AnalyticsManager;
import com.tormelin.shennong.config.SnServerConfig;
import com.tormelin.storage.KVFactory;
import com.tormelin.storage.KVStorage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The hooker's config for one test (cleared after it), the reports it sent through the app's
 * analytics (AppError events, tag = report name), and its run-once latches opened again: the app's
 * start in each test has already run StartupTask with the config off.
 */
public abstract class HookerTestBase {
    protected Application app;
    protected final List<JSONObject> reports = new CopyOnWriteArrayList<>();
    private final AnalyticsManager.EventListener listener = (event, properties) -> {
        if ("AppError".equals(event)) {
            reports.add(properties);
        }
    };
    private final Map<String, Integer> keys = new HashMap<>();

    @Before
    public void openHooker() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AnalyticsManager.getInstance().addEventListener(listener);
        set(AnrHooker.class, "isStarted", false);
        set(AnrHooker.class, "applicationHasBegin", false);
        set(AnrHooker.class, "applicationHasEnd", false);
        set(AnrHooker.class, "startTime", 0L);
        set(ConsumeInputEvents.class, "isStarted", false);
    }

    @After
    public void clearConfig() {
        AnalyticsManager.getInstance().removeEventListener(listener);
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

    /** The first report of that name, or null. */
    protected JSONObject report(String name) {
        for (JSONObject report : reports) {
            if (name.equals(report.optString("tag"))) {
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
