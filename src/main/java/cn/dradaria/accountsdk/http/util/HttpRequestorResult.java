package cn.dradaria.accountsdk.http.util;

/** HTTP status and body text of one request. */
public class HttpRequestorResult {

    private final int statusCode;
    private final String result;

    public HttpRequestorResult(int statusCode, String result) {
        this.statusCode = statusCode;
        this.result = result;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getResult() {
        return result;
    }
}
