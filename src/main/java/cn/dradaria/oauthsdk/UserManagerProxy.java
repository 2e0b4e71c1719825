/*
 * Fetches a user's public or full profile over the network for a client id and access token, and
 * reports it to the given callback as a UserInfo or an OAuthError. Both entry points validate
 * first and throw before any request is made. They then hand a parameter map and an anonymous
 * listener to NetApis. The listener maps a null reply to network_error, a non-zero code to an
 * error with that code and message, and success to a UserInfo.
 */
package cn.dradaria.oauthsdk;

import android.text.TextUtils;

import cn.dradaria.oauthsdk.api.NetApis;
import cn.dradaria.oauthsdk.api.NetResponse;
import cn.dradaria.oauthsdk.api.NetResponseListener;
import cn.dradaria.oauthsdk.response.OAuthUseInfoCallBack;

import java.util.LinkedHashMap;
import java.util.Map;

public class UserManagerProxy implements IUserInfoManager {

    public void getUserOpenInfo(String client_id, String access_token,OAuthUseInfoCallBack callBack){
        checkUserParams(client_id,access_token);
        openInfo(client_id,access_token,callBack);
    }

    @Override
    public void getUserInfo(String client_id, String access_token, OAuthUseInfoCallBack callBack) {
        checkUserParams(client_id,access_token);
        userInfo(client_id,access_token,callBack);
    }

    /**
     * A null or empty client id or token throws IllegalArgumentException on the caller's thread,
     * and no callback fires in that case.
     */
    private void checkUserParams(String client_id, String access_token) {
        if (TextUtils.isEmpty(client_id)) {
            throw new IllegalArgumentException("client_id is null");
        }
        if (TextUtils.isEmpty(access_token)) {
            throw new IllegalArgumentException("accesstoken is null");
        }
    }

    /**
     * 获取用户公开信息
     */
    private void openInfo(String client_id, String access_token, final OAuthUseInfoCallBack callBack){
        // The parameters go to NetApis in insertion order, client_id then access_token.
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("client_id", client_id);
        params.put("access_token", access_token);
        NetApis.getInstance().getOpenUserInfo(new NetResponseListener() {
            @Override
            public void onResult(Object o) {
                // The listener receives an Object and casts it, so a result that is not a
                // NetResponse throws ClassCastException here instead of reaching the error path.
                handleResponse((NetResponse) o);
            }

            public void handleResponse(NetResponse response){
                if(response == null){
                    OAuthError myError = new OAuthError("network_error","network_error");
                    callBack.onError(myError);
                    return;
                }
                int errorCode = response.getCode();
                // Any non-zero code is an error; for example, code 401 with message "expired"
                // reaches onError as OAuthError("401", "expired").
                if (response.getCode()!= 0) {
                    String message =  response.getMessage();
                    OAuthError myError = new OAuthError(String.valueOf(errorCode),message);
                    callBack.onError(myError);
                }else{
                    try{
                        UserInfo userInfo = new UserInfo();
                        // Only openId, nickname and avatar are read. A non-String value in any of
                        // them throws ClassCastException, which is reported as "json exception".
                        userInfo.setOpenId((String) response.get("openId"));
                        userInfo.setNickName((String) response.get("nickname"));
                        userInfo.setAvatar((String) response.get("avatar"));
                        // onUserInfo runs inside the try, so an exception thrown by the callback
                        // itself is also reported through onError.
                        callBack.onUserInfo(userInfo);

                    }catch(Exception e){
                        e.printStackTrace();
                        OAuthError myError = new OAuthError("json exception","json exception");
                        callBack.onError(myError);
                    }
                }
            }
        },params);
    }

    /**
     * 获取用户信息
     */
    private void userInfo(String client_id, String access_token, final OAuthUseInfoCallBack callBack){
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("client_id", client_id);
        params.put("access_token", access_token);
        NetApis.getInstance().getUserInfo(new NetResponseListener() {
            @Override
            public void onResult(Object o) {
                handleResponse((NetResponse) o);
            }

            // Handles the reply the same way as the public lookup; on success it also reads email
            // and mobile.
            public void handleResponse(NetResponse response){
                if(response == null){
                    OAuthError myError = new OAuthError("network_error","network_error");
                    callBack.onError(myError);
                    return;
                }
                int errorCode = response.getCode();
                if (response.getCode()!= 0) {
                    String message =  response.getMessage();
                    OAuthError myError = new OAuthError(String.valueOf(errorCode),message);
                    callBack.onError(myError);
                }else{
                    try{
                        UserInfo userInfo = new UserInfo();
                        userInfo.setOpenId((String) response.get("openId"));
                        userInfo.setNickName((String) response.get("nickname"));
                        userInfo.setAvatar((String) response.get("avatar"));
                        userInfo.setEmail((String) response.get("email"));
                        userInfo.setMobile((String) response.get("mobile"));
                        callBack.onUserInfo(userInfo);

                    }catch(Exception e){
                        e.printStackTrace();
                        OAuthError myError = new OAuthError("json exception","json exception");
                        callBack.onError(myError);
                    }
                }

            }
        },params);
    }
}
