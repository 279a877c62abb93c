package com.tormelin.mainutil;

import com.tormelin.zone.sessionmanage.action.AutoLoginHandle;

/**
 * Keeps the signed-in user's info (coins, VIP, name) up to date.
 */
public class UserInfoHelper {
    /** Asks the server for the user's info (protocol 1001) and saves it as the session. */
    public static void refresh() {
        AutoLoginHandle.INSTANCE.autoLogin(null, true, false, null);
    }
}
