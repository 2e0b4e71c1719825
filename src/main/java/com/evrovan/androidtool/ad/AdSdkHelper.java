/*
 * Initializes the TT ad SDK once per process with a fixed configuration, then hands out its ad
 * manager. init must be called before getAdManager, which otherwise throws a RuntimeException. The
 * static flag turns repeated init calls into no-ops.
 */
package com.evrovan.androidtool.ad;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.evrovan.androidtool.util.LogUtil;

public class AdSdkHelper {

    private static boolean initialized = false;

    public static TTAdManager getAdManager() {
        if (!initialized) {
            throw new RuntimeException("TTAdSdk is not init, please check.");
        }
        return TTAdSdk.getAdManager();
    }

    public static void init(Context context) {
        initOnce(context);
    }

    /**
     * 初始化穿山甲sdk，只初始化一次
     */
    static private void initOnce(Context context) {
        // The flag is set only after TTAdSdk.init returns, so if init throws, the flag stays false
        // and the next init call tries again.
        if (!initialized) {
                TTAdSdk.init(context, buildConfig(context));
                initialized = true;
        }
    }

    private static TTAdConfig buildConfig(Context context) {
        LogUtil.d("advertise_new", " 穿山甲广告: appidYOUR_TT_APP_ID");
        return new TTAdConfig.Builder()
                .appId("YOUR_TT_APP_ID")
                .useTextureView(true)
                .appName("示例应用")
                .titleBarTheme(1)
                .allowShowNotify(true)
                .allowShowPageWhenScreenLock(true)
                .debug(true)
                .directDownloadNetworkType(4, 3, 5)
                .supportMultiProcess(false)
                .build();
    }
}
