package cn.dradaria.oauthsdk.aidl;

import android.os.AsyncTask;

import cn.dradaria.binder.IBinderService;

/** One call to the account app's binder service, run on a background thread. */
public abstract class ServiceAsyncRequest extends AsyncTask<IBinderService, Void, Void> {

    @Override
    protected Void doInBackground(IBinderService... services) {
        if (!isCancelled() && services != null && services.length > 0) {
            processRequest(services[0]);
        }
        return null;
    }

    protected abstract void processRequest(IBinderService binderService);
}
