package com.evrovan.androidtool.model;

/** Ad titles that passed the server filter, by index; an empty title drops that ad. */
public class UrlList {

    public String[] urls;
}
