package com.evrovan.androidtool.account;

/** Result of a coin request. */
public class CoinResponse {

    public int code;

    public int credits;
}
