/*
 * Both create and release lock the pool. create pops a released object or asks the factory for a
 * new one, and release clears the object through the factory before it keeps it.
 */
package com.tormelin.common.data;

import java.util.ArrayDeque;
import java.util.Collection;

/** Keeps up to maxSize released objects and hands them out again before making new ones. */
public class ObjectPool<T> {
    private final ObjectFactory<T> factory;
    private final int maxSize;
    private final ArrayDeque<T> free = new ArrayDeque<>();

    public ObjectPool(ObjectFactory<T> factory, int maxSize) {
        this.factory = factory;
        this.maxSize = maxSize;
    }

    public synchronized T create() {
        T item = free.poll();
        return item != null ? item : factory.create();
    }

    public synchronized void release(T item) {
        if (item == null) {
            return;
        }
        factory.release(item);
        // factory.release still runs on an object that is dropped here; an object already held is
        // not pushed twice, and with maxSize 0 nothing is reused.
        if (free.size() < maxSize && !free.contains(item)) {
            free.push(item);
        }
    }

    public void release(Collection<? extends T> items) {
        if (items != null) {
            for (T item : items) {
                release(item);
            }
        }
    }
}
