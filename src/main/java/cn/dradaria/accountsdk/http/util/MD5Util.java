package cn.dradaria.accountsdk.http.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** MD5 of a UTF-8 string as 32 lowercase hex characters. */
public class MD5Util {

    public static String encode(String text) {
        if (text == null) {
            return null;
        }
        return HexCodec.bytesToHex(digest(text.getBytes(Charset.forName("UTF-8"))));
    }

    static byte[] digest(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new SecureClientException("MD5 not available", e);
        }
    }
}
