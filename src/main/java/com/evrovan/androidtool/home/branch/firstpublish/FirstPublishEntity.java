package com.evrovan.androidtool.home.branch.firstpublish;

import java.util.ArrayList;

/** One page of the first-publish list: its groups under "list". */
public class FirstPublishEntity {

    private ArrayList<FirstPublishGroup> list;

    public ArrayList<FirstPublishGroup> getList() {
        return list;
    }
}
