package com.evrovan.udp.push;

import android.content.Context;

import java.util.HashMap;

/** Process-wide push SDK state: the appid to package map of the push apps seen so far. */
public class PushSDK {

    private static PushSDK sInstance;

    private final HashMap<String, String> mAppMap = new HashMap<String, String>();

    private PushSDK() {
    }

    public static synchronized PushSDK getInstantce(Context context) {
        if (sInstance == null) {
            sInstance = new PushSDK();
        }
        return sInstance;
    }

    public HashMap<String, String> getAppMap() {
        return mAppMap;
    }
}
