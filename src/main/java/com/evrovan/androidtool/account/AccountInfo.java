package com.evrovan.androidtool.account;

/** The logged-in user as the account manager keeps it. */
public class AccountInfo {

    public int loginType;

    public String sgid;

    public String userId;

    public String sgUnionId;

    public String nickname;

    public int gender;

    public String avatarUrl;
}
