package com.evrovan.androidtool.serverconfig;

import android.content.Context;

import com.evrovan.androidtool.R;

/**
 * Display titles of the home page tabs, by the tab keys the server config names.
 */
public class TabTitles {

    private TabTitles() {
    }

    /** The title of the tab; an unknown key is shown as it is. */
    public static String getTitle(Context context, String tabKey) {
        if (tabKey == null) {
            return "";
        }
        int resId;
        switch (tabKey) {
            case "recommend":
                resId = R.string.tab_title_recommend;
                break;
            case "category":
                resId = R.string.tab_title_category;
                break;
            case "earn_coin":
                resId = R.string.tab_title_earn_coin;
                break;
            case "rank":
                resId = R.string.tab_title_rank;
                break;
            case "essential":
                resId = R.string.tab_title_essential;
                break;
            case "gift":
                resId = R.string.tab_title_gift;
                break;
            case "new_game":
                resId = R.string.tab_title_new_game;
                break;
            default:
                return tabKey;
        }
        return context.getString(resId);
    }
}
