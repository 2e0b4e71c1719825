package cn.dradaria.accountsdk.http.util;

/** Timeouts and retry count for account requests. */
public class HttpRequestorParams {

    private int connectTimeout = 15000;
    private int readTimeout = 15000;
    private int retryTimes = 3;

    public HttpRequestorParams() {
    }

    public HttpRequestorParams(int connectTimeout, int readTimeout, int retryTimes) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.retryTimes = retryTimes;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public int getRetryTimes() {
        return retryTimes;
    }
}
