package cn.dradaria.oauthsdk.api;

/** Receives the result of an OAuth server call. */
public interface NetResponseListener<T> {
    void onResult(T result);
}
