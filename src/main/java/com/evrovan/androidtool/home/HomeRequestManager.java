package com.evrovan.androidtool.home;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/** In hosted (not main) mode, remembers the screens opened and closes them when the home screen is released. */
public class HomeRequestManager {

    private static HomeRequestManager sInstance;

    private final List<WeakReference<Activity>> mActivities = new ArrayList<WeakReference<Activity>>();

    public static synchronized HomeRequestManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new HomeRequestManager();
        }
        return sInstance;
    }

    public synchronized void bindActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        for (int i = mActivities.size() - 1; i >= 0; i--) {
            Activity bound = mActivities.get(i).get();
            if (bound == null || bound.isFinishing()) {
                mActivities.remove(i);
            } else if (bound == activity) {
                return;
            }
        }
        mActivities.add(new WeakReference<Activity>(activity));
    }

    public synchronized void release() {
        for (WeakReference<Activity> ref : mActivities) {
            Activity activity = ref.get();
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        mActivities.clear();
    }
}
