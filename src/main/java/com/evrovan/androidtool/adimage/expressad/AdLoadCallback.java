/*
 * Receives a loader's outcome for a page: a result, a failure message, or an error.
 */
package com.evrovan.androidtool.adimage.expressad;

import com.evrovan.androidtool.error.AdError2;

public interface AdLoadCallback<T> {
    void onSuccess(int page, T t);

    void onFailure(int page, String errMsg);

    void onError(int page, AdError2 error);
}
