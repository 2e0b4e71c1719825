/*
 * Result of a call, where isSuccess is true only when code equals 0 and every other code counts as
 * failure.
 */
package com.evrovan.androidtool.model;

public class ResultInfo {
    public int code;
    public String message;
    public String detail;

    public boolean isSuccess() {
        return code == 0;
    }

    public String getMessage() {
        return message;
    }
}
