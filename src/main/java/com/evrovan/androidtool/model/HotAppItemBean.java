package com.evrovan.androidtool.model;

/** An app of the hot apps block, with its one-line tip. */
public class HotAppItemBean extends AppEntry {

    private static final long serialVersionUID = 1L;

    public String tips;
}
