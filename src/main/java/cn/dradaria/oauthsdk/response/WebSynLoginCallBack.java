package cn.dradaria.oauthsdk.response;

/** Callback of web sync login: the signed-in URL, or the error text. */
public interface WebSynLoginCallBack {

    void onSuccess(String synUrl);

    void onError(String errorMessage);
}
