package com.tormelin.common.data;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Pools of reusable objects, one per class: create() hands out a released instance or a new one
 * (the class's no-argument constructor); release() empties a map or collection and keeps it for
 * the next create(). A released object must not be used again by its releaser.
 */
public class ObjectPoolCenter<T> {
    private static final int MAX_POOLED = 16;
    private static final Map<Class<?>, ObjectPoolCenter<?>> pools = new ConcurrentHashMap<>();

    private final Class<T> cls;
    private final ArrayDeque<T> free = new ArrayDeque<>();

    private ObjectPoolCenter(Class<T> cls) {
        this.cls = cls;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T> ObjectPoolCenter<T> getInstance(Class<T> cls) {
        return (ObjectPoolCenter<T>) pools.computeIfAbsent(cls, c -> new ObjectPoolCenter(c));
    }

    public T create() {
        synchronized (free) {
            T pooled = free.poll();
            if (pooled != null) {
                return pooled;
            }
        }
        try {
            return cls.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(cls + " has no usable no-argument constructor", e);
        }
    }

    public void release(T object) {
        if (object == null) {
            return;
        }
        if (object instanceof Map) {
            ((Map<?, ?>) object).clear();
        } else if (object instanceof Collection) {
            ((Collection<?>) object).clear();
        }
        synchronized (free) {
            if (free.size() < MAX_POOLED && !free.contains(object)) {
                free.push(object);
            }
        }
    }
}
