package com.evrovan.androidtool.account;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/** Sends the sgid of a fresh third-party login for the server to verify. */
public class AccountVerifyRequest extends Request<AccountVerifyResponse> {

    private final Response.Listener<AccountVerifyResponse> listener;

    private final String sgid;

    public AccountVerifyRequest(String url, Response.Listener<AccountVerifyResponse> listener,
            Response.ErrorListener errorListener, String sgid) {
        super(Method.POST, url, errorListener);
        this.listener = listener;
        this.sgid = sgid == null ? "" : sgid;
        setShouldCache(false);
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("sgid", sgid);
        return params;
    }

    @Override
    protected Response<AccountVerifyResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data,
                    Charset.forName(HttpHeaderParser.parseCharset(response.headers, "UTF-8")));
            AccountVerifyResponse result = new Gson().fromJson(json, AccountVerifyResponse.class);
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(AccountVerifyResponse result) {
        if (listener != null) {
            listener.onResponse(result);
        }
    }
}
