package com.evrovan.androidtool.shortcut;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.evrovan.androidtool.MobileTools;
import com.evrovan.androidtool.clean.CleanCacheActivity;
import com.evrovan.androidtool.util.Utils;

/** Adds the one-key clean shortcut, which opens the junk scan, to the home screen. */
public class OneKeyCleanTask extends AsyncTask<Integer, Void, Boolean> {

    public static final String SHORTCUT_NAME = "一键清理";

    /** The "from" value CleanCacheActivity receives when opened from this shortcut. */
    public static final int FROM_SHORTCUT = 2;

    public static Intent shortcutIntent(Context context) {
        Intent intent = new Intent(context, CleanCacheActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.putExtra("from", FROM_SHORTCUT);
        return intent;
    }

    @Override
    protected Boolean doInBackground(Integer... params) {
        Context context = MobileTools.getInstance();
        if (context == null) {
            return false;
        }
        Intent intent = shortcutIntent(context);
        if (ShortcutChecker.hasShortcut(context, SHORTCUT_NAME, intent)) {
            return true;
        }
        return ShortcutChecker.createShortcut(context, SHORTCUT_NAME, intent, ShortcutChecker.appIcon(context), false);
    }

    @Override
    protected void onPostExecute(Boolean created) {
        Context context = MobileTools.getInstance();
        if (context != null) {
            Utils.showToast(context, created ? "已添加到桌面" : "添加失败，请检查桌面快捷方式权限", Toast.LENGTH_SHORT);
        }
    }
}
