package com.evrovan.androidtool.serverconfig;

/**
 * One rank list: its server id, title, rank kind (0 home, 1 apps, 2 games) and group.
 */
public class RankConfig {

    public int id;
    public String title;
    public int type;
    public int group;
}
