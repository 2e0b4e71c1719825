package com.evrovan.androidtool.account;

import com.android.volley.Response;
import com.evrovan.androidtool.model.PersonalCenterEntity;
import com.evrovan.androidtool.volley.toolbox.GsonRequest;

import java.util.Collections;
import java.util.Map;

/** Loads the personal center data (coin amounts and reward apps) for the session sgid. */
public class DataRequest extends GsonRequest<PersonalCenterEntity> {

    private final String sgid;

    public DataRequest(String url, Response.Listener<PersonalCenterEntity> listener,
            Response.ErrorListener errorListener, String sgid) {
        super(Method.POST, url, PersonalCenterEntity.class, null, null, listener, errorListener);
        this.sgid = sgid == null ? "" : sgid;
        setShouldCache(false);
    }

    @Override
    protected Map<String, String> getParams() {
        return Collections.singletonMap("sgid", sgid);
    }
}
