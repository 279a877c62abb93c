package com.cd.anr.hooker.system.binder;

import android.content.Context;
import android.os.IBinder;

import com.cd.anr.hooker.system.BaseHookHandle;
import com.cd.anr.hooker.system.HookedMethodHandler;
import com.cd.anr.hooker.system.MyProxy;
import com.tencent.matrix.util.MatrixLog;
import com.tencent.matrix.util.ReflectUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Puts a proxy in front of a system service: ServiceManager's cache then gives a binder whose
 * local interface is a proxy of the service's interface, and every call goes through the hook
 * handle's HookedMethodHandler for its method name (straight to the service when it has none).
 */
public abstract class BinderHook implements InvocationHandler {
    private static final String TAG = "Matrix.BinderHook";
    protected final Context mHostContext;
    protected final BaseHookHandle mHookHandles;
    protected Object mOldObj;

    public BinderHook(Context hostContext) {
        this.mHostContext = hostContext;
        this.mHookHandles = createHookHandle();
    }

    protected abstract BaseHookHandle createHookHandle();

    /** The name the service is registered under in ServiceManager. */
    protected abstract String getServiceName();

    /** The service interface's Stub class, whose asInterface wraps the raw binder. */
    protected abstract String getStubClassName();

    /** Puts the proxy where the framework already holds the service (a static cache). */
    protected void onInstalled(Object proxy) throws Throwable {
    }

    public void onInstall(ClassLoader classLoader) {
        try {
            Class<?> serviceManager = Class.forName("android.os.ServiceManager");
            final IBinder raw = (IBinder) serviceManager.getDeclaredMethod("getService", String.class)
                    .invoke(null, getServiceName());
            if (raw == null) {
                MatrixLog.i(TAG, "onInstall --> no service " + getServiceName());
                return;
            }
            Method asInterface = Class.forName(getStubClassName()).getDeclaredMethod("asInterface", IBinder.class);
            mOldObj = asInterface.invoke(null, raw);
            Class<?> serviceInterface = asInterface.getReturnType();
            final Object proxy = MyProxy.newProxyInstance(serviceInterface.getClassLoader(),
                    new Class<?>[]{serviceInterface}, this);
            IBinder proxyBinder = (IBinder) MyProxy.newProxyInstance(IBinder.class.getClassLoader(),
                    new Class<?>[]{IBinder.class}, (p, method, args) -> "queryLocalInterface".equals(method.getName())
                            ? proxy : call(raw, method, args));
            @SuppressWarnings("unchecked")
            Map<String, IBinder> cache = (Map<String, IBinder>) ReflectUtils.getField(serviceManager, "sCache").get(null);
            cache.put(getServiceName(), proxyBinder);
            onInstalled(proxy);
            MatrixLog.i(TAG, "onInstall --> hooked " + getServiceName());
        } catch (Throwable e) {
            MatrixLog.e(TAG, "onInstall --> " + getServiceName() + " error : " + e);
        }
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        HookedMethodHandler handler = mHookHandles.getHookedMethodHandler(method);
        try {
            return handler != null ? handler.invoke(mOldObj, method, args) : method.invoke(mOldObj, args);
        } catch (InvocationTargetException e) {
            throw declaredOrRuntime(method, e.getTargetException());
        }
    }

    private static Object call(Object target, Method method, Object[] args) throws Throwable {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw declaredOrRuntime(method, e.getTargetException());
        }
    }

    /** A proxy may throw only what the method declares: anything else goes out as a RuntimeException. */
    private static Throwable declaredOrRuntime(Method method, Throwable cause) {
        return MyProxy.isMethodDeclaredThrowable(method, cause) ? cause : new RuntimeException(cause);
    }
}
