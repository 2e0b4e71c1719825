/*
 * Loader contract: check whether it is enabled, start a load that reports to a callback, then read
 * the result.
 */
package com.evrovan.androidtool.adimage.expressad;

public interface AdLoader<T> {
    T getAd();

    boolean isEnabled();

    void load(AdLoadCallback<T> callback);
}
