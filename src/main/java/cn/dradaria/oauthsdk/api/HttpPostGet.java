package cn.dradaria.oauthsdk.api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/** Blocking GET/POST of form parameters to the OAuth server of the current environment. */
public class HttpPostGet {

    private static final int TIMEOUT = 15000;

    public static String doGet(String path, Map<String, String> params) throws IOException {
        String query = encode(params);
        String url = NetConfig.getURLDOMAIN() + path + (query.length() == 0 ? "" : "?" + query);
        HttpURLConnection conn = open(url, "GET");
        try {
            return read(conn);
        } finally {
            conn.disconnect();
        }
    }

    public static String doPost(String path, Map<String, String> params) throws IOException {
        HttpURLConnection conn = open(NetConfig.getURLDOMAIN() + path, "POST");
        try {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            try {
                out.write(encode(params).getBytes("UTF-8"));
            } finally {
                out.close();
            }
            return read(conn);
        } finally {
            conn.disconnect();
        }
    }

    private static HttpURLConnection open(String url, String method) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(method);
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        conn.setUseCaches(false);
        return conn;
    }

    private static String encode(Map<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
                if (entry.getValue() != null) {
                    sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                }
            }
        }
        return sb.toString();
    }

    /** The reply body (error body for 4xx/5xx). */
    private static String read(HttpURLConnection conn) throws IOException {
        int code = conn.getResponseCode();
        InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
