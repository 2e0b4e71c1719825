package cn.dradaria.oauthsdk.ui;

import android.net.Uri;
import android.text.TextUtils;

import cn.dradaria.oauthsdk.OAuthInfo;
import cn.dradaria.oauthsdk.api.NetConfig;

import java.util.HashMap;
import java.util.Map;

/** Builds the authorize page URL and reads the parameters the redirect carries. */
public class WebUtil {

    /** The authorize page with client, redirect URI, response type, scope and state as query. */
    public static String getWebUrlWithOAuhtInfo(OAuthInfo info) {
        Uri.Builder builder = Uri.parse(NetConfig.getURLDOMAIN() + NetConfig.AUTHORIZE).buildUpon();
        if (info != null) {
            appendIfSet(builder, "client_id", info.getClientId());
            appendIfSet(builder, "redirect_uri", info.getRedirectUri());
            appendIfSet(builder, "response_type", info.getResponseType());
            appendIfSet(builder, "scope", info.getScope());
            appendIfSet(builder, "state", info.getState());
            if (info.isSkipConfirm()) {
                builder.appendQueryParameter("skip_confirm", "1");
            }
        }
        builder.appendQueryParameter("sdk_version", NetConfig.OAUTH_SDK_VERSION);
        return builder.build().toString();
    }

    private static void appendIfSet(Uri.Builder builder, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            builder.appendQueryParameter(key, value);
        }
    }

    /** "a=1&b=2" (URL-encoded values) to a map. */
    public static Map<String, String> splitResponseParams(String params) {
        Map<String, String> map = new HashMap<String, String>();
        if (TextUtils.isEmpty(params)) {
            return map;
        }
        for (String pair : params.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(Uri.decode(key), Uri.decode(value));
        }
        return map;
    }
}
