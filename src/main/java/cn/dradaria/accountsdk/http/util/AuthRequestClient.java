/*
 * Sends authenticated HTTP GET and POST requests through an HttpRequestor and runs their
 * parameters and responses through a RequestDataCodec. Each public request method takes the same
 * path. It puts the auth token into the parameter map and lets the codec encode the map with the
 * app key and secret. It then sends the request, retries while the response is null or empty, and
 * decodes the body. The retry budget comes from the same HttpRequestorParams object that
 * configures the requestor, and the codec, credentials and requestor are fixed at construction.
 */
package cn.dradaria.accountsdk.http.util;

import android.text.TextUtils;

import cn.dradaria.accountsdk.common.SDKLogUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

class AuthRequestClient {
	private final HttpRequestor requestor;
	private final String authToken;
	private final String appKey;
	private final String appSecret;
	/**
	 * Codec that encodes outgoing parameter maps and decodes response bodies; it is an
	 * AesFormatDataImpl unless the constructor used takes a codec argument.
	 */
	private final RequestDataCodec formatter;
	/**
	 * Shared with the requestor built from it, and also read here for the retry count.
	 */
	private final HttpRequestorParams params;

	public AuthRequestClient(String ap, RequestDataCodec formatter,
			String authToken, String appKey) {
		this(ap, formatter, authToken, appKey, authToken);
	}

	private AuthRequestClient(String ap, RequestDataCodec formatter,
			String authToken, String appKey, String appSecret) {
		this(new HttpRequestorParams(), formatter, authToken, appKey, appSecret);

	}

	private AuthRequestClient(HttpRequestorParams params,
			RequestDataCodec formatter, String authToken, String appKey,
			String appSecret) {
		this.params = params;
		this.requestor = new HttpRequestor(params);
		this.authToken = authToken;
		this.appKey = appKey;
		this.appSecret = appSecret;
		this.formatter = formatter;

	}

	public AuthRequestClient(HttpRequestorParams params, String authToken,
			String appKey, String appSecret) {
		this(params, new AesFormatDataImpl(), authToken, appKey, appSecret);
	}

	public AuthRequestClient(String authToken, String appKey, String appSecret) {
		this(new HttpRequestorParams(), authToken, appKey, appSecret);

	}

	public String post(String url) throws IOException {
		return post(url, null);
	}

	public String post(String url, Map<String, Object> params)
			throws IOException {
		return post(url, params, null);
	}

	public String post(String url, Map<String, Object> params,
			Map<String, String> headers) throws IOException {
		return postWithFiles(url, params, null, headers);
	}

	/**
	 * A non-null caller map is changed in place: it gains the auth token and whatever the codec
	 * adds. Encoding is done once, so every retry resends the same encoded map. With
	 * getRetryTimes() of 2, at most three GETs are made before null is returned. The body is
	 * decoded only when it is non-empty.
	 */
	public String getWithRetry(String url, Map<String, Object> param,
			Map<String, String> header) throws IOException {
		if (null == param) {
			param = new HashMap<String, Object>();
		}
		param.put(RequestDataCodec.AUTH_TOKEN_KEY, authToken);
		formatter.encodeParms(param, appKey, appSecret);
		HttpRequestorResult result = requestor.doGet(url, param, header);
		int retrytimes = params.getRetryTimes();
		while (result == null ||
				(result != null && TextUtils.isEmpty(result.getResult()))) {
			if (retrytimes <= 0)
				return null;
			SDKLogUtils.d("retrytimes=" + retrytimes);
			result = requestor.doGet(url, param, header);
			retrytimes--;
		}
		return formatter.decodeOuput(result.getResult(), appKey, appSecret);
	}

	/**
	 * Uses the same retry rule as getWithRetry, but an empty byte array counts as a failure and
	 * the bytes are returned raw, without decodeOuput.
	 */
	public byte[] getImage(String url, Map<String, Object> param,
			Map<String, String> header) throws IOException {
		if (null == param) {
			param = new HashMap<String, Object>();
		}
		param.put(RequestDataCodec.AUTH_TOKEN_KEY, authToken);
		formatter.encodeParms(param, appKey, appSecret);

		int retrytimes = params.getRetryTimes();
		byte[] result = requestor.doGetImage(url, param, header);
		while (result == null || (result != null && result.length == 0)) {

			if (retrytimes <= 0)
				return null;
			SDKLogUtils.d("retrytimes=" + retrytimes);
			result = requestor.doGetImage(url, param, header);
			retrytimes--;
		}
		return result;
	}

	public String postWithFiles(String url, Map<String, Object> params,
			Map<String, File> files, Map<String, String> headers)
			throws IOException {
		if (null == params) {
			params = new HashMap<String, Object>();
		}
		params.put(RequestDataCodec.AUTH_TOKEN_KEY, authToken);
		formatter.encodeParms(params, appKey, appSecret);
		HttpRequestorResult result = sendPost(url, params, files, headers);
		// this.params is needed because the parameter named params hides the field here.
		int retrytimes = this.params.getRetryTimes();
		while (result == null
				|| (result != null && TextUtils.isEmpty(result.getResult()))) {
			if (retrytimes <= 0)
				return null;
			SDKLogUtils.d("retrytimes=" + retrytimes);
			result = sendPost(url, params, files, headers);
			retrytimes--;
		}
		return formatter.decodeOuput(result.getResult(), appKey, appSecret);
	}

	private HttpRequestorResult sendPost(String url,
			Map<String, Object> params, Map<String, File> files,
			Map<String, String> headers) throws IOException {
		HttpRequestorResult result;
		// The overload taking files is used only when the map has at least one entry; a null or
		// empty map sends a plain POST.
		if (files == null || files.size() <= 0) {
			result = requestor.doPost(url, params, headers);
		} else {
			result = requestor.doPost(url, params, files, headers);
		}
		return result;
	}

	/**
	 * Builds, but does not send, a GET URL carrying the token and the codec-encoded parameters; a
	 * non-null caller map also receives them.
	 */
	public String buildGetUrl(String url, Map<String, Object> params)
			throws UnsupportedEncodingException {
		if (null == params) {
			params = new HashMap<String, Object>();
		}
		params.put(RequestDataCodec.AUTH_TOKEN_KEY, getAuthToken());
		getFormatter().encodeParms(params, getAppKey(), getAppSecret());
		return getRequestor().genGetParmUrl(url, params);
	}

	String getAuthToken() {
		return authToken;
	}

	String getAppKey() {
		return appKey;
	}

	String getAppSecret() {
		return appSecret;
	}

	HttpRequestor getRequestor() {
		return requestor;
	}

	RequestDataCodec getFormatter() {
		return formatter;
	}

}
