package com.tormelin.common.data;

import android.content.Context;

/** Makes and takes back the objects of an ObjectPool. */
public interface ObjectFactory<T> {
    T create();

    default T create(Context context) {
        return create();
    }

    /** Clears an object given back, before it is kept for reuse. */
    default void release(Object o) {
    }
}
