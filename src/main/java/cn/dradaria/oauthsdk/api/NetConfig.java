/*
 * Holds the server root for each environment and the endpoint paths used with it. getURLDOMAIN
 * picks the root from a static environment that setEnvironment can change at runtime.
 */
package cn.dradaria.oauthsdk.api;

public class NetConfig {
	public static final String OAUTH_SDK_VERSION = "1.0.3";

	/** The OAuth server follows the app's base URL (system property "appstore.base.url"). */
	public static final String URL_DOMAIN_RELEASE = System.getProperty("appstore.base.url", "https://mobile.appstore.example/") + "asdk";
	public static final String URL_DOMAIN_TEST = "https://passport-test.server.vendor.example";
	public static final String URL_DOMAIN_DEV = "https://passport-dev.server.vendor.example/vendor_sdk";
	/**
	 * Defaults to RELEASE. The value is static, so a change affects every later getURLDOMAIN call
	 * in the process.
	 */
	private static Environment environment = Environment.RELEASE;

	public final static String getURLDOMAIN() {
		if (Environment.RELEASE == environment) {
			return URL_DOMAIN_RELEASE;
		} else if (Environment.TEST == environment) {
			return URL_DOMAIN_TEST;
		} else if (Environment.DEBUG == environment) {
			return URL_DOMAIN_DEV;
		} else {
			// Reached only when environment is null, for example after setEnvironment(null); that
			// case gets the release root.
			return URL_DOMAIN_RELEASE;
		}
	}

	public static void setEnvironment(Environment environment) {
		NetConfig.environment = environment;
	}

	public enum Environment {
		RELEASE, TEST, DEBUG
	}

	/**
	 * Endpoint paths; NetApis passes them to HttpPostGet.
	 */
	public static final String AUTHORIZE = "/oauth2/authorize";
	public static final String AUTHORIZE_ZTE = "/oauth2/authorize.zte";
	public static final String USER_INFO = "/user/user_info";
	public static final String OPEN_INFO = "/user/open_info";
	public static final String OAUTH_CODE = "/oauth2/code";
}
