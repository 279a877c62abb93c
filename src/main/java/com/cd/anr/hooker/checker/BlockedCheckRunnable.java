/*
 * Runnable that calls MainThreadBlockedChecker.logRunInMainThread when run; the int-argument
 * constructor ignores its value.
 */
package com.cd.anr.hooker.checker;

public final class BlockedCheckRunnable implements Runnable {
    public BlockedCheckRunnable() {
    }

    @Override
    public final void run() {
        MainThreadBlockedChecker.logRunInMainThread();
    }

    public BlockedCheckRunnable(int variant) {
    }
}
