package com.evrovan.androidtool.model;

import java.util.List;

/** The launch pop-up candidates. */
public class RecommendDialogListEntry {

    public List<RecommendDialogEntry> list;
}
