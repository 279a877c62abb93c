/*
 * init registers one handler for registerContentObserver. For each argument whose class is
 * ContentObserver's Transport, it reads the Transport's mContentObserver and passes it to
 * ContentObserverHooker.resetHandler before the real call. The config flag is read on every call,
 * so turning hookContentObserver on or off takes effect without installing again.
 */
package com.cd.anr.hooker.system.handle;

import android.content.Context;

import com.cd.anr.hooker.checker.ContentObserverHooker;
import com.cd.anr.hooker.config.MyConfig;
import com.cd.anr.hooker.system.BaseHookHandle;
import com.cd.anr.hooker.system.HookedMethodHandler;
import com.tencent.matrix.util.ReflectUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * registerContentObserver: with hookContentObserver on, the ContentObserver behind the call's
 * transport is handed to ContentObserverHooker.resetHandler (its changes may move off the main
 * thread), then the call goes on to the service.
 */
public class IContentServiceHookHandle extends BaseHookHandle {
    /**
     * Static, so it is looked up from the first Transport seen and shared by all instances; a null
     * lookup is tried again on the next call.
     */
    private static Field observerField;

    public IContentServiceHookHandle(Context hostContext) {
        super(hostContext);
    }

    @Override
    public void init() {
        sHookedMethodHandlers.put("registerContentObserver", new HookedMethodHandler(mHostContext) {
            @Override
            public Object invoke(Object receiver, Method method, Object[] args) throws Throwable {
                // A reflective call with no parameters gets null args.
                if (MyConfig.INSTANCE.hookContentObserver() && args != null) {
                    for (Object arg : args) {
                        if (arg != null && arg.getClass().getName().equals("android.database.ContentObserver$Transport")) {
                            if (observerField == null) {
                                observerField = ReflectUtils.getField(arg.getClass(), "mContentObserver");
                            }
                            // resetHandler gets null when the field was not found.
                            ContentObserverHooker.resetHandler(observerField == null ? null : observerField.get(arg));
                        }
                    }
                }
                // The registration reaches the service whether or not an observer was passed on.
                return super.invoke(receiver, method, args);
            }
        });
    }
}
