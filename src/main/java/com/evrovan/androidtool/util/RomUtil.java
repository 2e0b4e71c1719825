package com.evrovan.androidtool.util;

import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/** ROM name/version and the Wi-Fi MAC address. */
public class RomUtil {

    private static final String[][] ROM_PROPS = {
            {"MIUI", "ro.miui.ui.version.name"},
            {"EMUI", "ro.build.version.emui"},
            {"ColorOS", "ro.build.version.opporom"},
            {"FuntouchOS", "ro.vivo.os.version"},
            {"Flyme", "ro.build.display.id"},
    };

    /** For example "MIUI V12", or Build.DISPLAY when no known ROM property is set. */
    public static String getRomInfo() {
        for (String[] rom : ROM_PROPS) {
            String value = getSystemProperty(rom[1]);
            if (!TextUtils.isEmpty(value)) {
                if ("Flyme".equals(rom[0]) && !value.toLowerCase().contains("flyme")) {
                    continue;
                }
                return rom[0] + " " + value;
            }
        }
        return Build.DISPLAY == null ? "" : Build.DISPLAY;
    }

    /** The wlan0 hardware address, or "" when it cannot be read. */
    public static String getMacAddress() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!"wlan0".equalsIgnoreCase(nif.getName())) {
                    continue;
                }
                byte[] mac = nif.getHardwareAddress();
                if (mac == null || mac.length == 0) {
                    break;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    sb.append(String.format("%02x", b & 0xff));
                }
                return sb.toString();
            }
        } catch (Exception ignored) {
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/sys/class/net/wlan0/address"));
            String line = reader.readLine();
            return line == null ? "" : line.trim();
        } catch (Exception e) {
            return "";
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    static String getSystemProperty(String key) {
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method get = cls.getMethod("get", String.class);
            Object value = get.invoke(null, key);
            return value == null ? "" : value.toString();
        } catch (Throwable t) {
            return "";
        }
    }
}
