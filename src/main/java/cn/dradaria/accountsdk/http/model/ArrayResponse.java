package cn.dradaria.accountsdk.http.model;

import cn.dradaria.accountsdk.http.util.NetErrorCode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Server reply whose data is a list. */
public class ArrayResponse {

    private final int code;
    private final String message;
    private JSONArray data;

    public ArrayResponse(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public ArrayResponse(int code, String message, JSONArray data) {
        this(code, message);
        this.data = data;
    }

    /** A null or empty reply gives code -1, an unreadable one -2. */
    public static ArrayResponse parse(String result) {
        if (result == null || result.length() == 0) {
            return new ArrayResponse(NetErrorCode.NO_NETWORK,
                    NetErrorCode.getErrMsg(NetErrorCode.NO_NETWORK));
        }
        try {
            JSONObject json = new JSONObject(result);
            return new ArrayResponse(json.optInt("code", NetErrorCode.BAD_RESPONSE),
                    json.optString("message"), json.optJSONArray("data"));
        } catch (JSONException e) {
            return new ArrayResponse(NetErrorCode.BAD_RESPONSE,
                    NetErrorCode.getErrMsg(NetErrorCode.BAD_RESPONSE));
        }
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public JSONArray getData() {
        return data;
    }
}
