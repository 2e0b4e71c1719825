package com.evrovan.androidtool.event;

/** Selects a sub tab: navIndex is the bottom tab, tabIndex the top tab, sSubIndex the page inside it. */
public class SubTabSelectEvent {
    public int navIndex;
    public int tabIndex;
    public int sSubIndex;
}
