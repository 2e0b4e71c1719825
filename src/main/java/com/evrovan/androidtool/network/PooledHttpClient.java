package com.evrovan.androidtool.network;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.HttpConnectionParams;

/** An HttpClient whose connections are pooled so one instance can serve several requests at once. */
public class PooledHttpClient extends DefaultHttpClient {
    private static final int TIMEOUT_MS = 30000;

    public PooledHttpClient() {
        super(new PoolingClientConnectionManager());
        HttpConnectionParams.setConnectionTimeout(getParams(), TIMEOUT_MS);
        HttpConnectionParams.setSoTimeout(getParams(), TIMEOUT_MS);
    }
}
