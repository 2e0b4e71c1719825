package com.evrovan.androidtool.error;

/**
 * An ad request error: a numeric code with a message.
 */
public class AdError2 {

    public static final AdError2 AD_DISABLED = new AdError2(1, "ad disabled");
    public static final AdError2 REQUEST_FAILED = new AdError2(2, "ad request failed");

    private final int code;
    private final String message;

    public AdError2(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "AdError2{code=" + code + ", message=" + message + "}";
    }
}
