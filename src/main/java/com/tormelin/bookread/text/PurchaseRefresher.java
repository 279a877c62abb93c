package com.tormelin.bookread.text;

import com.tormelin.mainutil.UserInfoHelper;

/**
 * After a purchase the server confirmed: the user's coins are asked for again (1001) and an open
 * reader reloads its chapter, which the server now answers as bought. Nothing is unlocked locally.
 */
public final class PurchaseRefresher {
    private PurchaseRefresher() {
    }

    public static void refresh() {
        UserInfoHelper.refresh();
        TextReaderHelper.refresh();
    }
}
