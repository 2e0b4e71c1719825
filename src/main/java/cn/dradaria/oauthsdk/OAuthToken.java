/*
 * Immutable value holding the fields of an OAuth result, built from a string map by key and sent
 * across processes as a Parcelable. writeToParcel puts the same six keys into a map, and the
 * creator reads that map back through the constructor. A round trip therefore keeps every field,
 * nulls included, as long as the key names in both places match.
 */
package cn.dradaria.oauthsdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;
import java.util.Map;

public class OAuthToken implements Parcelable {

    private String mCode;
    private String mAccessToken;
    private String mExpireIn;
    private String mScope;
    private String mClientKey;
    private String mState;

    /**
     * Absent keys leave their field null and extra keys are ignored; a null map throws
     * NullPointerException.
     */
    public OAuthToken(Map<String, String> inMap) {
        mAccessToken = inMap.get("access_token");
        mExpireIn = inMap.get("expires_in");
        mScope = inMap.get("scope");
        mClientKey = inMap.get("client_key");
        mState = inMap.get("state");
        mCode = inMap.get("code");
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public String getExpireIn() {
        return mExpireIn;
    }

    public String getScope() {
        return mScope;
    }

    public String getClientKey() {
        return mClientKey;
    }

    public String getState() {
        return mState;
    }

    public String getCode(){
        return mCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Map<String, String> inMap = new LinkedHashMap<String, String>();
        inMap.put("access_token", mAccessToken);
        inMap.put("expires_in", mExpireIn);
        inMap.put("scope", mScope);
        inMap.put("client_key", mClientKey);
        inMap.put("state", mState);
        // These keys must match the ones read in the constructor, or the field comes back null
        // after unparcelling.
        inMap.put("code",mCode);
        dest.writeMap(inMap);
    }

    public static final Parcelable.Creator<OAuthToken> CREATOR = new Parcelable.Creator<OAuthToken>() {

        @Override
        public OAuthToken createFromParcel(Parcel parcel) {
            return readFromParcel(parcel);
        }

        @Override
        public OAuthToken[] newArray(int size) {
            return newOAuthTokenArray(size);
        }

        // Reads into a LinkedHashMap using this class's loader and rebuilds the token through the
        // map constructor.
        public OAuthToken readFromParcel(Parcel parcel) {
            LinkedHashMap<String, String> inMap = new LinkedHashMap<String, String>();
            parcel.readMap(inMap, OAuthToken.class.getClassLoader());
            return new OAuthToken(inMap);
        }

        public OAuthToken[] newOAuthTokenArray(int size) {
            return new OAuthToken[size];
        }
    };

}
