package com.evrovan.androidtool.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.evrovan.androidtool.MobileTools;
import com.evrovan.androidtool.classic.pingback.PBManager;
import com.evrovan.androidtool.volley.toolbox.GsonRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * The app's Volley queue. get/post parse JSON replies into the given class with Gson and add the
 * app's common request parameters (PBManager.getRequestAppendStr) to the URL;
 * postWithoutCommonPara sends the URL as given.
 */
public class NetworkRequest {

    private static final String JSON_TYPE = "application/json; charset=utf-8";
    private static final int SYNC_TIMEOUT_MS = 15000;

    private static RequestQueue sQueue;
    private static ImageLoader sImageLoader;

    /** Creates the queue from the application context; later calls do nothing. */
    public static synchronized void init(Context context) {
        if (sQueue != null || context == null) {
            return;
        }
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sQueue = Volley.newRequestQueue(app);
        int cacheSize = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, 16L * 1024 * 1024);
        final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
        sImageLoader = new ImageLoader(sQueue, new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    public static synchronized RequestQueue getRequestQueue() {
        if (sQueue == null) {
            init(MobileTools.getInstance());
        }
        return sQueue;
    }

    public static synchronized ImageLoader getImageLoader() {
        if (sImageLoader == null) {
            init(MobileTools.getInstance());
        }
        return sImageLoader;
    }

    /** The url with the common parameters added, unless it carries them already. */
    static String withCommonParams(String url) {
        if (url == null) {
            return null;
        }
        String common;
        try {
            common = PBManager.getInstance().getRequestAppendStr();
        } catch (RuntimeException e) {
            return url;
        }
        if (TextUtils.isEmpty(common) || url.contains(PBManager.SERIALNO + "=")) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        if (url.indexOf('?') < 0) {
            sb.append('?');
        } else if (!url.endsWith("?") && !url.endsWith("&")) {
            sb.append('&');
        }
        return sb.append(common).toString();
    }

    private static <T> GsonRequest<T> add(GsonRequest<T> request) {
        getRequestQueue().add(request);
        return request;
    }

    // ---- GET ----

    /** GET with the reply body as a String. */
    public static void get(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        getRequestQueue().add(new StringRequest(Request.Method.GET, withCommonParams(url), listener, errorListener));
    }

    public static <T> void get(String url, Class<T> cls, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        get(url, cls, listener, errorListener, true);
    }

    public static <T> void get(String url, Class<T> cls, Response.Listener<T> listener, Response.ErrorListener errorListener,
                               boolean shouldCache) {
        GsonRequest<T> request = new GsonRequest<T>(withCommonParams(url), cls, listener, errorListener);
        request.setShouldCache(shouldCache);
        add(request);
    }

    /** GET whose parsed reply is also handed to parseListener on the network thread. */
    public static <T> void get(String url, Class<T> cls, Response.Listener<T> listener, Response.ErrorListener errorListener,
                               GsonRequest.OnParseListener<T> parseListener, boolean shouldCache) {
        GsonRequest<T> request = new GsonRequest<T>(withCommonParams(url), cls, listener, errorListener);
        request.setOnParseListener(parseListener);
        request.setShouldCache(shouldCache);
        add(request);
    }

    /** GET whose reply is served from the cache for cacheTimeMs. */
    public static <T> void getAndCache(String url, Class<T> cls, Response.Listener<T> listener,
                                       Response.ErrorListener errorListener, long cacheTimeMs) {
        GsonRequest<T> request = new GsonRequest<T>(withCommonParams(url), cls, listener, errorListener);
        request.setCacheTime(cacheTimeMs);
        add(request);
    }

    // ---- POST ----

    /** POST of a JSON body; the reply body is delivered as a String. */
    public static void post(String url, final byte[] body, Response.Listener<String> listener,
                            Response.ErrorListener errorListener) {
        StringRequest request = new StringRequest(Request.Method.POST, withCommonParams(url), listener, errorListener) {
            @Override
            public String getBodyContentType() {
                return JSON_TYPE;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                return body;
            }
        };
        request.setShouldCache(false);
        getRequestQueue().add(request);
    }

    /** POST of a JSON body. */
    public static <T> void post(String url, byte[] body, Class<T> cls, Response.Listener<T> listener,
                               Response.ErrorListener errorListener) {
        GsonRequest<T> request = new GsonRequest<T>(Request.Method.POST, withCommonParams(url), cls, body, JSON_TYPE,
                listener, errorListener);
        request.setShouldCache(false);
        add(request);
    }

    /** POST of form fields. */
    public static <T> void post(String url, Map<String, String> params, Class<T> cls, Response.Listener<T> listener,
                                Response.ErrorListener errorListener) {
        StringBuilder form = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(encode(e.getKey())).append('=').append(encode(e.getValue()));
            }
        }
        GsonRequest<T> request = new GsonRequest<T>(Request.Method.POST, withCommonParams(url), cls,
                form.toString().getBytes(), "application/x-www-form-urlencoded; charset=UTF-8", listener, errorListener);
        request.setShouldCache(false);
        add(request);
    }

    /** POST of a JSON body to the URL exactly as given (for signed URLs). */
    public static <T> void postWithoutCommonPara(String url, byte[] body, Class<T> cls, Response.Listener<T> listener,
                                                 Response.ErrorListener errorListener) {
        GsonRequest<T> request = new GsonRequest<T>(Request.Method.POST, url, cls, body, JSON_TYPE, listener, errorListener);
        request.setShouldCache(false);
        add(request);
    }

    /** Blocking POST of a JSON body; the reply body, or null on any failure. Not for the main thread. */
    public static String postSync(String url, byte[] body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(withCommonParams(url)).openConnection();
            conn.setConnectTimeout(SYNC_TIMEOUT_MS);
            conn.setReadTimeout(SYNC_TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", JSON_TYPE);
            OutputStream out = conn.getOutputStream();
            out.write(body == null ? new byte[0] : body);
            out.close();
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) > 0) {
                buffer.write(chunk, 0, n);
            }
            in.close();
            return buffer.toString("UTF-8");
        } catch (Exception e) {
            LogUtil.d("NetworkRequest", "postSync failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
