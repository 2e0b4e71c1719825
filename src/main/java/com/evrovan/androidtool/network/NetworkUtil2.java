/*
 * Classifies the active connection by its access point name into single-bit TYPE_ codes and maps
 * those codes to names, WAP tests and FLAG_NET_ groups. getApnType checks for Wi-Fi first, then
 * exact carrier APN names, then substring matches on "net" and "wap". getPreferredProxy reads the
 * proxy column of the preferred APN row from the telephony content provider. HttpClientManager
 * combines getApnType, isWapType and getPreferredProxy to choose a request proxy.
 */
package com.evrovan.androidtool.network;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.evrovan.androidtool.MobileTools;
import com.evrovan.androidtool.util.LogUtil;

public class NetworkUtil2 {

    public static final String APN_CMNET = "cmnet";
    public static final String APN_CMWAP = "cmwap";
    public static final String APN_UNINET = "uninet";
    public static final String APN_UNIWAP = "uniwap";
    public static final String APN_CTNET = "ctnet";
    public static final String APN_CTWAP = "ctwap";
    public static final String APN_3GNET = "3gnet";
    public static final String APN_3GWAP = "3gwap";
    public static final String APN_NET = "net";
    public static final String APN_WAP = "wap";
    public static final String APN_WLAN = "wlan";
    public static final String APN_DEFAULT = "default";
    public static final String APN_NA = "NA";

    public static final int TYPE_NONE = 0;
    /**
     * Each type is its own bit, from 1 (CMNET) to 2048 (UNKNOWN), so types can be combined into
     * masks for hasFlag; TYPE_NONE (0) means classification failed.
     */
    public static final int TYPE_CMNET = 1 << 0;
    public static final int TYPE_CMWAP = 1 << 1;
    public static final int TYPE_UNINET = 1 << 2;
    public static final int TYPE_UNIWAP = 1 << 3;
    public static final int TYPE_CTNET = 1 << 4;
    public static final int TYPE_CTWAP = 1 << 5;
    public static final int TYPE_3GNET = 1 << 6;
    public static final int TYPE_3GWAP = 1 << 7;

    public static final int TYPE_NET = 1 << 8;
    public static final int TYPE_WAP = 1 << 9;

    public static final int TYPE_WLAN = 1 << 10;    //代表wifi
    public static final int TYPE_UNKNOWN = 1 << 11; //未知类型

    /**
     * Group flags from getApnGroup: FLAG_NET_2 for net-style APNs, FLAG_NET_1 for wap-style ones,
     * FLAG_NET_4 for everything else.
     */
    public static final int FLAG_NET_1 = 1 << 0;
    public static final int FLAG_NET_2 = 1 << 1;
    public static final int FLAG_NET_4 = 1 << 2;

    public static final String SHARP_777_CODE = "#777";
    private static Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");

    public static String currentApn;

    public static int getNetworkType(Context context) {
        ConnectivityManager mConnMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnMgr.getActiveNetworkInfo();
        return getApnType(mNetworkInfo);
    }

    /**
     * With no active network both the type name and the APN fall back to cmnet, so a null
     * NetworkInfo gives TYPE_CMNET, not TYPE_NONE. Any exception gives TYPE_NONE.
     */
    public static int getApnType(NetworkInfo networkInfo) {
        try {
            String typeName = networkInfo == null ? APN_CMNET : networkInfo.getTypeName();
            if ("wifi".equalsIgnoreCase(typeName)) {
                return TYPE_WLAN;
            }
            /**
             * If the SIM card is registered with the operator returns the
             * current access point name, or null if the device is not
             * connected to a network.
             */
            String apn = networkInfo == null ? APN_CMNET : networkInfo.getExtraInfo();
            if (apn == null) {
                return TYPE_UNKNOWN;
            }
            // Trimming and lower-casing let " CMWAP " match cmwap.
            apn = apn.trim().toLowerCase();
            if (APN_CMNET.equals(apn)) {
                return TYPE_CMNET;
            } else if (APN_CMWAP.equals(apn)) {
                return TYPE_CMWAP;
            } else if (APN_UNINET.equals(apn)) {
                return TYPE_UNINET;
            } else if (APN_UNIWAP.equals(apn)) {
                return TYPE_UNIWAP;
            } else if (APN_CTWAP.equals(apn)) {
                return TYPE_CTWAP;
            } else if (APN_CTNET.equals(apn)) {
                return TYPE_CTNET;
            } else if (APN_3GNET.equals(apn)) {
                return TYPE_3GNET;
            } else if (APN_3GWAP.equals(apn)) {
                return TYPE_3GWAP;
            } else if (apn.contains(APN_NET)) {
                return TYPE_NET;
            } else if (apn.contains(APN_WAP)) {
                return TYPE_WAP;
            } else if ("epc.tmobile.com".equals(apn)) {
                return TYPE_CMNET;
            } else {
                return TYPE_UNKNOWN;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return TYPE_NONE;
        }
    }

    /**
     * Returns null when there is no cursor or the proxy value is null. An empty cursor or a
     * missing proxy column makes getString throw, which applyProxy catches and treats as no proxy.
     */
    public static String getPreferredProxy() {
        Context appContext = MobileTools.getInstance();
        Cursor c = appContext.getContentResolver().query(PREFERRED_APN_URI, null, null, null, null);
        String proxy = null;
        if (c != null) {
            try {
                c.moveToFirst();
                proxy = c.getString(c.getColumnIndex("proxy"));
                if (proxy != null) {
                    proxy = proxy.trim();
                }
            } finally {
                // The finally block closes the cursor even when reading it throws.
                c.close();
            }
        }
        return proxy;
    }

    /**
     * Only the five wap types count; TYPE_UNKNOWN and TYPE_NONE are not WAP. The type's name is
     * logged on each call.
     */
    public static boolean isWapType(int apn) {
        boolean result = apn == TYPE_CMWAP
                || apn == TYPE_UNIWAP
                || apn == TYPE_3GWAP
                || apn == TYPE_CTWAP
                || apn == TYPE_WAP;
        LogUtil.d("ApnManager", "" + getApnName(apn));
        return result;
    }

    /**
     * Any type without a case, including TYPE_UNKNOWN and TYPE_NONE, maps to "default".
     */
    public static String getApnName(int apn) {
        switch (apn) {
            case TYPE_CMNET:
                return APN_CMNET;
            case TYPE_CMWAP:
                return APN_CMWAP;
            case TYPE_CTNET:
                return APN_CTNET;
            case TYPE_CTWAP:
                return APN_CTWAP;
            case TYPE_UNINET:
                return (APN_UNINET);
            case TYPE_UNIWAP:
                return (APN_UNIWAP);
            case TYPE_3GNET:
                return APN_3GNET;
            case TYPE_3GWAP:
                return (APN_3GWAP);
            case TYPE_NET:
                return (APN_NET);
            case TYPE_WAP:
                return (APN_WAP);

            case TYPE_WLAN:
                return APN_WLAN;
            default:
                return APN_DEFAULT;
        }
    }

    public static boolean hasFlag(int bitMask, int flag) {
        // Every bit of flag must be set in the mask. A zero mask gives false even for flag 0,
        // where (0 & 0) == 0 would be true. Example: hasFlag(TYPE_CMWAP | TYPE_CTWAP, TYPE_CTWAP)
        // is (34 & 32) == 32, so true.
        return bitMask == TYPE_NONE ? false : (bitMask & flag) == flag;
    }


    /**
     * TYPE_WLAN, TYPE_UNKNOWN and TYPE_NONE all fall through to FLAG_NET_4.
     */
    public static int getApnGroup(int apn) {
        switch (apn) {
            case TYPE_CMNET:
            case TYPE_UNINET:
            case TYPE_NET:
            case TYPE_CTNET:
            case TYPE_3GNET:
                return FLAG_NET_2;

            case TYPE_CTWAP:
            case TYPE_WAP:
            case TYPE_CMWAP:
            case TYPE_UNIWAP:
            case TYPE_3GWAP:
                return FLAG_NET_1;

            default:
                return FLAG_NET_4;
        }
    }
}
