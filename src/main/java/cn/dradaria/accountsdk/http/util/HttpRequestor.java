package cn.dradaria.accountsdk.http.util;

import cn.dradaria.accountsdk.common.SDKLogUtils;
import cn.dradaria.accountsdk.http.HttpApiConstants;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.UUID;

/** Plain GET/POST (form or multipart) to the account server of the current environment. */
public class HttpRequestor {

    private static final String CHARSET = "UTF-8";

    private final HttpRequestorParams mParams;

    public HttpRequestor() {
        this(null);
    }

    public HttpRequestor(HttpRequestorParams params) {
        mParams = params == null ? new HttpRequestorParams() : params;
    }

    public HttpRequestorResult doGet(String url, Map<String, Object> params) throws IOException {
        return doGet(url, params, null);
    }

    public HttpRequestorResult doGet(String url, Map<String, Object> params,
            Map<String, String> headers) throws IOException {
        HttpURLConnection conn = open(genGetParmUrl(url, params), "GET", headers);
        try {
            return readResult(conn);
        } finally {
            conn.disconnect();
        }
    }

    /** GET whose reply is binary (an image); null when the server does not answer 200. */
    public byte[] doGetImage(String url, Map<String, Object> params, Map<String, String> headers)
            throws IOException {
        HttpURLConnection conn = open(genGetParmUrl(url, params), "GET", headers);
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            return readAll(conn.getInputStream());
        } finally {
            conn.disconnect();
        }
    }

    public HttpRequestorResult doPost(String url, Map<String, Object> params) throws IOException {
        return doPost(url, params, (Map<String, String>) null);
    }

    public HttpRequestorResult doPost(String url, Map<String, Object> params,
            Map<String, String> headers) throws IOException {
        HttpURLConnection conn = open(fullUrl(url), "POST", headers);
        try {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded; charset=" + CHARSET);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(encodeParams(params).getBytes(CHARSET));
            } finally {
                out.close();
            }
            return readResult(conn);
        } finally {
            conn.disconnect();
        }
    }

    /** Multipart POST: every param as a form field, every file as a file part under its key. */
    public HttpRequestorResult doPost(String url, Map<String, Object> params,
            Map<String, File> files, Map<String, String> headers) throws IOException {
        String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
        HttpURLConnection conn = open(fullUrl(url), "POST", headers);
        try {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            try {
                if (params != null) {
                    for (Map.Entry<String, Object> entry : params.entrySet()) {
                        out.write(("--" + boundary + "\r\n"
                                + "Content-Disposition: form-data; name=\"" + entry.getKey()
                                + "\"\r\n\r\n"
                                + (entry.getValue() == null ? "" : entry.getValue()) + "\r\n")
                                .getBytes(CHARSET));
                    }
                }
                if (files != null) {
                    for (Map.Entry<String, File> entry : files.entrySet()) {
                        File file = entry.getValue();
                        if (file == null) {
                            continue;
                        }
                        out.write(("--" + boundary + "\r\n"
                                + "Content-Disposition: form-data; name=\"" + entry.getKey()
                                + "\"; filename=\"" + file.getName() + "\"\r\n"
                                + "Content-Type: application/octet-stream\r\n\r\n")
                                .getBytes(CHARSET));
                        InputStream in = new FileInputStream(file);
                        try {
                            byte[] buf = new byte[8192];
                            int n;
                            while ((n = in.read(buf)) != -1) {
                                out.write(buf, 0, n);
                            }
                        } finally {
                            in.close();
                        }
                        out.write("\r\n".getBytes(CHARSET));
                    }
                }
                out.write(("--" + boundary + "--\r\n").getBytes(CHARSET));
            } finally {
                out.close();
            }
            return readResult(conn);
        } finally {
            conn.disconnect();
        }
    }

    /** Full URL with the params URL-encoded as the query string. */
    public String genGetParmUrl(String url, Map<String, Object> params)
            throws UnsupportedEncodingException {
        String full = fullUrl(url);
        String query = encodeParams(params);
        if (query.length() == 0) {
            return full;
        }
        return full + (full.contains("?") ? "&" : "?") + query;
    }

    private static String encodeParams(Map<String, Object> params)
            throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), CHARSET)).append('=');
                if (entry.getValue() != null) {
                    sb.append(URLEncoder.encode(String.valueOf(entry.getValue()), CHARSET));
                }
            }
        }
        return sb.toString();
    }

    private static String fullUrl(String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        return getServerDomain() + url;
    }

    private static String getServerDomain() {
        switch (HttpApis.getServerEnv()) {
            case HttpApis.ServerEnvType.DEV:
                return HttpApiConstants.URL_DOMAIN_DEV;
            case HttpApis.ServerEnvType.TEST:
                return HttpApiConstants.URL_DOMAIN_TEST;
            default:
                return HttpApiConstants.URL_DOMAIN_RELEASE;
        }
    }

    private HttpURLConnection open(String url, String method, Map<String, String> headers)
            throws IOException {
        SDKLogUtils.d(method + " " + url);
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(method);
        conn.setConnectTimeout(mParams.getConnectTimeout());
        conn.setReadTimeout(mParams.getReadTimeout());
        conn.setUseCaches(false);
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                conn.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
        return conn;
    }

    private static HttpRequestorResult readResult(HttpURLConnection conn) throws IOException {
        int code = conn.getResponseCode();
        InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
        String body = in == null ? null : new String(readAll(in), CHARSET);
        return new HttpRequestorResult(code, body);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
