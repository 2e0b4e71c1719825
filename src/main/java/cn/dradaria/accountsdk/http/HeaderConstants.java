package cn.dradaria.accountsdk.http;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/** Device values reported alongside account events. */
public class HeaderConstants {

    /** The phone's IMEI, or "" when it cannot be read (no permission or no telephony). */
    @SuppressWarnings("deprecation")
    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Throwable t) {
            return "";
        }
    }

    public static String getRomVersion() {
        return Build.DISPLAY == null ? "" : Build.DISPLAY;
    }
}
