/*
 * Runnable that forwards its run call to AnrHooker.onApplicationCreateTimeout.
 */
package com.cd.anr.hooker;

public final class AnrHookerRunnable implements Runnable {
    @Override
    public void run() {
        AnrHooker.onApplicationCreateTimeout();
    }
}
