package com.tormelin.common.data;

/** The image loader for views: the one DataCache holds. */
public final class DrawablePulloverFactory {
    private DrawablePulloverFactory() {
    }

    public static IDrawablePullover createDrawablePullover() {
        return DataCache.getInstance().getDrawablePullover();
    }
}
