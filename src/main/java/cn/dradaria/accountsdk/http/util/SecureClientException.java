package cn.dradaria.accountsdk.http.util;

/** Signing a request or decoding a reply failed. */
public class SecureClientException extends RuntimeException {

    public SecureClientException(String message) {
        super(message);
    }

    public SecureClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
