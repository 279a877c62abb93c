package com.tormelin.common.data;

/**
 * Holds the app's one image loader (IDrawablePullover), made by the factory that the application
 * registers. One loader is kept, so its memory cache serves every screen.
 */
public class DataCache {
    private static final DataCache INSTANCE = new DataCache();

    private DataFactory drawableFactory;
    private IDrawablePullover drawablePullover;

    public static DataCache getInstance() {
        return INSTANCE;
    }

    /** A new factory takes effect at once: the loader made by the old one is released. */
    public static void registerFactory(DataFactory factory) {
        synchronized (INSTANCE) {
            if (INSTANCE.drawablePullover != null) {
                INSTANCE.drawableFactory.release(INSTANCE.drawablePullover);
                INSTANCE.drawablePullover = null;
            }
            INSTANCE.drawableFactory = factory;
        }
    }

    /** The registered factory's loader, made on first use; null while no factory is registered. */
    public synchronized IDrawablePullover getDrawablePullover() {
        if (drawablePullover == null && drawableFactory != null) {
            drawablePullover = (IDrawablePullover) drawableFactory.create();
        }
        return drawablePullover;
    }

    public void clearMemoryCache() {
        IDrawablePullover pullover;
        synchronized (this) {
            pullover = drawablePullover;
        }
        if (pullover != null) {
            pullover.clearMemoryCache();
        }
    }
}
