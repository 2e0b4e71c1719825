package com.evrovan.androidtool.lockscreen;

import java.util.ArrayList;

/** Promotions for the tool lock screen's third entry; one is picked by weight. */
public class LockAdResponse {

    public ArrayList<LockAdItem> list;

    public static class LockAdItem {

        public String id;

        public String title;

        /** The page opened on a tap. */
        public String url;

        public String imgUrl;

        /** Not shown while this package is installed. */
        public String pkgName;

        /** Shown from startTime to endTime, in seconds. */
        public long startTime;

        public long endTime;

        public int weight;
    }
}
