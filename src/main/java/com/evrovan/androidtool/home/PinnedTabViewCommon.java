package com.evrovan.androidtool.home;

/** Shared keys of the pinned-tab pages (rank, topics, essentials). */
public class PinnedTabViewCommon {

    /** Intent extra carrying the page title. */
    public static final String TITLE_KEY = "title";
}
