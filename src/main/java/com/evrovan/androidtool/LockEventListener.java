package com.evrovan.androidtool;

/** Told of the lock screen's life cycle and of what happens to its messages. */
public interface LockEventListener {

    void start();

    void resume();

    void pause();

    void stop();

    void onBeanAdded(LockItem item);

    void onBeanUpdated(LockItem item);

    void onBeanRemoved(LockItem item);

    void onBeanClicked(LockItem item);
}
