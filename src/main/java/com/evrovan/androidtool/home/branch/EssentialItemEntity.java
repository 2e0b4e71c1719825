package com.evrovan.androidtool.home.branch;

import com.evrovan.androidtool.model.AppItemEntity;

import java.util.List;

/** One group of the essential list: a titled set of apps. */
public class EssentialItemEntity {

    public String title;

    public List<AppItemEntity> apps;
}
