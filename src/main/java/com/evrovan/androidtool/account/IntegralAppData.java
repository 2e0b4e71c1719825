package com.evrovan.androidtool.account;

/** An app whose download task pays coins. */
public class IntegralAppData {

    public String appid;

    public String packageName;

    public int coins;
}
