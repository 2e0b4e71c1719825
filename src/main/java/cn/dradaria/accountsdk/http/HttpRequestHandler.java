package cn.dradaria.accountsdk.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

/** Starts account requests; refuses them (returns false) when there is no network. */
public class HttpRequestHandler {

    private final Context mContext;

    public HttpRequestHandler(Context context) {
        mContext = context;
    }

    public boolean sendRequest(HttpAsyncRequest<?> request) {
        if (request == null || !isNetworkAvailable()) {
            return false;
        }
        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return true;
    }

    private boolean isNetworkAvailable() {
        try {
            ConnectivityManager cm = (ConnectivityManager) mContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            return false;
        }
    }
}
