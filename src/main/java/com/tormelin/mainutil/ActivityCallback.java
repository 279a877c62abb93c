package com.tormelin.mainutil;

import com.tormelin.netprotocol.ProtocolData;

/** Progress of a user-info request (SessionUtils.requestUserInfo), on the main thread. */
public interface ActivityCallback {
    void onStart();

    void onSuccess(ProtocolData.GetUserInfoResponse response);

    void onError();

    void onComplete();
}
