package com.evrovan.androidtool.phonecallshow;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.evrovan.androidtool.phonecallshow.settings.PhoneCallSettings;

/** Watches the phone state and, while the call display is switched on, shows the ringing number. */
public class PhoneCallShowManager {

    private static PhoneStateListener sListener;

    public static synchronized void init(final Context context) {
        if (context == null || sListener != null) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        TelephonyManager tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return;
        }
        sListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String phoneNumber) {
                if (state == TelephonyManager.CALL_STATE_RINGING && PhoneCallSettings.isEnabled(appContext)) {
                    String text = TextUtils.isEmpty(phoneNumber) ? "来电" : "来电：" + phoneNumber;
                    Toast.makeText(appContext, text, Toast.LENGTH_LONG).show();
                }
            }
        };
        try {
            tm.listen(sListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (SecurityException e) {
            sListener = null;
        }
    }
}
