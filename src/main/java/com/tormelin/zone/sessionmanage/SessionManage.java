package com.tormelin.zone.sessionmanage;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.tormelin.storage.KVFactory;

/**
 * The current user session, kept in the "session" store so it survives a restart.
 */
public class SessionManage {
    private static final String KEY = "session_info";

    /** Null until a session is restored or a login answers. */
    public static volatile UserSessionInfo sessionInfo;

    /** Restores the session saved by the last run, if any. */
    public static void init(Context context) {
        String saved = KVFactory.getByName("session").getString(KEY, null);
        if (saved != null) {
            try {
                sessionInfo = JSON.parseObject(saved, UserSessionInfo.class);
            } catch (Exception e) {
                sessionInfo = null;
            }
        }
    }

    public static void save(UserSessionInfo info) {
        sessionInfo = info;
        KVFactory.getByName("session").putString(KEY, info == null ? null : JSON.toJSONString(info));
    }

    /** A signed-in user, not a guest (visitor) session. */
    public static boolean isLoggedIn() {
        UserSessionInfo info = sessionInfo;
        return info != null && !info.isGuest;
    }
}
