package cn.dradaria.accountsdk.http.model;

import cn.dradaria.accountsdk.http.util.NetErrorCode;

import org.json.JSONException;
import org.json.JSONObject;

/** Server reply whose data is a single value, kept as text. */
public class ValueResponse {

    private final int code;
    private final String message;
    private String value;

    public ValueResponse(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public ValueResponse(int code, String message, String value) {
        this(code, message);
        this.value = value;
    }

    /** A null or empty reply gives code -1, an unreadable one -2. */
    public static ValueResponse parse(String result) {
        if (result == null || result.length() == 0) {
            return new ValueResponse(NetErrorCode.NO_NETWORK,
                    NetErrorCode.getErrMsg(NetErrorCode.NO_NETWORK));
        }
        try {
            JSONObject json = new JSONObject(result);
            Object data = json.opt("data");
            return new ValueResponse(json.optInt("code", NetErrorCode.BAD_RESPONSE),
                    json.optString("message"),
                    data == null || data == JSONObject.NULL ? null : String.valueOf(data));
        } catch (JSONException e) {
            return new ValueResponse(NetErrorCode.BAD_RESPONSE,
                    NetErrorCode.getErrMsg(NetErrorCode.BAD_RESPONSE));
        }
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getValue() {
        return value;
    }
}
