package com.evrovan.androidtool.search.game.hotword;

import java.util.List;

/** The game search's hot words, in titled groups. */
public class HotwordData {

    public List<HotwordGroup> groups;

    public static class HotwordGroup {

        public String title;

        public List<String> words;
    }
}
