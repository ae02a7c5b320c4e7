/*
 * Lazily created single instance: create() runs once, on the first get(), and every get() returns
 * that instance.
 */
package com.almefen.pipiyuewan.app;

public abstract class Singleton<T> {
    private volatile T instance;

    protected abstract T create();

    public final T get() {
        T result = instance;
        if (result == null) {
            synchronized (this) {
                result = instance;
                if (result == null) {
                    result = create();
                    instance = result;
                }
            }
        }
        return result;
    }
}
