/*
 * Callbacks are delivered through one looper's handler, and protocol requests go out through
 * HttpHelper. pull and pullWithData both reach send, which completes the URL, fills in a builder
 * and, when HttpHelper answers, posts back to the handler before it ends any LoadMonitor and calls
 * the DataCallback. pullCached reads a stored reply with HttpCacheHelper, on the FrameConst
 * executor when async, and posts the outcome the same way. onPrepare runs on the caller's thread,
 * before the request is issued.
 */
package com.tormelin.common.data;

import android.os.Handler;
import android.os.Looper;

import android.content.ContentValues;

import com.tormelin.analytics.LoadMonitor;
import com.tormelin.common.UrlUtil;
import com.tormelin.extend.HttpCacheHelper;
import com.tormelin.extend.HttpCallback;
import com.tormelin.extend.HttpHelper;
import com.tormelin.frame.FrameConst;

import java.util.concurrent.Executor;

/** Runs each task on the given looper's thread, in the order given. */
public class DataExecutor implements Executor {
    /**
     * Every DataCallback method this class calls after a reply runs through this handler.
     */
    private final Handler handler;

    public DataExecutor(Looper looper) {
        handler = new Handler(looper);
    }

    @Override
    public void execute(Runnable command) {
        // Handler.post returns false once the looper is quitting; throwing keeps the Executor
        // contract instead of dropping the task without a word.
        if (!handler.post(command)) {
            throw new java.util.concurrent.RejectedExecutionException(handler.getLooper() + " is quitting");
        }
    }

    /** Where a protocol's reply with these parameters is kept (see DataCacheUtil). */
    public String buildKey(RequestType type, int code, DataRequest request, ContentValues values, Class<?> cls) {
        // type.name() becomes the sub-key, so ACT with code 1001 yields a file named 1001_
        // followed by the MD5 hash and .json.
        return DataCacheUtil.getNdDataPath(code, type.name(), values, cls);
    }

    /**
     * Sends protocol code at url (a bare "?query" goes to the server) and tells the callback on
     * this executor's thread. A good reply is kept at storeKey; unless force, one of the last
     * minute may answer.
     */
    public <T> void pull(RequestType type, int code, String url, Class<T> cls, DataRequest request, String storeKey,
                         DataCallback callback, boolean force) {
        // A null body makes this a plain request, not a POST, and force decides whether a stored
        // reply may answer.
        send(code, url, cls, request, storeKey, callback, force, null);
    }

    /** As pull, posting data as the request body. */
    public <T> void pullWithData(RequestType type, int code, String url, Class<T> cls, DataRequest request, String storeKey,
                                 DataCallback callback, byte[] data) {
        // Forced in every case, so a request with a body never takes a cached reply.
        send(code, url, cls, request, storeKey, callback, true, data);
    }

    /** The reply kept at storeKey, read off the executor's thread when async; a failure if none. */
    @SuppressWarnings("unchecked")
    public <T> void pullCached(RequestType type, final int code, final Class<T> cls, final DataRequest request, final String storeKey,
                               boolean async, final DataCallback callback) {
        Runnable read = new Runnable() {
            @Override
            public void run() {
                HttpCacheHelper.Builder<T> builder = new HttpCacheHelper.Builder<>(0);
                builder.setResponseClass(cls);
                builder.cachePath = storeKey;
                // A null load is reported below as onFailure with resultCode -1 and no cause.
                final T cached = builder.load();
                // Even when the read runs synchronously the outcome is posted, so the callback
                // runs later on the executor's thread and not inside pullCached.
                execute(new Runnable() {
                    @Override
                    public void run() {
                        if (cached != null) {
                            callback.onPulled(code, cached, request);
                        } else {
                            callback.onFailure(code, -1, request, null);
                        }
                    }
                });
            }
        };
        if (async) {
            FrameConst.execute(read);
        } else {
            read.run();
        }
    }

    @SuppressWarnings("unchecked")
    private <T> void send(final int code, String url, Class<T> cls, final DataRequest request, String storeKey,
                          final DataCallback callback, boolean force, byte[] data) {
        // A request that is itself a LoadMonitor is timed directly; otherwise its pullMonitor is
        // used, and a null request has no monitor.
        final LoadMonitor monitor = request instanceof LoadMonitor ? (LoadMonitor) request : request == null ? null : request.pullMonitor;
        HttpHelper.Builder<T> builder = HttpHelper.instance.newBuilder();
        builder.responseClass = cls;
        builder.requestCode = code;
        // A bare "?query" gets the server base, and a session id is added when the link has none.
        builder.url = UrlUtil.buildUrl(url);
        builder.savePath = storeKey;
        // useCache is the inverse of force.
        builder.useCache = !force;
        builder.postData = data;
        // A body switches the request to POST.
        builder.post = data != null;
        builder.silent = true;
        // HttpHelper calls back on its own thread, so each callback below posts again to this
        // executor.
        builder.callbackInMainThread = false;
        if (callback != null) {
            // onPrepare gets the body bytes (null for pull) as its netWriter argument.
            callback.onPrepare(storeKey, data);
        }
        if (monitor != null) {
            monitor.onLoadStart();
        }
        builder.callback = new HttpCallback<T>(0) {
            @Override
            public void onPulled(final T result) {
                execute(new Runnable() {
                    @Override
                    public void run() {
                        if (monitor != null) {
                            // The monitor ends before the callback, with true for a parsed reply.
                            monitor.onLoadEnd(true);
                        }
                        if (callback != null) {
                            callback.onPulled(code, result, request);
                        }
                    }
                });
            }

            @Override
            public void onError(final int resultCode, final Throwable error) {
                execute(new Runnable() {
                    @Override
                    public void run() {
                        if (monitor != null) {
                            monitor.onLoadEnd(false);
                        }
                        if (callback != null) {
                            // Errors reach onFailure with HttpHelper's result code and throwable;
                            // send never calls onError.
                            callback.onFailure(code, resultCode, request, error);
                        }
                    }
                });
            }
        };
        builder.request();
    }
}
