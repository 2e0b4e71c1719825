/*
 * Encrypts and decrypts text with RSA and PKCS#1 padding, using a public key built into the class
 * as Base64 X.509 bytes and a private key field that starts out null. Public-key encryption splits
 * the input into chunks, encrypts each one and joins the Base64 results with '|'; private-key
 * decryption splits on '|', decrypts each piece and concatenates the bytes into a string. Failures
 * are swallowed and reported as null or the empty string rather than thrown.
 */
package com.evrovan.udp.push.util;

import com.evrovan.udp.push.common.Constants;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RSACoder {
    /**
     * 非对称密钥算法
     */
    public static final String KEY_ALGORITHM = "RSA";

    /**
     * 私钥
     */
    public static byte[] PRIVATE_KEY = null;

    /**
     * 公钥
     */
    public static byte[] PUBLIC_KEY = Base64.decode("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC+ObI0NLgTWRCCu4iVH55PL9zQQpKC3voALqAetsr1AjSi6cK5JamAUd0nz0J/ucylaKbvt9P1I1JjHrMoyIYIpt7DOgj4AKGaeWDkWeadk3Zzupj8luJzWZSvWZtPkT/A7CcQmIBzfmf3CPsgoHx7Nb+b6EUKLUc3HbxWqQ7Q6wIDAQAB");

    /**
     * 分割符
     */
    public static final String SEPARATOR = "|";

    /**
     * <P>
     * 公钥加密
     * </p>
     *
     * @param data      源数据
     * @param publicKey 公钥
     */
    public static String encryptByPublicKey(byte[] data, byte[] publicKey) {
        // Empty input returns null, not an empty string.
        if (data == null || data.length == 0 || publicKey == null) {
            return null;
        }
        try {
            X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(publicKey);

            KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);

            PublicKey pubKey = keyFactory.generatePublic(x509KeySpec);

            // PKCS#1 v1.5 padding takes 11 bytes of each block, which encryptData subtracts when
            // it sizes chunks.
            Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, pubKey);

            // Block-size and padding errors are caught inside encryptData, so only key and
            // algorithm errors reach the catches below, each giving null.
            return encryptData(cipher, data);
        } catch (NoSuchAlgorithmException e) {
            if (Constants.DEBUG)
                e.printStackTrace();
        } catch (InvalidKeyException e) {
            if (Constants.DEBUG)
                e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            if (Constants.DEBUG)
                e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            if (Constants.DEBUG)
                e.printStackTrace();
        }

        return null;
    }

    private static String encryptData(Cipher cipher, byte[] data) {
        int inputLen = data.length;
        String result = "";
        // 最大块
        int MAX_ENCRYPT_BLOCK = Math.min(PUBLIC_KEY.length * 2 / 3, cipher.getOutputSize(0) - 11);
        int offSet = 0;
        byte[] cache;
        int i = 0;
        // 对数据分段加密
        try {
            // Input shorter than one chunk is encrypted whole, so its output has no separator.
            if (inputLen / MAX_ENCRYPT_BLOCK < 1) {
                return Base64.encode(cipher.doFinal(data));
            } else {
                while (inputLen - offSet > 0) {
                    // On the index equal to the number of full chunks the remainder is taken, and
                    // a zero remainder ends the loop.
                    if (i == inputLen / MAX_ENCRYPT_BLOCK) {
                        cache = new byte[inputLen - offSet];
                        if (cache.length == 0) {
                            break;
                        }
                    } else {
                        cache = new byte[MAX_ENCRYPT_BLOCK];
                    }
                    for (int j = 0; j < cache.length; j++) {
                        cache[j] = data[i * MAX_ENCRYPT_BLOCK + j];
                    }
                    i++;
                    // Each Base64 block is followed by the separator, and the last one is trimmed
                    // after the loop.
                    result += Base64.encode(cipher.doFinal(cache)) + SEPARATOR;
                    offSet = i * MAX_ENCRYPT_BLOCK;
                }
            }
        } catch (IllegalBlockSizeException e) {
            if (Constants.DEBUG)
                e.printStackTrace();
        } catch (BadPaddingException e) {
            if (Constants.DEBUG)
                e.printStackTrace();
        }
        // If the first chunk fails the result stays empty and "" is returned; a later failure
        // returns the blocks finished so far.
        if (result.equals("")) {
            return "";
        }
        return result.substring(0, result.length() - 1);
    }

    /**
     * <p>
     * 私钥解密
     * </p>
     *
     * @param data       已加密数据
     * @param privateKey 私钥
     */
    public static String decryptByPrivateKey(String data, byte[] privateKey) {
        if (data == null || privateKey == null) {
            return null;
        }
        try {
            // privateKey must be PKCS#8-encoded, and key or algorithm errors give null.
            PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(privateKey);
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
            // 取得私钥
            PrivateKey priKey = keyFactory.generatePrivate(pkcs8KeySpec);
            // 对数据解密
            Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, priKey);
            return decryptData(cipher, data);
        } catch (NoSuchAlgorithmException e) {
            if (Constants.DEBUG)
                e.printStackTrace();
        } catch (InvalidKeyException e) {
            if (Constants.DEBUG)
                e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            if (Constants.DEBUG)
                e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            if (Constants.DEBUG)
                e.printStackTrace();
        }

        return null;
    }

    private static String decryptData(Cipher cipher, String data) {
        // The separator is escaped because split takes a regex, and this restores the Base64
        // blocks made by encryptData.
        String[] datas = data.split("\\" + SEPARATOR);
        // The encoded input is never shorter than the plaintext, so it sizes the buffer.
        ByteBuffer bb = ByteBuffer.allocate(Math.max(10000, data.length()));

        int len = datas.length;
        int i = 0;
        int blocklen = 0;
        // 对数据分段解密
        try {
            // Plaintext bytes of each block are appended in order, and blocklen counts them so
            // that the unused tail of the buffer is not read.
            for (i = 0, blocklen = 0; i < len; i++) {
                byte[] doFinal = cipher.doFinal(Base64.decode(datas[i]));
                blocklen += doFinal.length;
                bb.put(doFinal);
            }
            ((Buffer) bb).position(0);
            byte[] bulkBytes = new byte[blocklen];
            bb.get(bulkBytes, 0, blocklen);
            /* 解密后的内容 */
            return "" + new String(bulkBytes);
        } catch (IllegalBlockSizeException e) {
            if (Constants.DEBUG)
                e.printStackTrace();
        } catch (BadPaddingException e) {
            if (Constants.DEBUG)
                e.printStackTrace();
        }
        // A bad block yields "", unlike the null returned for null arguments or key errors.
        return "";
    }

    /**
     * <p>
     * 公钥解密
     * </p>
     *
     * @param data      已加密数据
     * @param publicKey 公钥
     */
    public static byte[] decryptByPublicKey(byte[] data, byte[] publicKey){
        if (data == null || publicKey == null) {
            return null;
        }
        try {
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
            // 取得公钥
            X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(publicKey);
            PublicKey pubKey = keyFactory.generatePublic(x509KeySpec);
            // 对数据解密
            Cipher cipher = Cipher.getInstance(keyFactory.getAlgorithm());
            cipher.init(Cipher.DECRYPT_MODE, pubKey);
            return cipher.doFinal(data);
        } catch (NoSuchAlgorithmException e) {
            if (Constants.DEBUG)
                e.printStackTrace();
        } catch (InvalidKeyException e) {
            if (Constants.DEBUG)
                e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            if (Constants.DEBUG)
                e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            if (Constants.DEBUG)
                e.printStackTrace();
        } catch (BadPaddingException e) {
            if (Constants.DEBUG)
                e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            if (Constants.DEBUG)
                e.printStackTrace();
        }

        return null;
    }
}
