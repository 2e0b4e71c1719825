package com.evrovan.androidtool.volley.toolbox;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;

/** A Volley request whose reply body is parsed into T with Gson. */
public class GsonRequest<T> extends Request<T> {

    /** Called on the network thread with the parsed reply, before it is delivered. */
    public interface OnParseListener<T> {
        void onParse(T t);
    }

    private static final Gson GSON = new Gson();

    private final Class<T> cls;
    private final byte[] body;
    private final String bodyContentType;
    private final Response.Listener<T> listener;
    private OnParseListener<T> parseListener;
    private long cacheTimeMs;

    public GsonRequest(int method, String url, Class<T> cls, byte[] body, String bodyContentType,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.cls = cls;
        this.body = body;
        this.bodyContentType = bodyContentType;
        this.listener = listener;
    }

    public GsonRequest(String url, Class<T> cls, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(Method.GET, url, cls, null, null, listener, errorListener);
    }

    public void setOnParseListener(OnParseListener<T> parseListener) {
        this.parseListener = parseListener;
    }

    /** Keeps the reply in the cache for this long, whatever the server's cache headers say. */
    public void setCacheTime(long cacheTimeMs) {
        this.cacheTimeMs = cacheTimeMs;
        setShouldCache(cacheTimeMs > 0);
    }

    @Override
    public String getBodyContentType() {
        return bodyContentType != null ? bodyContentType : super.getBodyContentType();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        return body != null ? body : super.getBody();
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            T result = GSON.fromJson(json, cls);
            if (parseListener != null) {
                parseListener.onParse(result);
            }
            Cache.Entry entry = HttpHeaderParser.parseCacheHeaders(response);
            if (cacheTimeMs > 0 && entry == null) {
                entry = new Cache.Entry();
                entry.data = response.data;
                entry.responseHeaders = response.headers;
            }
            if (cacheTimeMs > 0 && entry != null) {
                long expires = System.currentTimeMillis() + cacheTimeMs;
                entry.softTtl = expires;
                entry.ttl = expires;
            }
            return Response.success(result, entry);
        } catch (UnsupportedEncodingException | JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        } catch (RuntimeException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
