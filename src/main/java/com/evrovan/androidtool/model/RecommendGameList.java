package com.evrovan.androidtool.model;

import java.util.List;

/** One page of a recommended games list. */
public class RecommendGameList {

    public List<AppEntityBean> apps;
}
