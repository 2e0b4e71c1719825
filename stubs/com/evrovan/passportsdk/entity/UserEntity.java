// Stand-in for the passport sign-in SDK: the app's sign-in settings (client and provider ids).
package com.evrovan.passportsdk.entity;

import java.util.ArrayList;

/** Client credentials, provider app ids and screen settings used for sign-in. */
public class UserEntity {
    private String qqMobileAppId;
    private String qqWapAppId;
    private String weChatMobileAppId;
    private String clientId;
    private String clientSecret;
    private boolean sgWebLoginShowThird;
    private boolean newUiFlag;
    private ArrayList<String> ssoAppList;
    private UnionPhoneEntity unionPhoneEntity;
    private Object extraEntity;
    private String fileProviderAuthorities;
    private boolean passportRegisterAgreeFlag;
    private UiConfig uiConfig;

    public void setQqMobileAppId(String qqMobileAppId) {
        this.qqMobileAppId = qqMobileAppId;
    }

    public void setQqWapAppId(String qqWapAppId) {
        this.qqWapAppId = qqWapAppId;
    }

    public void setWeChatMobileAppId(String weChatMobileAppId) {
        this.weChatMobileAppId = weChatMobileAppId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public void setSgWebLoginShowThird(boolean show) {
        this.sgWebLoginShowThird = show;
    }

    public void setNewUiFlag(boolean newUiFlag) {
        this.newUiFlag = newUiFlag;
    }

    public void setSsoAppList(ArrayList<String> ssoAppList) {
        this.ssoAppList = ssoAppList;
    }

    public void setUnionPhoneEntity(UnionPhoneEntity unionPhoneEntity) {
        this.unionPhoneEntity = unionPhoneEntity;
    }

    public void setExtraEntity(Object extraEntity) {
        this.extraEntity = extraEntity;
    }

    public void setFileProviderAuthorities(String authorities) {
        this.fileProviderAuthorities = authorities;
    }

    public void setPassportRegisterAgreeFlag(boolean agree) {
        this.passportRegisterAgreeFlag = agree;
    }

    public void setUiConfig(UiConfig uiConfig) {
        this.uiConfig = uiConfig;
    }
}
