package com.evrovan.androidtool.model;

/** An app in the ranking list. */
public class RankAppEntry extends AppEntry {

    private static final long serialVersionUID = 1L;

    public String brief;

    public String group_name;

    public String category_name;

    public int index;

    public boolean isCardType;
}
