package com.tormelin.home;

import java.util.ArrayList;
import java.util.List;

/**
 * Which home dialogs were shown since start-up, so the home screen shows each at most once.
 */
public class DialogConst {
    /** True while a home dialog waits to be shown. */
    public static boolean pendingShow;
    private static final List<String> shown = new ArrayList<>();

    public static synchronized void reset() {
        shown.clear();
    }

    public static synchronized void record(String name) {
        shown.add(name);
    }

    public static synchronized boolean hasShown(String name) {
        return shown.contains(name);
    }
}
