package cn.dradaria.oauthsdk;

import java.io.Serializable;

/** What an OAuth request asks for: client, redirect URI, scope, state and response type. */
public class OAuthInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String mClientId;
    private String mClientKey;
    private String mRedirectUri;
    private String mScope;
    private String mState;
    private String mResponseType;
    private boolean mSkipConfirm;

    public String getClientId() {
        return mClientId;
    }

    public void setClientId(String clientId) {
        mClientId = clientId;
    }

    public String getClientKey() {
        return mClientKey;
    }

    public void setClientKey(String clientKey) {
        mClientKey = clientKey;
    }

    public String getRedirectUri() {
        return mRedirectUri;
    }

    public void setRedirectUri(String redirectUri) {
        mRedirectUri = redirectUri;
    }

    public String getScope() {
        return mScope;
    }

    public void setScope(String scope) {
        mScope = scope;
    }

    public String getState() {
        return mState;
    }

    public void setState(String state) {
        mState = state;
    }

    public String getResponseType() {
        return mResponseType;
    }

    public void setResponseType(String responseType) {
        mResponseType = responseType;
    }

    public boolean isSkipConfirm() {
        return mSkipConfirm;
    }

    public void setSkipConfirm(boolean skipConfirm) {
        mSkipConfirm = skipConfirm;
    }

    /** Builds an OAuthInfo; fields are set on the result. */
    public static class Builder {

        private final OAuthInfo mInfo = new OAuthInfo();

        public OAuthInfo build() {
            return mInfo;
        }
    }
}
