package com.evrovan.androidtool.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Blocking HTTP GET helpers; call them off the main thread. */
public class HttpUtils {

    private static final int TIMEOUT_MS = 15000;

    /** The body of a GET, or IOException when the status is not 2xx. */
    public static byte[] requestBytes(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        conn.setInstanceFollowRedirects(true);
        InputStream in = null;
        try {
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            if (in != null) {
                in.close();
            }
            conn.disconnect();
        }
    }

    public static String requestString(String url) throws IOException {
        return new String(requestBytes(url), "UTF-8");
    }
}
