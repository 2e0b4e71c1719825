package com.evrovan.androidtool.util;

import android.view.View;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/** Keeps (weakly) the tracked views that have been attached to a window, and logs each attach. */
public class ViewTracker {

    private static final Map<View, Boolean> ATTACHED = Collections.synchronizedMap(new WeakHashMap<View, Boolean>());

    public static void onAttached(View view) {
        if (view != null) {
            ATTACHED.put(view, Boolean.TRUE);
            LogUtil.d("ViewTracker", "attached " + view.getClass().getSimpleName() + ", tracked " + ATTACHED.size());
        }
    }
}
