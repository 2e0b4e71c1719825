package com.evrovan.androidtool.shortcut.model;

/** A home-screen shortcut to a web page, pushed from the server config. */
public class UrlShortcutInfo {

    public String name;

    public String url;

    public String iconUrl;

    public int intervalDays;

    public int delaySeconds;
}
