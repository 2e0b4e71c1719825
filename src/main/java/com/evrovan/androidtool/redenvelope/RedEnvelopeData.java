package com.evrovan.androidtool.redenvelope;

/** The user's red envelope balance. */
public class RedEnvelopeData {

    public String status;

    public Result result;

    public static class Result {
        public String account;
    }
}
