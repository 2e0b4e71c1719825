package com.evrovan.androidtool.model;

/** An app in the essential apps list. */
public class AppItemEntity extends AppEntry {

    private static final long serialVersionUID = 1L;
}
