package cn.dradaria.accountsdk.http.util;

/** Client-side error codes of account requests and their messages. */
public class NetErrorCode {

    public static final int NO_NETWORK = -1;
    public static final int BAD_RESPONSE = -2;

    public static String getErrMsg(int code) {
        switch (code) {
            case NO_NETWORK:
                return "network is not available";
            case BAD_RESPONSE:
                return "server response can not be parsed";
            default:
                return "unknown error";
        }
    }
}
