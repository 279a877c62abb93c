/*
 * Lazily builds the value with create() under the object's own lock, so concurrent get calls share
 * one result; a null from create is retried on the next get.
 */
package com.cd.anr.hooker.system;

public abstract class Singleton<T> 
{
    private T mInstance;

    public abstract T create();

    public T get() {
        synchronized (this) {
            if (mInstance == null) {
                mInstance = create();
            }
            return mInstance;
        }
    }
}
