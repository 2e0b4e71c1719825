package com.evrovan.androidtool.model;

/** An app in a category list, with a one-line brief. */
public class CategoryAppEntry extends AppEntry {

    private static final long serialVersionUID = 1L;

    public String brief;
}
