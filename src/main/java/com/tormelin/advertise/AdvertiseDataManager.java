package com.tormelin.advertise;

import android.os.Bundle;
import android.text.TextUtils;

import com.tormelin.extend.HttpCallback;
import com.tormelin.extend.HttpHelper;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The server's ad lists (protocol 40037) per request id: an id stands for the ad units a page
 * asked for. A fresh list for an id goes to the listener that asked and to those added for the
 * id until it is removed; AdvertiseResponseHandler turns a reply into a DataResult. Used on the
 * main thread.
 */
public class AdvertiseDataManager {
    public static final int PROTOCOL = 40037;

    public interface DataListener {
        void onNewData(DataResult dataResult);

        void onResponse(int protocol, ProtocolData.Response_40037 response);
    }

    /** A list the server gave: its ads, the list's tag and the extras its ads load with. */
    public static class DataResult {
        public List<AdvertiseConfig.AdvertiseItem> items;
        public String tag;
        public Bundle extra;
    }

    private static final Map<Integer, List<String>> units = new HashMap<>();
    private static final Map<Integer, List<DataListener>> listeners = new HashMap<>();

    /** The id of this list of ad units (the same units give the same id). */
    public static int getRequestId(List<String> unitIds) {
        int id = unitIds.hashCode();
        units.put(id, new ArrayList<>(unitIds));
        return id;
    }

    public static void addListener(int requestId, DataListener listener) {
        List<DataListener> list = listeners.get(requestId);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(requestId, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public static void removeListener(int requestId, DataListener listener) {
        List<DataListener> list = listeners.get(requestId);
        if (list != null) {
            list.remove(listener);
        }
    }

    /** Asks the server for the id's list again (useCache: a reply of the last minute may answer). */
    public static void requestData(final int requestId, final DataListener listener, boolean useCache) {
        List<String> ids = units.get(requestId);
        if (ids == null || ids.isEmpty()) {
            return;
        }
        HttpHelper.Builder<ProtocolData.Response_40037> builder = HttpHelper.instance.newBuilder();
        builder.responseClass = ProtocolData.Response_40037.class;
        builder.requestCode = PROTOCOL;
        builder.setNetWriter(new NetWriter().append("AdUnitIds", TextUtils.join(",", ids)));
        builder.useCache = useCache;
        builder.silent = true;
        builder.callback = new HttpCallback<ProtocolData.Response_40037>(0) {
            @Override
            public void onPulled(ProtocolData.Response_40037 response) {
                if (response == null) {
                    return;
                }
                if (listener != null) {
                    listener.onResponse(PROTOCOL, response);
                }
                List<DataListener> added = listeners.get(requestId);
                if (added != null) {
                    for (DataListener l : new ArrayList<>(added)) {
                        if (l != listener) {
                            l.onResponse(PROTOCOL, response);
                        }
                    }
                }
            }

            @Override
            public void onError(int code, Throwable error) {
            }
        };
        builder.request();
    }
}
