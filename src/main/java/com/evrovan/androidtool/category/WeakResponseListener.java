/*
 * Adapts Volley's success and error callbacks to a target that is held only weakly. Each callback
 * looks up the target and, if it is still reachable, passes it with the result to the subclass's
 * handleResponse or handleError. Once the target has been collected, results are dropped silently.
 */
package com.evrovan.androidtool.category;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;

public abstract class WeakResponseListener<E, T> implements Response.ErrorListener, Response.Listener<T> {
    private WeakReference<E> targetRef;

    /**
     * A null target is rejected up front, so a cleared reference can only mean the target was
     * collected.
     */
    WeakResponseListener(E e) {
        if (e == null) {
            throw new IllegalArgumentException("Params error. (e == null)");
        }
        this.targetRef = new WeakReference<E>(e);
    }

    @Override
    public void onResponse(T t) {
        E target = targetRef.get();
        if (target == null) {
            return;
        }
        handleResponse(target, t);
    }

    abstract void handleResponse(E target, T t);

    @Override
    public void onErrorResponse(VolleyError error) {
        E target = targetRef.get();
        if (target == null) {
            return;
        }
        handleError(target, error);
    }

    abstract void handleError(E target, VolleyError error);
}
