package cn.dradaria.oauthsdk.utils;

import android.content.Context;
import android.webkit.CookieManager;

/** Drops the WebView cookies left by the authorize page. */
public class CookiesUtils {

    public static void clearCookies(Context context) {
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookies(null);
            cookieManager.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
