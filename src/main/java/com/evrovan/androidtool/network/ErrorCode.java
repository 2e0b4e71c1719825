/*
 * Pairs a numeric code with a message; four shared instances carry the codes -1 to -4.
 */
package com.evrovan.androidtool.network;

public class ErrorCode {

    public static ErrorCode ERROR_UNLOGGED = new ErrorCode(-1, "未登录");
    public static ErrorCode ERROR_NETWORK = new ErrorCode(-2, "网络不可用");
    public static ErrorCode ERROR_UNKNOWN = new ErrorCode(-3, "未知错误");
    public static ErrorCode ERROR_BLOCKED = new ErrorCode(-4, "禁止请求广告");

    private String message;
    private int code;

    public ErrorCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Each call makes a new instance, so compare errors by getCode rather than by reference.
     */
    public static ErrorCode create(int code, String message) {
        return new ErrorCode(code, message);
    }

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }
}
