package com.evrovan.androidtool.model;

/** A booked game that has been released and can be downloaded. */
public class BookAppEntity extends AppEntityBean {

    public String gameid;

    public String key;
}
