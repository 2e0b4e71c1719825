/*
 * Returns the SHA-1 digest of a string as 40 lowercase hex characters, hashing the string's bytes
 * in the platform default charset.
 */
package cn.dradaria.accountsdk.http.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA1 utility class which provide method to get the SHA1 sign of a string
 * 
 */
class Sha1Utils {
    public static String sha1Hex(String toSign) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA1");
        digest.update(toSign.getBytes());
        StringBuilder strBuilder = new StringBuilder();
        for (byte bt : digest.digest()) {
            int number = bt;
            // Bytes are signed, so -1 becomes 255 ("ff"). Values below 16 get a leading zero, so
            // 10 gives "0a".
            if (number < 0) {
                number += 256;
            }
            if (number < 16) {
                strBuilder.append("0");
            }
            strBuilder.append(Integer.toHexString(number));
        }
        return strBuilder.toString();
    }
}
