package com.evrovan.udp.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.evrovan.udp.push.util.PreferencesUtil;

/** Push service of this app; other push apps bind to it to read its push settings (those files only). */
public class PushService extends Service {

    private static final String FILE_SETTING = "push_service_setting";
    private static final String FILE_SETTING_BIND = "push_service_setting_bind";

    private final IConfigRetriever.Stub mConfigRetriever = new IConfigRetriever.Stub() {
        @Override
        public boolean getConfigBoolean1(String fileName, String key, boolean defValue) {
            if (!isPushSettingFile(fileName)) {
                return defValue;
            }
            return PreferencesUtil.getPreferences(PushService.this, fileName)
                    .getBoolean(key, defValue);
        }

        @Override
        public long getConfigLong1(String fileName, String key, long defValue) {
            if (!isPushSettingFile(fileName)) {
                return defValue;
            }
            return PreferencesUtil.getPreferences(PushService.this, fileName)
                    .getLong(key, defValue);
        }
    };

    private static boolean isPushSettingFile(String fileName) {
        return FILE_SETTING.equals(fileName) || FILE_SETTING_BIND.equals(fileName);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mConfigRetriever;
    }
}
