package com.evrovan.androidtool.model;

import java.util.List;

/** One page of an editor's choice list. */
public class CateRecommendList {

    public List<AppEntityBean> list;
}
