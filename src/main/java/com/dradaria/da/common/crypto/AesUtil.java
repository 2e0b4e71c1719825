package com.dradaria.da.common.crypto;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** AES-128/CBC event encryption (random IV first) and RSA encryption of the key with the server's public key. */
public class AesUtil {

    private static final SecureRandom RANDOM = new SecureRandom();

    private static int sKeyVersion;
    private static PublicKey sPublicKey;

    /** A new random 128-bit key, Base64. */
    public static String generateKey() {
        byte[] key = new byte[16];
        RANDOM.nextBytes(key);
        return Base64.encodeToString(key, Base64.NO_WRAP);
    }

    /** IV(16) + ciphertext, or null when the key is not valid. */
    public static byte[] encrypt(String plain, String key) {
        try {
            byte[] iv = new byte[16];
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE,
                    new SecretKeySpec(Base64.decode(key, Base64.NO_WRAP), "AES"),
                    new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(plain.getBytes(Charset.forName("UTF-8")));
            byte[] out = new byte[iv.length + body.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(body, 0, out, iv.length, body.length);
            return out;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** One byte: 1 when this version's public key is already in use, 0 when it still has to be taken. */
    public static byte[] getKeyState(int version) {
        boolean inUse = version == sKeyVersion && sPublicKey != null;
        return new byte[] {(byte) (inUse ? 1 : 0)};
    }

    public static synchronized void setKeyVersion(int version) {
        sKeyVersion = version;
    }

    public static synchronized int getKeyVersion() {
        return sKeyVersion;
    }

    /** Base64 X.509 RSA public key; an unreadable key clears it. */
    public static synchronized void setPublicKey(String publicKey) {
        try {
            byte[] der = Base64.decode(publicKey, Base64.DEFAULT);
            sPublicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
        } catch (Exception e) {
            sPublicKey = null;
        }
    }

    /** The AES key RSA-encrypted with the public key, Base64; null while there is no public key. */
    public static synchronized String encryptKey(String key) {
        if (sPublicKey == null || key == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, sPublicKey);
            return Base64.encodeToString(cipher.doFinal(Base64.decode(key, Base64.NO_WRAP)),
                    Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }
}
