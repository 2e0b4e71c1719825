package cn.dradaria.accountsdk.http.util;

import java.util.UUID;

/** Random request tokens. */
public class UUidUtil {

    /** A random UUID without dashes, 32 hex characters. */
    public static String randomToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
