package com.evrovan.androidtool.monitor;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's live activities in creation order and knows which one is on top.
 */
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    private static ActivityLifecycleTracker sInstance;

    private final List<WeakReference<Activity>> mActivities = new ArrayList<WeakReference<Activity>>();
    private WeakReference<Activity> mResumed;

    private ActivityLifecycleTracker() {
    }

    public static synchronized ActivityLifecycleTracker getInstance() {
        if (sInstance == null) {
            sInstance = new ActivityLifecycleTracker();
        }
        return sInstance;
    }

    /** The resumed activity, or else the last created one still alive; null when there is none. */
    public synchronized Activity getTopActivity() {
        if (mResumed != null && mResumed.get() != null) {
            return mResumed.get();
        }
        for (int i = mActivities.size() - 1; i >= 0; i--) {
            Activity activity = mActivities.get(i).get();
            if (activity != null && !activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }

    @Override
    public synchronized void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (indexOf(activity) < 0) {
            mActivities.add(new WeakReference<Activity>(activity));
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public synchronized void onActivityResumed(Activity activity) {
        mResumed = new WeakReference<Activity>(activity);
    }

    @Override
    public synchronized void onActivityPaused(Activity activity) {
        if (mResumed != null && mResumed.get() == activity) {
            mResumed = null;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public synchronized void onActivityDestroyed(Activity activity) {
        int index = indexOf(activity);
        if (index >= 0) {
            mActivities.remove(index);
        }
        if (mResumed != null && mResumed.get() == activity) {
            mResumed = null;
        }
    }

    /** Index of the activity, dropping entries whose activity is gone; -1 when absent. */
    private int indexOf(Activity activity) {
        int found = -1;
        for (int i = mActivities.size() - 1; i >= 0; i--) {
            Activity a = mActivities.get(i).get();
            if (a == null) {
                mActivities.remove(i);
                if (found > i) {
                    found--;
                }
            } else if (a == activity) {
                found = i;
            }
        }
        return found;
    }
}
