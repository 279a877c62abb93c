package com.tormelin.zone.personal;

import com.tormelin.ApplicationInit;
import com.tormelin.db.AppDBHelper;
import com.tormelin.netprotocol.data.MsgInfo;
import com.tormelin.sdkpush.PushMng;

/** Stores received messages (run it on the database thread). */
public class MessageMetaDBHelper {

    /** Stores the message unless its id is stored already; true when it was stored now. */
    public static boolean addRecvMessage(MsgInfo msgInfo, boolean fromPush) {
        if (AppDBHelper.getMessageDao().countByMsgId(msgInfo.msgid) > 0) {
            return false;
        }
        return AppDBHelper.getMessageDao().insert(PushMng.getInstance(ApplicationInit.appContext).toContentValues(msgInfo));
    }
}
