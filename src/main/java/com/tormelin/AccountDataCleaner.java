package com.tormelin;

import com.tormelin.zone.sessionmanage.SessionManage;

/** Forgets the signed-in account on this device (after the account was deleted). */
public class AccountDataCleaner {

    public static void clear() {
        SessionManage.save(null);
    }
}
