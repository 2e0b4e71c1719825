package cn.dradaria.accountsdk.http.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** Signs params with SHA-1 (sorted k=v, app key, secret); decodes RESULT_KEY as hex IV+AES/CBC with key MD5(secret), minus a NONCE_LENGTH prefix. */
class AesFormatDataImpl implements RequestDataCodec {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final int IV_LENGTH = 16;

    @Override
    public void encodeParms(Map<String, Object> parms, String appKey, String appSecret) {
        parms.remove(SIGN_KEY);
        parms.put(TIMESTAMP_KEY, System.currentTimeMillis() / 1000);
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : new TreeMap<String, Object>(parms).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=')
                    .append(entry.getValue() == null ? "" : entry.getValue());
        }
        sb.append(appKey).append(appSecret);
        try {
            parms.put(SIGN_KEY, Sha1Utils.sha1Hex(sb.toString()));
        } catch (NoSuchAlgorithmException e) {
            throw new SecureClientException("can not sign request", e);
        }
    }

    @Override
    public String decodeOuput(String data, String appKey, String appSecret) {
        if (data == null || data.length() == 0) {
            return data;
        }
        JSONObject json;
        try {
            json = new JSONObject(data);
        } catch (JSONException e) {
            return data;
        }
        if (!json.has(RESULT_KEY)) {
            return data;
        }
        String cipherHex = json.optString(RESULT_KEY);
        long timestamp = json.optLong(TIMESTAMP_KEY, 0);
        if (timestamp != 0
                && Math.abs(System.currentTimeMillis() / 1000 - timestamp) > VALIDITY_SECONDS) {
            throw new SecureClientException("reply is out of its validity time");
        }
        String sign = json.optString(SIGN_KEY, "");
        try {
            if (sign.length() == 0
                    || !sign.equals(Sha1Utils.sha1Hex(cipherHex + timestamp + appSecret))) {
                throw new SecureClientException("reply sign does not match");
            }
            byte[] all = HexCodec.hexToBytes(cipherHex);
            if (all == null || all.length <= IV_LENGTH) {
                throw new SecureClientException("reply result is too short");
            }
            SecretKeySpec key = new SecretKeySpec(MD5Util.digest(
                    String.valueOf(appSecret).getBytes(UTF8)), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key,
                    new IvParameterSpec(Arrays.copyOfRange(all, 0, IV_LENGTH)));
            byte[] plain = cipher.doFinal(all, IV_LENGTH, all.length - IV_LENGTH);
            if (plain.length < NONCE_LENGTH) {
                throw new SecureClientException("reply result is too short");
            }
            return new String(plain, NONCE_LENGTH, plain.length - NONCE_LENGTH, UTF8);
        } catch (GeneralSecurityException e) {
            throw new SecureClientException("can not decode reply", e);
        }
    }
}
