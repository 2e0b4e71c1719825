package com.evrovan.androidtool.self;

import android.content.Context;
import android.text.TextUtils;

/**
 * Confirm dialog offering this app's new version; the version name is shown above the notes.
 */
public class SelfUpdateDialog extends ConfirmDialog {

    private String mVersionCode;
    private String mVersionName;

    public SelfUpdateDialog(Context context) {
        super(context);
        setCancelable(false);
    }

    public void setVersionCode(String versionCode) {
        mVersionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        mVersionName = versionName;
        applyEntry();
    }

    @Override
    protected CharSequence getMessage(DialogEntry entry) {
        if (TextUtils.isEmpty(mVersionName)) {
            return entry.message;
        }
        StringBuilder sb = new StringBuilder("新版本：").append(mVersionName);
        if (!TextUtils.isEmpty(entry.message)) {
            sb.append("\n").append(entry.message);
        }
        return sb.toString();
    }
}
