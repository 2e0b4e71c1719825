package com.evrovan.androidtool.voiceassistant;

import java.util.List;

/** The voice guide: groups of example requests, each group under a title. */
public class GuideGroupEntity {

    public List<GuideGroup> list;

    public static class GuideGroup {

        public String title;

        public List<String> items;
    }
}
