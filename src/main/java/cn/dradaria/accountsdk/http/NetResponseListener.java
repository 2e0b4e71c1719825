package cn.dradaria.accountsdk.http;

/** Receives the parsed reply of an account request on the main thread. */
public interface NetResponseListener<T> {
    void onResult(T response);
}
