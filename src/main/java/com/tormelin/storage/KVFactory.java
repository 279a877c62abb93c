package com.tormelin.storage;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Named key-value stores over SharedPreferences. The default store is the app's default
 * preferences file.
 */
public class KVFactory {
    private static Context context;
    private static final Map<String, KVStorage> stores = new ConcurrentHashMap<>();

    /** A new application (a new process, or a new test) gets its own stores. */
    public static void init(Context c) {
        Context app = c.getApplicationContext() != null ? c.getApplicationContext() : c;
        if (app != context) {
            stores.clear();
        }
        context = app;
    }

    public static KVStorage getDefault() {
        return getByName(context().getPackageName() + "_preferences");
    }

    public static KVStorage getByName(String name) {
        KVStorage storage = stores.get(name);
        if (storage == null) {
            storage = new KVStorage(context().getSharedPreferences(name, Context.MODE_PRIVATE));
            stores.put(name, storage);
        }
        return storage;
    }

    private static Context context() {
        if (context == null) {
            init(com.tormelin.ApplicationInit.appContext);
        }
        return context;
    }
}
