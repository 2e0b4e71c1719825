package cn.dradaria.oauthsdk.js;

/** What a JavaScript adapter needs from the page hosting it. */
public interface IJsProxy {

    /** Runs a "javascript:" URL in the page. */
    void webViewLoadJsMethod(String script);

    void sSoOneKeyWebLoginBefore();

    void sSoOneKeyWebLoginDone(boolean success);
}
