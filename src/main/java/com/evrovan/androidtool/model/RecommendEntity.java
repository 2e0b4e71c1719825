package com.evrovan.androidtool.model;

import java.util.List;

/** One page of the recommend feed: cards, apps, games, section titles and horizontal groups. */
public class RecommendEntity {

    public List<HugeItemBean> cards;

    public List<BaseItemBean> apps;

    public List<BaseItemBean> games;

    public List<TitleItemBean> models;

    public List<HorEntry> horlist;

    public static class HorEntry {
        public int position;

        public String titleUp;

        public String titleDown;
    }
}
