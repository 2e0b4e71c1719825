package com.evrovan.androidtool.home.branch.firstpublish;

import java.util.ArrayList;
import java.util.List;

/** A titled group of first-publish apps (one release day or theme). */
public class FirstPublishGroup {

    private String title;

    private List<FirstPublishApp> apps;

    public String getTitle() {
        return title;
    }

    public List<FirstPublishApp> getApps() {
        // A group sent without apps reads as empty.
        return apps == null ? new ArrayList<FirstPublishApp>() : apps;
    }
}
