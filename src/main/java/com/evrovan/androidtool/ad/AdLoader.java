/*
 * Declares how one ad is loaded for a named position: the loader gets a router that starts each ad
 * source, the router answers through the list callback, and the loader hands a single ad or error
 * to the caller's callback.
 */
package com.evrovan.androidtool.ad;

import java.util.List;

public interface AdLoader {

    void loadAd(String position, AdSourceRouter router, AdCallback callback);

    interface AdCallback<T, Q, G> {
        void onAdLoaded(T object);
        void onError(int code, String message);

        void onExpressLoaded(Q expressObject);

        void onNativeLoaded(G nativeExpressADData2);

    }

    interface AdListCallback<T, E, Q, G> {

        void onTtLoaded(List<T> list);
        void onTtError(int code, String message);
        void onTtExpressLoaded(List<E> list);
        void onTtExpressError(int code, String message);
        void onQdLoaded(List<Q> list);
        void onQdError(int code, String message);

        void onGdtLoaded(List<G> list);

    }

    interface AdSourceRouter {
        void loadTt(AdListCallback listener);
        void loadQd(AdListCallback listener);
        void loadGdt(AdListCallback listener);
    }

}
