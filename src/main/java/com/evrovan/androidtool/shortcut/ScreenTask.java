package com.evrovan.androidtool.shortcut;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.evrovan.androidtool.device.AdminManager;
import com.evrovan.androidtool.util.PreferenceUtil;

/** The one-key lock screen offer: offered once where device admin exists; accepting tells the listener. */
public class ScreenTask {

    private static final String KEY_ACCEPTED = "screen_task_accepted";
    private static final String KEY_FROM = "screen_task_from";

    public interface ScreenTaskListener {
        void onGranted();
    }

    private ScreenTaskListener mListener;

    public void setListener(ScreenTaskListener listener) {
        mListener = listener;
    }

    public boolean canShow(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        if (!activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_DEVICE_ADMIN)) {
            return false;
        }
        return !PreferenceUtil.getBoolean(activity, KEY_ACCEPTED, false);
    }

    /** from is the entry: 0 a plain launch (nothing to do), others the guide or dialog that was accepted. */
    public void start(Activity activity, int from) {
        if (activity == null || from <= 0) {
            return;
        }
        // The offer counts as accepted once the rights are granted; with them the screen locks.
        if (AdminManager.getInstance(activity).isActive()) {
            PreferenceUtil.putBoolean(activity, KEY_ACCEPTED, true);
            AdminManager.getInstance(activity).lockNow();
        }
        PreferenceUtil.putInt(activity, KEY_FROM, from);
        if (mListener != null) {
            mListener.onGranted();
        }
    }
}
