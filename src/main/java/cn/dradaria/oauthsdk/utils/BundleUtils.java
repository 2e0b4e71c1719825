package cn.dradaria.oauthsdk.utils;

import android.os.Bundle;

import cn.dradaria.oauthsdk.OAuthInfo;
import cn.dradaria.oauthsdk.api.NetConfig;

/** Puts an OAuth request into the Bundle handed to the account app. */
public class BundleUtils {

    public static Bundle genInBundleOAuthInfo(OAuthInfo info) {
        Bundle bundle = new Bundle();
        if (info == null) {
            return bundle;
        }
        bundle.putString("oauth_client_id", info.getClientId());
        bundle.putString("oauth_client_key", info.getClientKey());
        bundle.putString("oauth_redirect_uri", info.getRedirectUri());
        bundle.putString("oauth_scope", info.getScope());
        bundle.putString("oauth_state", info.getState());
        bundle.putString("oauth_response_type", info.getResponseType());
        bundle.putBoolean("oauth_skip_confirm", info.isSkipConfirm());
        bundle.putString("oauth_sdk_version", NetConfig.OAUTH_SDK_VERSION);
        return bundle;
    }
}
