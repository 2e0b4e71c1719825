/*
 * Sends OAuth HTTP calls through HttpPostGet and turns the response text into a NetResponse with
 * NetResponse.parse. Each asynchronous method starts an AsyncTask subclass whose fetch runs in the
 * background. ListenerTask records the looper of the thread that built it and posts the result to
 * the listener on that thread. getCode(Map) is a blocking form of the code request. Exceptions are
 * printed: GET tasks then report null, and code requests report parse(null).
 */
package cn.dradaria.oauthsdk.api;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class NetApis {
    /**
     * Created on the first getInstance call and shared after that.
     */
    private static NetApis mInstance;
    public static NetApis getInstance() {
        if (mInstance == null) {
            synchronized (NetApis.class) {
                mInstance = new NetApis();
            }
        }
        return mInstance;
    }

    public void getImplicit(NetResponseListener<NetResponse> listener, Map<String, String> map) {
        new AuthorizeTask(listener, map).execute();
    }

    public void getOpenUserInfo(NetResponseListener<NetResponse> listener, Map<String, String> map) {
        new OpenUserInfoTask(listener, map).execute();
    }

    public void getUserInfo(NetResponseListener<NetResponse> listener, Map<String, String> map) {
        new UserInfoTask(listener, map).execute();
    }

    public void getCode(NetResponseListener<NetResponse> listener, Map<String, String> map) {
        new CodeTask(listener, map).execute();
    }

    /**
     * Runs the POST on the calling thread and blocks until it ends, so the main thread cannot use
     * it, because Android rejects network access there.
     */
    public NetResponse getCode(Map<String, String> map) {
        String result = null;
        try {
            result = HttpPostGet.doPost(NetConfig.OAUTH_CODE, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When doPost throws, result stays null and null is passed to parse.
        return NetResponse.parse(result);
    }

    abstract class ListenerTask<T> extends AsyncTask<Void, Void, Void> {

        private final NetResponseListener<T> listener;
        private Looper looper;

        ListenerTask(NetResponseListener<T> listener) {
            this.listener = listener;
            // Captures the constructing thread's looper; for example, a task built on the main
            // thread delivers there. On a thread without a looper this is null and the result is
            // dropped.
            this.looper = Looper.myLooper();
        }

        public abstract T fetch();

        @Override
        protected Void doInBackground(Void... voids) {
            // A task cancelled before it starts makes no network call.
            if(!isCancelled()) {
                T result = this.fetch();
                deliverResult(result);
            }
            return null;
        }

        /**
         * Delivers the result to the listener
         */
        private void deliverResult(final T result) {
            // Checked again after fetch, so cancelling during the request prevents delivery;
            // cancelling after the post still delivers.
            if(!isCancelled()) {
                if(hasLooper()) {
                    // The Handler is bound to the captured looper, so onResult runs on that
                    // thread, not on the AsyncTask worker.
                    Handler handler = new Handler(looper);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyResult(result);
                        }
                    });
                }
            }
        }

        /**
         * Has a non-null looper defined
         * @return true if it has a non-null looper, false otherwise
         */
        private boolean hasLooper() {
            return looper != null;
        }

        /**
         * Notifies the listener holder
         * @param result The result to report
         */
        private void notifyResult(T result) {
            // A null listener is allowed; the result is then discarded.
            if(listener != null) {
                listener.onResult(result);
            }
        }
    }

    class AuthorizeTask extends ListenerTask<NetResponse> {

        /**
         * Raw map of request parameters, passed as is to HttpPostGet.
         */
        final Map params;

        AuthorizeTask(NetResponseListener<NetResponse> listener, Map params) {
            super(listener);
            this.params = params;
        }

        @Override
        public NetResponse fetch() {
            NetResponse response = null;
            try {
                // A failure in the request or in parsing is caught, and the listener then receives
                // null.
                response = NetResponse.parse(HttpPostGet.doGet(NetConfig.AUTHORIZE, params));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }
    }

    class OpenUserInfoTask extends ListenerTask<NetResponse> {

        final Map params;

        OpenUserInfoTask(NetResponseListener<NetResponse> listener, Map params) {
            super(listener);
            this.params = params;
        }

        @Override
        public NetResponse fetch() {

            NetResponse response = null;
            try {
                // Same flow as AuthorizeTask against the OPEN_INFO path.
                response = NetResponse.parse(HttpPostGet.doGet(NetConfig.OPEN_INFO, params));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }
    }

    class UserInfoTask extends ListenerTask<NetResponse> {

        final Map params;

        UserInfoTask(NetResponseListener<NetResponse> listener, Map params) {
            super(listener);
            this.params = params;
        }

        @Override
        public NetResponse fetch() {

            NetResponse response = null;
            try {
                // Same flow as AuthorizeTask against the USER_INFO path.
                response = NetResponse.parse(HttpPostGet.doGet(NetConfig.USER_INFO, params));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }
    }

    class CodeTask extends ListenerTask<NetResponse> {

        final Map params;

        CodeTask(NetResponseListener<NetResponse> listener, Map params) {
            super(listener);
            this.params = params;
        }

        @Override
        public NetResponse fetch() {
            String result = null;
            try {
                // Same POST as the blocking getCode(Map), run off the calling thread.
                result = HttpPostGet.doPost(NetConfig.OAUTH_CODE, params);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return NetResponse.parse(result);
        }
    }
}
