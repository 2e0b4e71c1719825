package com.evrovan.androidtool.account;

/** The user's coin total. */
public class AccountCreditsResponse {

    public int status;

    public int credits;
}
