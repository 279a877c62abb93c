package com.tormelin.common.data;

import java.util.ArrayDeque;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One pool of reusable objects per class. New objects come from the class's DataRegistry factory
 * when one is registered, else from its no-argument constructor; released Recyclables are
 * cleared (onRelease) before they are handed out again.
 */
public class ObjectPoolCenter<T> {
    private static final int MAX_SIZE = 64;
    private static final ConcurrentHashMap<Class<?>, ObjectPoolCenter<?>> POOLS = new ConcurrentHashMap<>();

    private final Class<T> type;
    private final ArrayDeque<T> free = new ArrayDeque<>();

    private ObjectPoolCenter(Class<T> type) {
        this.type = type;
    }

    @SuppressWarnings("unchecked")
    public static <T> ObjectPoolCenter<T> getInstance(Class<T> type) {
        ObjectPoolCenter<?> pool = POOLS.get(type);
        if (pool == null) {
            POOLS.putIfAbsent(type, new ObjectPoolCenter<>(type));
            pool = POOLS.get(type);
        }
        return (ObjectPoolCenter<T>) pool;
    }

    @SuppressWarnings("unchecked")
    public T create() {
        synchronized (free) {
            T obj = free.poll();
            if (obj != null) {
                return obj;
            }
        }
        DataFactory factory = DataRegistry.getFactory(type);
        if (factory != null) {
            return (T) factory.create();
        }
        try {
            return type.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("cannot create " + type, e);
        }
    }

    public void release(Object obj) {
        if (!type.isInstance(obj)) {
            return;
        }
        if (obj instanceof Recyclable) {
            ((Recyclable) obj).onRelease();
        } else if (obj instanceof java.util.Map) {
            ((java.util.Map<?, ?>) obj).clear();
        } else if (obj instanceof java.util.Collection) {
            ((java.util.Collection<?>) obj).clear();
        }
        synchronized (free) {
            if (free.size() < MAX_SIZE && !free.contains(obj)) {
                free.push(type.cast(obj));
            }
        }
    }

    /** Releases each object of the list, as release(Object) does. */
    public void release(java.util.Collection<? extends T> items) {
        if (items != null) {
            for (T item : items) {
                release((Object) item);
            }
        }
    }

    /** A pool of its own: objects the factory makes, up to maxSize kept for reuse. */
    public static <T> ObjectPool<T> create(ObjectFactory<T> factory, int maxSize) {
        return new ObjectPool<>(factory, maxSize);
    }
}
