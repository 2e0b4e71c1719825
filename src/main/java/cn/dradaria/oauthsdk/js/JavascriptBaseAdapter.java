package cn.dradaria.oauthsdk.js;

import android.content.Context;

/** Object added to a WebView with addJavascriptInterface; forwards page events to its proxy. */
public abstract class JavascriptBaseAdapter implements IJsProxy {

    protected final Context mCxt;
    protected final IJsProxy mProxy;

    public JavascriptBaseAdapter(Context cxt, IJsProxy proxy) {
        mCxt = cxt;
        mProxy = proxy;
    }

    /** Called from the page: get an OAuth code and pass the result to the named JS function. */
    public abstract void getCode(String callbackName, String oauthInfoJson);
}
