/*
 * Loads the language list with request 1301 and passes it to the view, and forwards the
 * frame-refresh local broadcast to the view as onResourceChange. The receiver is registered in
 * onCreate and unregistered in onDestroy, so onCreate must run before onDestroy; both calls use
 * the application context. Each callback reads the view through the weak reference of
 * BasePresenter and drops its work once the view is gone, so a closed screen is never called back.
 */
package com.tormelin.mvp.changelanguage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tormelin.ApplicationInit;
import com.tormelin.extend.HttpCallback;
import com.tormelin.extend.HttpHelper;
import com.tormelin.frame.FrameHelper;
import com.tormelin.mvp.BasePresenter;
import com.tormelin.mvp.IModel;
import com.tormelin.netprotocol.ProtocolData;

/**
 * Loads the languages (1301) and tells the view when the app's screens were refreshed in a new
 * language.
 */
public class ChangeLanguagePresenter extends BasePresenter<ChangeLanguageContract.View, IModel> implements ChangeLanguageContract.Presenter {
    private final HttpHelper httpHelper = new HttpHelper();
    /**
     * Runs on each ACTION_REFRESH_FRAME broadcast while registered; once the view has been
     * collected it does nothing.
     */
    private final BroadcastReceiver frameRefreshed = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ChangeLanguageContract.View view = getView();
            if (view != null) {
                view.onResourceChange();
            }
        }
    };

    public ChangeLanguagePresenter(ChangeLanguageContract.View view) {
        super(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LocalBroadcastManager.getInstance(ApplicationInit.appContext)
                .registerReceiver(frameRefreshed, new IntentFilter(FrameHelper.ACTION_REFRESH_FRAME));
    }

    @Override
    public void onDestroy() {
        // This presenter owns its own HttpHelper rather than the shared instance, so it releases
        // it here together with the receiver, before super.onDestroy clears the view reference.
        LocalBroadcastManager.getInstance(ApplicationInit.appContext).unregisterReceiver(frameRefreshed);
        httpHelper.release();
        super.onDestroy();
    }

    /** A failed request shows the network layer's toast; another answer shows its message. */
    @Override
    public void loadLanguageList() {
        HttpHelper.Builder<ProtocolData.Response_1301> builder = httpHelper.newBuilder();
        builder.responseClass = ProtocolData.Response_1301.class;
        builder.requestCode = 1301;
        builder.callback = new HttpCallback<ProtocolData.Response_1301>(0) {
            @Override
            public void onPulled(ProtocolData.Response_1301 data) {
                ChangeLanguageContract.View view = getView();
                if (view == null) {
                    return;
                }
                // 10000 is the success state; with any other state only the server's errMsg is
                // shown and the list is left as it was.
                if (data.resultState == 10000) {
                    view.onLanguageList(data);
                } else {
                    view.showMessage(data.errMsg);
                }
            }

            @Override
            public void onError(int code, Throwable error) {
            }
        };
        builder.request();
    }
}
