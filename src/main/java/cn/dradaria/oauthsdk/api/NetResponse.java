package cn.dradaria.oauthsdk.api;

import org.json.JSONException;
import org.json.JSONObject;

/** OAuth server reply {"code":..,"message":..,"data":{..}}; code 0 is success. */
public class NetResponse {

    public static final int CODE_NO_RESPONSE = -1;
    public static final int CODE_BAD_RESPONSE = -2;

    private final int mCode;
    private final String mMessage;
    private final JSONObject mData;

    public NetResponse(int code, String message, JSONObject data) {
        mCode = code;
        mMessage = message;
        mData = data;
    }

    /** No reply gives code -1 ("network_error"), an unreadable one -2. */
    public static NetResponse parse(String result) {
        if (result == null || result.length() == 0) {
            return new NetResponse(CODE_NO_RESPONSE, "network_error", null);
        }
        try {
            JSONObject json = new JSONObject(result);
            return new NetResponse(json.optInt("code", CODE_BAD_RESPONSE),
                    json.optString("message"), json.optJSONObject("data"));
        } catch (JSONException e) {
            return new NetResponse(CODE_BAD_RESPONSE, "json exception", null);
        }
    }

    public int getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }

    /** The data object, or null when the reply had none. */
    public JSONObject getResponse() {
        return mData;
    }

    /** A value of data, or null. */
    public Object get(String key) {
        if (mData == null) {
            return null;
        }
        Object value = mData.opt(key);
        return value == JSONObject.NULL ? null : value;
    }
}
