package com.evrovan.androidtool.model;

/** Answer of an ad tracking url. */
public class TrackResponse {

    public String message;
}
