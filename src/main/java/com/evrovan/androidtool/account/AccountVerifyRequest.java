package com.evrovan.androidtool.account;

import com.android.volley.Response;
import com.evrovan.androidtool.volley.toolbox.GsonRequest;

import java.util.Collections;
import java.util.Map;

/** Sends the sgid of a fresh third-party login for the server to verify. */
public class AccountVerifyRequest extends GsonRequest<AccountVerifyResponse> {

    private final String sgid;

    public AccountVerifyRequest(String url, Response.Listener<AccountVerifyResponse> listener,
            Response.ErrorListener errorListener, String sgid) {
        super(Method.POST, url, AccountVerifyResponse.class, null, null, listener, errorListener);
        this.sgid = sgid == null ? "" : sgid;
        setShouldCache(false);
    }

    @Override
    protected Map<String, String> getParams() {
        return Collections.singletonMap("sgid", sgid);
    }
}
