package cn.dradaria.accountsdk.http.util;

import java.util.Map;

/**
 * Encode and decode parameters which will be used to build http reqeust or be
 * filled in http reponse
 */
interface RequestDataCodec {

	/**
	 * Field names shared by encoder and decoder; changing one changes what the server must send or
	 * accept.
	 */
	static final String TIMESTAMP_KEY = "format_data_timestamp";
	static final String SIGN_KEY = "format_data_sign";
	static final String RESULT_KEY = "format_data_result";
	static final String AUTH_TOKEN_KEY = "auth_token_id";
	/**
	 * 600 seconds is ten minutes.
	 */
	static final int VALIDITY_SECONDS = 600;
	/**
	 * Bytes length of nonce
	 */
	static final int NONCE_LENGTH = 8;

	/**
	 * Encode request params
	 */
	void encodeParms(Map<String, Object> parms, String appKey, String appSecret);

	/**
	 * Decode the output data string which is fill in the http exchange
	 */
	String decodeOuput(String data, String appKey, String appSecret);
}
