package com.tormelin.sdkpush;

import com.tormelin.netprotocol.data.MsgInfo;

/** Told of each message stored from a poll (fromPush false) or a push. */
public interface RefreshMessageListener {
    void onNewMessageReceive(MsgInfo msgInfo, boolean fromPush);
}
