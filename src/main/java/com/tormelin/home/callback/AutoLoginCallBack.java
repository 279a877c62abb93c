package com.tormelin.home.callback;

import com.tormelin.netprotocol.ProtocolData;

/**
 * Told of an automatic login's answer (null when it failed), then that it has finished.
 */
public abstract class AutoLoginCallBack {
    public final int requestType;

    public AutoLoginCallBack(int requestType) {
        this.requestType = requestType;
    }

    public abstract void onUserInfo(ProtocolData.GetUserInfoResponse response);

    public abstract void onFinished();
}
