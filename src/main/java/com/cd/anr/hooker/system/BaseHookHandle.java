/*
 * Base for a table of HookedMethodHandler objects keyed by method name. Subclasses fill the table
 * in init, which the constructor calls, and may add a handler for every public declared method of
 * the class from getHookedClass via addAllMethodFromHookedClass. Lookup is by name only, so
 * overloads share one handler.
 */
package com.cd.anr.hooker.system;

import android.content.Context;

import com.tencent.matrix.util.MatrixLog;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class BaseHookHandle {
    protected static final String TAG = "Matrix.BaseHookHandle";
    protected Context mHostContext;
    /**
     * A plain HashMap with no locking; values may be null, as newBaseHandler returns null unless
     * overridden.
     */
    protected Map<String, HookedMethodHandler> sHookedMethodHandlers = new HashMap<>(5);

    public BaseHookHandle(Context hostContext) {
        this.mHostContext = hostContext;
        // init runs inside the base constructor, before subclass field initializers, so it sees
        // those fields at their default values.
        init();
    }

    public abstract void init();

    public Class<?> getHookedClass() throws ClassNotFoundException {
        return null;
    }

    public HookedMethodHandler newBaseHandler() throws ClassNotFoundException {
        return null;
    }

    public void addAllMethodFromHookedClass() {
        try {
            Class<?> hookedClass = getHookedClass();
            if (hookedClass != null) {
                Method[] methods = hookedClass.getDeclaredMethods();
                if (methods != null && methods.length > 0) {
                    for (Method method : methods) {
                        if (Modifier.isPublic(method.getModifiers())) {
                            // Entries put earlier, as by init, are kept; each new name gets a
                            // fresh handler, and overloaded methods collapse to one entry.
                            if (!sHookedMethodHandlers.containsKey(method.getName())) {
                                sHookedMethodHandlers.put(method.getName(), newBaseHandler());
                            }
                        }
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            MatrixLog.w(TAG, "init addAllMethodFromHookedClass error", e);
        }
    }

    public HookedMethodHandler getHookedMethodHandler(Method method) {
        if (method != null) {
            return sHookedMethodHandlers.get(method.getName());
        }
        return null;
    }

    public Set<String> getHookedMethodNames() {
        return sHookedMethodHandlers.keySet();
    }

}
