package com.evrovan.androidtool.account;

import com.android.volley.Response;
import com.evrovan.androidtool.volley.toolbox.GsonRequest;

import java.util.Collections;
import java.util.Map;

/** Asks the server for the coin total of the session sgid (empty when logged out). */
public class AccountCreditsRequest extends GsonRequest<AccountCreditsResponse> {

    private final String sgid;

    public AccountCreditsRequest(String url, Response.Listener<AccountCreditsResponse> listener,
            Response.ErrorListener errorListener, String sgid) {
        super(Method.POST, url, AccountCreditsResponse.class, null, null, listener, errorListener);
        this.sgid = sgid == null ? "" : sgid;
        setShouldCache(false);
    }

    @Override
    protected Map<String, String> getParams() {
        return Collections.singletonMap("sgid", sgid);
    }
}
