package com.dradaria.da.sdk;

import android.content.Context;

import com.dradaria.da.common.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Form POSTs of the points tracker, run on a background thread; the JSON reply goes to the handler there. */
public class HttpClient {

    public interface JsonResponseHandler {
        void onFailure(Throwable exception, String responseBody);

        void onSuccess(int statusCode, JSONObject responseBody);
    }

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    /** retries: how many more attempts after an I/O failure. */
    public static void post(final Context context, final String url,
            final Map<String, String> params, final JsonResponseHandler handler, final int retries) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                if (!Logger2.isNetworkAvailable(context)) {
                    handler.onFailure(new IOException("network is not available"), null);
                    return;
                }
                IOException lastError = null;
                for (int attempt = 0; attempt <= Math.max(0, retries); attempt++) {
                    try {
                        deliver(url, params, handler);
                        return;
                    } catch (IOException e) {
                        lastError = e;
                    }
                }
                handler.onFailure(lastError, null);
            }
        });
    }

    private static void deliver(String url, Map<String, String> params,
            JsonResponseHandler handler) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            try {
                out.write(encode(params).getBytes("UTF-8"));
            } finally {
                out.close();
            }
            int status = conn.getResponseCode();
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String body = in == null ? null : read(in);
            if (status < 200 || status >= 300) {
                handler.onFailure(new IOException("HTTP " + status), body);
                return;
            }
            try {
                handler.onSuccess(status, new JSONObject(body == null ? "" : body));
            } catch (JSONException e) {
                handler.onFailure(e, body);
            }
        } finally {
            conn.disconnect();
        }
    }

    private static String encode(Map<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        }
        return sb.toString();
    }

    private static String read(InputStream in) throws IOException {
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
