package com.cd.anr.hooker.system;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * Handles the calls of one hooked service method. This one passes them on to the real service;
 * subclasses change what a call does.
 */
public class HookedMethodHandler {
    protected final Context mHostContext;

    public HookedMethodHandler(Context hostContext) {
        this.mHostContext = hostContext;
    }

    /** The call on the real service (receiver); its InvocationTargetException goes to the caller. */
    public Object invoke(Object receiver, Method method, Object[] args) throws Throwable {
        return method.invoke(receiver, args);
    }
}
