package cn.dradaria.accountsdk.http;

import android.os.AsyncTask;

/** One blocking account call run in the background; its result goes to the listener on the main thread. */
public abstract class HttpAsyncRequest<T> extends AsyncTask<Void, Void, Object> {

    private final NetResponseListener<T> mListener;

    public HttpAsyncRequest(NetResponseListener<T> listener) {
        mListener = listener;
    }

    public abstract Object processRequest();

    @Override
    protected Object doInBackground(Void... params) {
        return processRequest();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onPostExecute(Object result) {
        if (mListener != null) {
            mListener.onResult((T) result);
        }
    }
}
