// Stand-in for the WebView engine library: the engine here is the system android.webkit, which needs no setup.
package com.awp.webkit;

import android.content.Context;

/** Engine setup; the system WebView is used as is, so init only records the context. */
public final class AwpEnvironment {
    private static Context appContext;
    private static boolean useSystemWebView;

    private AwpEnvironment() {
    }

    public static synchronized void init(Context context, boolean systemWebView) {
        appContext = context.getApplicationContext();
        useSystemWebView = systemWebView;
    }
}
