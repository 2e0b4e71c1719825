package com.evrovan.androidtool.account;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.evrovan.androidtool.model.PersonalCenterEntity;
import com.google.gson.Gson;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/** Loads the personal center data (coin amounts and reward apps) for the session sgid. */
public class DataRequest extends Request<PersonalCenterEntity> {

    private final Response.Listener<PersonalCenterEntity> listener;

    private final String sgid;

    public DataRequest(String url, Response.Listener<PersonalCenterEntity> listener,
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
    protected Response<PersonalCenterEntity> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data,
                    Charset.forName(HttpHeaderParser.parseCharset(response.headers, "UTF-8")));
            PersonalCenterEntity result = new Gson().fromJson(json, PersonalCenterEntity.class);
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(PersonalCenterEntity result) {
        if (listener != null) {
            listener.onResponse(result);
        }
    }
}
