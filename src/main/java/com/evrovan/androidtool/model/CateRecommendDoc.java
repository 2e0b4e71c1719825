package com.evrovan.androidtool.model;

import java.util.ArrayList;

/** One page of a recommended category: the apps themselves, sent as a JSON array. */
public class CateRecommendDoc extends ArrayList<AppEntry> {

    private static final long serialVersionUID = 1L;
}
