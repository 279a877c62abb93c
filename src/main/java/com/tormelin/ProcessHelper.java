package com.tormelin;

import android.os.Process;

/**
 * Facts about the running process, taken once at start-up.
 */
public class ProcessHelper {
    public static int pid;
    public static long startElapsed;

    public static void init() {
        pid = Process.myPid();
        startElapsed = Process.getStartElapsedRealtime();
    }
}
