package com.cd.anr.hooker.system.handle;

import android.content.Context;

import com.cd.anr.hooker.config.MyConfig;
import com.cd.anr.hooker.system.HookedMethodHandler;
import com.cd.anr.hooker.util.CommonUtils;
import com.tencent.matrix.util.MatrixUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A service call made on the main thread may hold it at most MAIN_THREAD_LIMIT_TIME ms: the call
 * runs on a worker and, when the service has not answered by then, the main thread gets the last
 * answer to the same call (or 0 / false / null) and the wait is reported. Other threads call
 * straight through, and each answer is remembered.
 */
public class TimeLimitedHandler extends HookedMethodHandler {
    private static final ExecutorService WORKER = Executors.newCachedThreadPool();
    private final Map<String, Object> lastResults = new ConcurrentHashMap<>();

    public TimeLimitedHandler(Context hostContext) {
        super(hostContext);
    }

    protected boolean isLimited() {
        return true;
    }

    @Override
    public Object invoke(Object receiver, Method method, Object[] args) throws Throwable {
        String key = method.getName() + Arrays.deepToString(args);
        if (!isLimited() || !MatrixUtil.isMainThread()) {
            return remember(key, method.invoke(receiver, args));
        }
        Future<Object> call = WORKER.submit(() -> remember(key, method.invoke(receiver, args)));
        try {
            return call.get(MyConfig.MAIN_THREAD_LIMIT_TIME, TimeUnit.MILLISECONDS);
        } catch (ExecutionException e) {
            throw e.getCause() instanceof InvocationTargetException ? e.getCause()
                    : new InvocationTargetException(e.getCause());
        } catch (TimeoutException e) {
            CommonUtils.INSTANCE.reportData("binderCallTimeout", method.getName() + " answered from the last call",
                    key, 1, 0L, 0L, MyConfig.MAIN_THREAD_LIMIT_TIME);
            Object last = lastResults.get(key);
            return last != null ? last : defaultOf(method.getReturnType());
        }
    }

    private Object remember(String key, Object result) {
        if (result != null) {
            lastResults.put(key, result);
        }
        return result;
    }

    private static Object defaultOf(Class<?> type) {
        if (type == boolean.class) {
            return false;
        } else if (type == int.class) {
            return 0;
        } else if (type == long.class) {
            return 0L;
        } else if (type == float.class) {
            return 0f;
        }
        return null;
    }
}
