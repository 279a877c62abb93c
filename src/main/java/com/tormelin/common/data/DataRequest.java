package com.tormelin.common.data;

import android.content.ContentValues;

import com.tormelin.extend.HttpCallback;
import com.tormelin.extend.HttpHelper;

import java.util.HashMap;

/** One protocol request with its bookkeeping flag, sent through HttpHelper. */
public class DataRequest {
    /** Caller-defined flag (the data executor reads it). */
    public int flag;

    /**
     * Sends protocol {@code code} at {@code url} ({@link RequestType#ACT}) and parses the reply
     * into {@code cls}. {@code values} are extra query parameters; a good reply is saved at
     * {@code savePath} when given; unless {@code force}, a reply of the last minute may answer.
     * The callback may be null.
     */
    public <T> HttpHelper.Request<T> send(RequestType type, int code, String url, Class<T> cls, ContentValues values,
                                          String savePath, HttpCallback<T> callback, boolean force) {
        if (type != RequestType.ACT) {
            throw new IllegalArgumentException("unsupported request type " + type);
        }
        HttpHelper.Builder<T> builder = HttpHelper.instance.newBuilder();
        builder.responseClass = cls;
        builder.requestCode = code;
        builder.url = url;
        if (values != null) {
            HashMap<String, Object> params = new HashMap<>();
            for (String key : values.keySet()) {
                params.put(key, values.get(key));
            }
            builder.params = params;
        }
        builder.savePath = savePath;
        builder.useCache = !force;
        builder.callback = callback;
        builder.silent = callback == null;
        return builder.request();
    }

    /** Times this request for the page that sent it (DataExecutor starts and ends it). */
    public com.tormelin.analytics.LoadMonitor pullMonitor;

    public DataRequest() {
    }

    public DataRequest(int flag) {
        this.flag = flag;
    }
}
