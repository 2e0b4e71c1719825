package com.evrovan.androidtool.model;

import java.util.List;

/** Hot apps shown on the download page. */
public class HotAppListDoc {

    public HotAppList list;

    public static class HotAppList {

        public List<HotAppItemBean> apps;

        public List<String> tags;
    }
}
