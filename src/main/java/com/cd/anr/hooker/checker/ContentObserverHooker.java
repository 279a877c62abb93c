/*
 * Moves content-observer work onto one shared background handler thread and can wrap the system
 * "content" service binder so that calls through it are logged. hookContentService reads that
 * binder through ServiceManager by reflection, wraps it in a dynamic proxy backed by
 * ContentBinderProxy, and stores the proxy in ServiceManager's sCache map under the same name.
 * resetHandler waits 100 ms on the shared thread and then overwrites an observer's private
 * mHandler with the shared handler. It does this for every observer when ShennongEnv.isDebug() is
 * true, and otherwise only for class names on a fixed list when config allows it.
 */
package com.cd.anr.hooker.checker;

import android.annotation.SuppressLint;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Process;
import android.text.TextUtils;

import com.cd.anr.hooker.config.MyConfig;
import com.tormelin.shennong.common.env.ShennongEnv;
import com.tencent.matrix.util.MatrixHandlerThread;
import com.tencent.matrix.util.MatrixLog;
import com.tencent.matrix.util.ReflectUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;

public class ContentObserverHooker {

    private static final String TAG = "Matrix.ContentObserverHooker";

    public static final String CONTENT_SERVICE_NAME = "content";

    /**
     * Looked up on first use; if the lookup yields null, it is tried again on the next call.
     */
    private static Field mHandlerField;

    /**
     * Created once by getMyHandler; it runs resetHandler's delayed tasks and is also the handler
     * that resetHandler installs into observers.
     */
    private static Handler contentObserverHandler;

    private static Field getHandlerField() {
        if (mHandlerField == null) {
            mHandlerField = ReflectUtils.getField(ContentObserver.class, "mHandler");
        }
        return mHandlerField;
    }

    /**
     * The first call starts a background-priority thread and binds the handler to its looper;
     * later calls return that same handler, so posted tasks run one after another on a single
     * thread.
     */
    public static Handler getMyHandler() {
        if (contentObserverHandler == null) {
            HandlerThread contentObserverHandlerThread = MatrixHandlerThread.getNewHandlerThread("contentObserverHandler", Process.THREAD_PRIORITY_BACKGROUND);
            contentObserverHandler = new Handler(contentObserverHandlerThread.getLooper());
        }
        return contentObserverHandler;
    }

    public static class ContentBinderProxy implements InvocationHandler {

        private Object base;

        public ContentBinderProxy(Object base) {
            this.base = base;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

            MatrixLog.i(TAG, "ContentBinderProxy ---> method : " + method.getName());

            // Every method name is logged, but only register and unregister calls also get their
            // non-null arguments logged.
            if ((TextUtils.equals("registerContentObserver", method.getName())
                    || TextUtils.equals("unregisterContentObserver", method.getName())) && args != null && args.length > 0) {
                for (Object arg : args) {
                    if (arg != null) {
                        MatrixLog.i(TAG, "ContentBinderProxy ---> arg : " + arg.toString());
                    }
                }
            }

            try {
                return method.invoke(base, args);
            } catch (InvocationTargetException e) {
                // Unwraps the reflection wrapper so the caller sees the exception the real binder
                // threw; if there is no cause, the wrapper itself is rethrown.
                throw e.getCause() != null ? e.getCause() : e;
            }
        }

    }

    @SuppressLint("PrivateApi")
    private static void hookContentService() {
        try {
            Class<?> serviceManagerClass = Class.forName("android.os.ServiceManager");

            Method sGetServiceMethod = serviceManagerClass.getDeclaredMethod("getService", String.class);

            sGetServiceMethod.setAccessible(true);

            // A null result makes toString on the next line throw; the catch below logs it and the
            // cache is left unchanged.
            IBinder rawBinder = (IBinder) sGetServiceMethod.invoke(null, CONTENT_SERVICE_NAME);
            MatrixLog.i(TAG, "hookContentService ---> rawBinder : " + rawBinder.toString());
            IBinder hookBinder = (IBinder) Proxy.newProxyInstance(
                    serviceManagerClass.getClassLoader(),
                    new Class<?>[]{IBinder.class},
                    new ContentBinderProxy(rawBinder)
            );

            Field sCacheField = serviceManagerClass.getDeclaredField("sCache");

            sCacheField.setAccessible(true);

            @SuppressWarnings("unchecked")
            Map<String, IBinder> sCache = (Map<String, IBinder>) sCacheField.get(null);

            // Later lookups served from sCache return the proxy; code that already holds the raw
            // binder keeps using it.
            sCache.put(CONTENT_SERVICE_NAME, hookBinder);
        } catch (Throwable e) {
            MatrixLog.e(TAG, "hookContentService ---> error : " + e);
        }
    }

    /**
     * Requires a non-null handler. Matching is by substring of the runtime class name, so an inner
     * class such as Outer$1 matches whenever Outer does.
     */
    public static boolean isAsyncNotify(Object handler) {
        String clazzName = handler.getClass().getName();

        MatrixLog.i(TAG, "isAsyncNotify -> clazzName : " + clazzName);

        return clazzName.contains("com.sensorsdata.analytics")
                || clazzName.contains("ya.d")
                || clazzName.contains("s3.d")
                || clazzName.contains("t3.d")
                || clazzName.contains("ua.d")
                || clazzName.contains("com.unity3d.")
                || clazzName.contains("com.facebook.ads");
    }

    public static void resetHandler(Object obj) {
        if (obj == null) {
            return;
        }

        if (ShennongEnv.isDebug()) {
            getMyHandler().postDelayed(() -> {
                try {
                    // Any failure, including a field that could not be found, lands in the catch
                    // below and leaves the observer's handler as it was.
                    getHandlerField().set(obj, getMyHandler());

                    MatrixLog.i(TAG, "resetHandler  ---> handler : " + getHandlerField().get(obj) + ", obj : " + obj + ", field : " + getHandlerField());
                } catch (Throwable e) {
                    MatrixLog.e(TAG, "resetHandler  ---> error : " + e);
                }
            }, 100L);
        } else if (MyConfig.INSTANCE.isProcessContentObserver()) {
            getMyHandler().postDelayed(() -> {
                String clazzName = obj.getClass().getName();

                MatrixLog.i(TAG, "resetHandler -> clazzName : " + clazzName);

                // Same fragment list as isAsyncNotify; keep the two in step or they will disagree
                // about which observers are rerouted.
                if (clazzName.contains("com.sensorsdata.analytics")
                        || clazzName.contains("ya.d")
                        || clazzName.contains("s3.d")
                        || clazzName.contains("t3.d")
                        || clazzName.contains("ua.d")
                        || clazzName.contains("com.unity3d.")
                        || clazzName.contains("com.facebook.ads")) {
                    try {
                        getHandlerField().set(obj, getMyHandler());
                    } catch (Throwable e) {
                        MatrixLog.e(TAG, "resetHandler  ---> error : " + e);
                    }
                }
            }, 100L);
        }
    }

}
