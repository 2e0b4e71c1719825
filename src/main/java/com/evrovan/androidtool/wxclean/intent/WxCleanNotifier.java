package com.evrovan.androidtool.wxclean.intent;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.evrovan.androidtool.clean.CleanCacheActivity;
import com.evrovan.androidtool.notification.NotificationUtil;
import com.evrovan.androidtool.util.PreferenceUtil;

/** Posts the one-time notice about cleaning WeChat junk, if WeChat is installed. */
public class WxCleanNotifier {

    public static final int NOTIFY_ID = 0x5003;

    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    private static WxCleanNotifier sInstance;

    private final Context mContext;

    private WxCleanNotifier(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized WxCleanNotifier getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new WxCleanNotifier(context);
        }
        return sInstance;
    }

    public void show() {
        if (PreferenceUtil.getWxCleanNotifyIsShow(mContext) || !isWechatInstalled()) {
            return;
        }
        Intent intent = new Intent(mContext, CleanCacheActivity.class);
        intent.putExtra("from", 5);
        NotificationUtil.show(mContext, NOTIFY_ID, "微信垃圾清理", "清理微信缓存，释放手机空间", intent, false);
        PreferenceUtil.setWxCleanNotifyIsShow(mContext, true);
    }

    private boolean isWechatInstalled() {
        try {
            mContext.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
