package com.evrovan.androidtool.share;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/** Configuration of the share targets. */
public class ShareHelper {

    /** WeChat settings; the app id comes from the manifest meta-data "WECHAT_APP_ID". */
    public static class WeChatConfig {

        public static String getAppId(Context context) {
            if (context == null) {
                return "";
            }
            try {
                ApplicationInfo info = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                Object id = info.metaData == null ? null : info.metaData.get("WECHAT_APP_ID");
                return id == null ? "" : String.valueOf(id);
            } catch (Exception e) {
                return "";
            }
        }
    }
}
