package com.tormelin.zone.style;

import com.tormelin.netprotocol.netreader.NetWriter;

import java.util.concurrent.Executor;

/**
 * Holds the executor style pages build their views with, and the server links the style pages'
 * helpers use.
 */
public class StyleViewBuilder {
    private static Executor executor;

    public static void build(Executor mainExecutor, boolean force, Runnable onBuilt) {
        if (executor != null && !force) {
            return;
        }
        executor = mainExecutor;
        if (onBuilt != null) {
            mainExecutor.execute(onBuilt);
        }
    }

    /** Protocol 1013: which of the posted books have new chapters. */
    public static String getChapterUpdateUrl() {
        return new NetWriter().url(1013);
    }

    /** Called when a style page starts over; a page's builder keeps nothing between pages. */
    public void reset() {
    }
}
