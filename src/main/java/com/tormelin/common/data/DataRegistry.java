package com.tormelin.common.data;

import java.util.concurrent.ConcurrentHashMap;

/** The factory for each data class, registered by the application in every process. */
public final class DataRegistry {
    private static final ConcurrentHashMap<Class<?>, DataFactory> FACTORIES = new ConcurrentHashMap<>();

    private DataRegistry() {
    }

    public static void register(Class<?> type, DataFactory factory) {
        FACTORIES.put(type, factory);
    }

    /** The factory registered for the class, or null. */
    public static DataFactory getFactory(Class<?> type) {
        return FACTORIES.get(type);
    }
}
