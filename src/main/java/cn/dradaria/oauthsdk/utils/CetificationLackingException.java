package cn.dradaria.oauthsdk.utils;

/** Thrown when the account app has no certification screen to open. */
public class CetificationLackingException extends Exception {

    public CetificationLackingException() {
        super("certification activity is not available");
    }
}
