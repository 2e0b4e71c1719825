package cn.dradaria.accountsdk.service;

/** Error codes reported when the account app or its service cannot be used, with their messages. */
public class ServiceErrorCode {

    public static final int SERVICE_NOT_SUPPORTED = -6;
    public static final int ACCOUNT_APP_NOT_FOUND = -7;

    public static String getErrMsg(int code) {
        switch (code) {
            case SERVICE_NOT_SUPPORTED:
                return "the account service is not supported on this device";
            case ACCOUNT_APP_NOT_FOUND:
                return "the account app is not installed";
            default:
                return "unknown error";
        }
    }
}
