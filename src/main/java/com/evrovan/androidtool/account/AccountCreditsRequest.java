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

/** Asks the server for the coin total of the session sgid (empty when logged out). */
public class AccountCreditsRequest extends Request<AccountCreditsResponse> {

    private final Response.Listener<AccountCreditsResponse> listener;

    private final String sgid;

    public AccountCreditsRequest(String url, Response.Listener<AccountCreditsResponse> listener,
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
    protected Response<AccountCreditsResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data,
                    Charset.forName(HttpHeaderParser.parseCharset(response.headers, "UTF-8")));
            AccountCreditsResponse result = new Gson().fromJson(json, AccountCreditsResponse.class);
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(AccountCreditsResponse result) {
        if (listener != null) {
            listener.onResponse(result);
        }
    }
}
