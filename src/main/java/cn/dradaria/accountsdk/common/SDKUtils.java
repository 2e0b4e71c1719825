package cn.dradaria.accountsdk.common;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.lang.reflect.Method;

/** Package and device lookups for the account SDK. */
public class SDKUtils {

    /** System property set to "true" on devices sold with the VIP service. */
    private static final String PROP_VIP_DEVICE = "ro.dradaria.vip_device";

    public static String getVersionName(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isVipDevice() {
        return "true".equalsIgnoreCase(getSystemProperty(PROP_VIP_DEVICE));
    }

    private static String getSystemProperty(String key) {
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method get = cls.getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, "");
        } catch (Throwable t) {
            return "";
        }
    }
}
