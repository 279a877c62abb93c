package com.tormelin.common.data;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Shared pools, one per class of objects made with their no-argument constructor. */
public class ObjectPoolCenter {
    private static final Map<Class<?>, ObjectPool<?>> POOLS = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    public static <T> ObjectPool<T> getInstance(final Class<T> type) {
        return (ObjectPool<T>) POOLS.computeIfAbsent(type, t -> new ObjectPool<>(new ObjectFactory<T>() {
            @Override
            public T create() {
                try {
                    return type.getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }

            @Override
            public void release(Object o) {
                if (o instanceof java.util.Map) {
                    ((java.util.Map<?, ?>) o).clear();
                } else if (o instanceof java.util.Collection) {
                    ((java.util.Collection<?>) o).clear();
                }
            }
        }, 32));
    }

    public static <T> ObjectPool<T> create(ObjectFactory<T> factory, int maxSize) {
        return new ObjectPool<>(factory, maxSize);
    }
}
