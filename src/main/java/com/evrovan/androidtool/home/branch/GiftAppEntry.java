package com.evrovan.androidtool.home.branch;

import com.evrovan.androidtool.model.AppEntry;

/** An app that comes with a gift package. */
public class GiftAppEntry extends AppEntry {

    private static final long serialVersionUID = 1L;
}
