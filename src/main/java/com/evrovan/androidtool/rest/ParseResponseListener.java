package com.evrovan.androidtool.rest;

/** Implemented by parsed responses that tidy their fields once Gson has filled them. */
public interface ParseResponseListener {

    void postParse();
}
