/*
 * Starts the TT ad SDK once per process and hands out its manager. init must run before
 * getAdManager, which throws while the static flag is still false; later init calls do nothing.
 */
package com.evrovan.androidtool.ad;

import android.content.Context;

import com.bykv.vk.openvk.TTVfConfig;
import com.bykv.vk.openvk.TTVfManager;
import com.bykv.vk.openvk.TTVfSdk;
import com.evrovan.androidtool.util.LogUtil;

public class TTAdSdkManager {
    private static boolean initialized = false;

    public static TTVfManager getAdManager() {
        if (!initialized) {
            throw new RuntimeException("TTVfSdk is not init, please check.");
        }
        return TTVfSdk.getVfManager();
    }

    public static void init(Context context) {
        initSdk(context);
    }

    private static void initSdk(Context context) {
        if (!initialized) {
            TTVfSdk.init(context, buildConfig(context));
            initialized = true;
        }
    }

    /**
     * Builds the SDK config with a fixed app id and app name, texture view rendering,
     * notifications and lock-screen pages allowed, debug off and multi-process support off.
     * directDownloadNetworkType receives the codes 4, 3 and 5.
     */
    private static TTVfConfig buildConfig(Context context) {
        LogUtil.d("advertise_new", " 穿山甲广告: appidYOUR_TT_APP_ID");
        return new TTVfConfig.Builder()
                .appId("YOUR_TT_APP_ID")
                .useTextureView(true)
                .appName("示例应用")
                .titleBarTheme(1)
                .allowShowNotify(true)
                .allowShowPageWhenScreenLock(true)
                .debug(false)
                .directDownloadNetworkType(4, 3, 5)
                .supportMultiProcess(false)
                .build();
    }
}
