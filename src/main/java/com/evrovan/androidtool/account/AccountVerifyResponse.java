package com.evrovan.androidtool.account;

/** Server check of a third-party login. */
public class AccountVerifyResponse {

    public int status;
}
