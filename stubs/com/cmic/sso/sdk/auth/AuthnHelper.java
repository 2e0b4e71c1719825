// Stand-in for the carrier one-tap sign-in SDK: not available here, so only its debug switch exists.
package com.cmic.sso.sdk.auth;

/** Debug switch of the one-tap sign-in SDK. */
public final class AuthnHelper {
    private static boolean debugMode;

    private AuthnHelper() {
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }
}
