package com.tormelin.mainutil;

import com.tormelin.extend.HttpCallback;
import com.tormelin.extend.HttpHelper;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.zone.sessionmanage.SessionManage;
import com.tormelin.zone.sessionmanage.action.AutoLoginHandle;

/** The session's user as the server sees it (protocol 1001). */
public class SessionUtils {

    /**
     * Asks the server for the session's user (userId 0: whoever the session is). onSuccess only
     * for resultState 10000; every other outcome is onError; onComplete last.
     */
    public static void requestUserInfo(long userId, final ActivityCallback callback) {
        NetWriter writer = new NetWriter();
        if (userId != 0) {
            writer.append("UserId", userId);
        }
        HttpHelper.Builder<ProtocolData.GetUserInfoResponse> builder = HttpHelper.instance.newBuilder();
        builder.responseClass = ProtocolData.GetUserInfoResponse.class;
        builder.requestCode = AutoLoginHandle.PROTOCOL_USER_INFO;
        builder.url = writer.url(AutoLoginHandle.PROTOCOL_USER_INFO);
        builder.callback = new HttpCallback<ProtocolData.GetUserInfoResponse>(0) {
            @Override
            public void onPulled(ProtocolData.GetUserInfoResponse response) {
                if (response.resultState == 10000) {
                    callback.onSuccess(response);
                } else {
                    callback.onError();
                }
                callback.onComplete();
            }

            @Override
            public void onError(int code, Throwable error) {
                callback.onError();
                callback.onComplete();
            }
        };
        callback.onStart();
        builder.request();
    }

    /** Reads the session's user again and makes it the session (e.g. the new visitor after a log-off). */
    public static void refreshLoginState() {
        requestUserInfo(0L, new ActivityCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(ProtocolData.GetUserInfoResponse response) {
                SessionManage.save(AutoLoginHandle.toSessionInfo(response));
            }

            @Override
            public void onError() {
            }

            @Override
            public void onComplete() {
            }
        });
    }
}
