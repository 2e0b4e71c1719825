package com.evrovan.androidtool.self;

import android.content.Context;
import android.text.TextUtils;

import com.evrovan.androidtool.util.PreferenceUtil;

/** Whether a self-update is on offer: running as the main app and a newer version code ("nvc") is stored. */
public class SelfUpdateUtil {

    public static boolean isSelfUpdateEnabled(Context context) {
        if (context == null || !SelfModeSetter.isMain()) {
            return false;
        }
        String nvc = PreferenceUtil.getPreferences(context).getString("nvc", "");
        if (TextUtils.isEmpty(nvc)) {
            return false;
        }
        try {
            int newCode = Integer.parseInt(nvc.trim());
            int current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            return newCode > current;
        } catch (Exception e) {
            return false;
        }
    }
}
