/*
 * Inflates layouts off the main thread and delivers them back on the UI thread. inflate() fills a
 * pooled InflateRequest and queues an InflateRunnable on a SerialExecutor that wraps the supplied
 * executor. The runnable inflates with a cloned LayoutInflater, calls the listener's background
 * hook, then posts performDelivery to the activity's UI thread. performDelivery inflates
 * synchronously if no view was produced, calls onInflateFinished and returns the request to the
 * pool. pauseInflating, resumeInflating and shutdown are passed straight to the executor.
 */
package com.tormelin.frame.inflate;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;
import androidx.core.util.Pools;

import com.tormelin.analytics.AnalyticsSa;
import com.tormelin.common.data.Recyclable;
import com.tormelin.frame.FrameConst;
import com.tormelin.frame.SerialExecutor;
import com.tormelin.frame.Utils;
import com.tormelin.resources.ResourceUtils;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;

import org.json.JSONObject;

/**
 * 异步inflater
 */
public final class AsyncLayoutInflater {

    public static final String TAG = "AsyncLayoutInflater";

    public InflaterWrapper inflaterWrapper;
    public final WeakReference<Activity> activityRef;
    public final SerialExecutor executor;
    /**
     * Keeps up to 10 released requests for reuse; acquire returns null when the pool is empty, and
     * obtainRequest covers that by allocating a new one.
     */
    public final Pools.SynchronizedPool<AsyncLayoutInflater.InflateRequest> requestPool = new Pools.SynchronizedPool<>(10);

    /**
     * Worker threads never touch baseInflater; they share one clone that is created on first use.
     */
    public static class InflaterWrapper {
        public final LayoutInflater baseInflater; // 主线程创建
        public LayoutInflater cloneInflater;// 异步线程clone创建

        public AsyncLayoutInflater asyncInflater;

        public InflaterWrapper(AsyncLayoutInflater asyncInflater, LayoutInflater inflater) {
            this.asyncInflater = asyncInflater;
            baseInflater = inflater;
        }

        @WorkerThread
        public final synchronized LayoutInflater getThreadSafeInflater() {
            if (null == cloneInflater) {
                cloneInflater = baseInflater.cloneInContext(baseInflater.getContext());
            }
            return cloneInflater;
        }

        public Context getContext() {
            return baseInflater.getContext();
        }

        public View inflate(@LayoutRes int layoutRes, @Nullable ViewGroup parent, boolean attachToRoot) {
            final LayoutInflater inflater;
            // Picks the inflater by the calling thread, so the same wrapper serves performDelivery
            // on the UI thread and InflateRunnable on a worker.
            if (Utils.isMainThread()) {// 主线程
                inflater = baseInflater;
            } else {
                inflater = getThreadSafeInflater();
            }
            // Both callers here pass attachToRoot false, so parent only supplies layout params and
            // the returned view is unattached.
            View view = inflater.inflate(layoutRes, parent, attachToRoot);
            return view;
        }


    }

    public interface OnInflateFinishedListener {

        /**
         * 执行在主线程中
         */
        void onInflateFinished(@NonNull View view, @LayoutRes int resid, @Nullable ViewGroup parent);

        /**
         * 执行在异步处理的子线程
         */
        @WorkerThread
        void onInflateInBackground(@NonNull View view, @LayoutRes int resid, @Nullable ViewGroup parent);
    }

    /**
     * Carries one inflation job from inflate() through the worker and back to the UI thread; view
     * stays null if background inflation threw.
     */
    public static class InflateRequest implements Recyclable {
        public InflaterWrapper inflater;
        @LayoutRes
        public int layoutRes;
        public ViewGroup parent;
        public OnInflateFinishedListener listener;
        public View view;

        @Override
        public void onRelease() {
            listener = null;
            inflater = null;
            parent = null;
            layoutRes = 0;
            view = null;
        }
    }

    /**
     * android的,inflate不是线程安全的;
     * <p>
     * 这里如果需要嵌套异步,需要注意线程安全;
     */
    public AsyncLayoutInflater(@NonNull Activity context, Executor executor) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflaterWrapper = new InflaterWrapper(this, inflater);

        // Held weakly so that queued work does not keep the activity reachable.
        activityRef = new WeakReference<>(context);

        this.executor = new SerialExecutor(executor);
    }

    public void shutdown() {
        executor.shutdown();
    }

    /**
     * 执行异步
     *
     * @param resid    The resource id of the layout to inflate.
     * @param parent   The parent that the inflated view will be attached to.
     *                 This can be <code>null</code> if the inflated layout is to have no parent.
     * @param callback The callback to invoke when the inflation is finished.
     */
    @UiThread
    public void inflate(@LayoutRes int resid, @Nullable ViewGroup parent,
                         @NonNull OnInflateFinishedListener callback) {
        // Requests come from the pool, and performDelivery returns them after delivery.
        InflateRequest request = obtainRequest();
        request.inflater = inflaterWrapper;
        request.layoutRes = resid;
        request.parent = parent;
        request.listener = callback;
        // The runnable holds this inflater only weakly, so if it is collected before the job
        // finishes, the result is never delivered.
        executor.execute(new InflateRunnable(this, request));
    }

    public void pauseInflating() {
        executor.pause();
    }

    public void resumeInflating() {
        executor.resume();
    }

    public InflateRequest obtainRequest() {
        InflateRequest obj = requestPool.acquire();
        if (null == obj) {
            obj = new InflateRequest();
        }
        return obj;
    }

    public final void performDelivery(InflateRequest request) {
        try {
            // A null view means background inflation threw; inflating again here on the UI thread
            // uses baseInflater.
            if (null == request.view) {
                request.view = inflaterWrapper.inflate(request.layoutRes, request.parent, false);
            }
            if (null != request.listener) {
                request.listener.onInflateFinished(request.view, request.layoutRes, request.parent);
            }
        } catch (Exception e) {
            // Errors from inflation or from the listener are reported, not rethrown, and the
            // request is still recycled below.
            logInflateError(e, request);
        }
        if (null != request) {
            recycleRequest(request);
        }
    }

    /**
     * 若执行延时,可能已经被清理掉了;
     */
    public void recycleRequest(@Nullable AsyncLayoutInflater.InflateRequest request) {
        if (null == request) {
            return;
        }
        // Released before going back to the pool, so a reused request starts empty with layoutRes
        // 0.
        request.onRelease();
        requestPool.release(request);
    }

    public static class InflateRunnable implements Runnable {
        public final InflateRequest request;
        public final WeakReference<AsyncLayoutInflater> inflaterRef;

        public InflateRunnable(AsyncLayoutInflater inflater, InflateRequest request) {
            inflaterRef = new WeakReference<>(inflater);
            this.request = request;
        }

        @Override
        public void run() {
            try {
                // Runs on the executor's thread, so InflaterWrapper picks the shared clone; a
                // failure leaves view null for performDelivery to retry.
                request.view = request.inflater.inflate(request.layoutRes, request.parent, false);
            } catch (Throwable e) {
                logInflateError(e, request);
            }

            // When FrameConst.DEBUG is set, each job sleeps 150 ms after inflating.
            if (FrameConst.DEBUG) {
                try {
                    Thread.sleep(150);
                } catch (InterruptedException e) {
                }
            }
            try {
                if (null != request.view) {
                    // Called only with a successfully inflated view, still on the worker thread.
                    request.listener.onInflateInBackground(request.view, request.layoutRes, request.parent);
                }
            } catch (Exception e) {
                AnalyticsSa.reportThrowable(e, 5, "AsyncLayoutInflater");
            }

            // The inflater is checked twice, here and inside the posted runnable, because it can
            // be collected between the background work and the UI callback.
            final AsyncLayoutInflater inflater = inflaterRef.get();
            if (null == inflater) {
                return;
            }

            FrameConst.runOnUiThread(inflater.activityRef.get(), new Runnable() {
                @Override
                public void run() {
                    AsyncLayoutInflater inflater1 = inflaterRef.get();
                    if (null == inflater1) {
                        return;
                    }
                    inflater1.performDelivery(request);
                }
            });
        }
    }

    /**
     * Builds a JSON payload with the layout's resource name and the context class name, then
     * reports the stack trace; any failure while building or reporting is swallowed, so logging
     * never throws into its caller.
     */
    public static void logInflateError(Throwable e, InflateRequest request) {
        try {
            JSONObject json = new JSONObject();
            json.put("inflate_layout", ResourceUtils.getResourceName(request.layoutRes));
            Context context = request.inflater.getContext();
            if (null != context) {
                json.put("inflate_activity", context.getClass().getName());
            }
            AnalyticsSa.reportError(Log.getStackTraceString(e), json, 5, TAG);
        } catch (Throwable ex) {
        }
    }

    public interface Provider {
        AsyncLayoutInflater getAsyncLayoutInflater();
    }
}
