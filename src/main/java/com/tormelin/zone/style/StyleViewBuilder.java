package com.tormelin.zone.style;

import java.util.concurrent.Executor;

/**
 * Holds the executor style pages build their views with.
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
}
