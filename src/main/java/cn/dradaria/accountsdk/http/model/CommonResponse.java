package cn.dradaria.accountsdk.http.model;

import cn.dradaria.accountsdk.http.util.NetErrorCode;

import org.json.JSONException;
import org.json.JSONObject;

/** Server reply {"code":..,"message":..,"data":{..}}; code 0 is success. */
public class CommonResponse {

    protected int code;
    protected String message;
    private JSONObject data;

    public CommonResponse(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public CommonResponse(int code, String message, JSONObject data) {
        this(code, message);
        this.data = data;
    }

    /** A null or empty reply gives code -1, an unreadable one -2. */
    public static CommonResponse parse(String result) {
        if (result == null || result.length() == 0) {
            return new CommonResponse(NetErrorCode.NO_NETWORK,
                    NetErrorCode.getErrMsg(NetErrorCode.NO_NETWORK));
        }
        try {
            JSONObject json = new JSONObject(result);
            return new CommonResponse(json.optInt("code", NetErrorCode.BAD_RESPONSE),
                    json.optString("message"), json.optJSONObject("data"));
        } catch (JSONException e) {
            return new CommonResponse(NetErrorCode.BAD_RESPONSE,
                    NetErrorCode.getErrMsg(NetErrorCode.BAD_RESPONSE));
        }
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return code == 0;
    }

    public JSONObject getData() {
        return data;
    }

    /** A value of data, or null. */
    public Object get(String key) {
        return data == null ? null : data.opt(key);
    }

    @Override
    public String toString() {
        return "CommonResponse{code=" + code + ", message=" + message + ", data=" + data + "}";
    }
}
