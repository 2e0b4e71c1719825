// Stand-in for the mini-game SDK: lazily created single instance.
package com.cmcm.cmgame.utils;

/** Creates the instance on the first get() and returns the same one afterwards. */
public abstract class SingletonHolder<T> {
    private volatile T instance;

    protected abstract T createInstance();

    public T get() {
        if (instance == null) {
            synchronized (this) {
                if (instance == null) {
                    instance = createInstance();
                }
            }
        }
        return instance;
    }
}
