package com.evrovan.androidtool.classic.pingback;

import android.content.Intent;
import android.view.View;

import com.evrovan.androidtool.R;
import com.evrovan.pingbacktool.PingbackSender;

import java.util.HashMap;
import java.util.Map;

/**
 * Click pingbacks for list items. A row's position is read from its R.id.softwareitem_tag_pos
 * tag; the page is ClassicPingback's current page.
 */
public class PingbackHelper {

    public static final String EXTRA_POS = "pingback_pos";
    public static final String EXTRA_PAGE = "pingback_page";
    public static final String EXTRA_INDEX = "pingback_index";
    public static final String EXTRA_EXTRA = "pingback_extra";

    /** Sets the current page for the following clicks and reports entering it. */
    public static void setPage(String page, int code) {
        ClassicPingback.onPageEnter(page, code);
    }

    /** Puts the row position, page, index and extra into the intent for the opened page. */
    public static void putClickInfo(View v, Intent intent, int index, String extra) {
        if (intent == null) {
            return;
        }
        intent.putExtra(EXTRA_POS, positionOf(v));
        intent.putExtra(EXTRA_PAGE, ClassicPingback.getPageName());
        intent.putExtra(EXTRA_INDEX, index);
        if (extra != null) {
            intent.putExtra(EXTRA_EXTRA, extra);
        }
    }

    public static void putPingbackExtras(View v, Intent intent, int index, String extra) {
        putClickInfo(v, intent, index, extra);
    }

    /** Reports a click on the app shown in the row. */
    public static void sendClick(String appId, View v) {
        Map<String, String> map = new HashMap<>();
        map.put("appid", appId == null ? "" : appId);
        map.put("pos", String.valueOf(positionOf(v)));
        map.put("page", ClassicPingback.getPageName());
        PingbackSender.send("app_click", map);
    }

    public static void onAppClick(String appId, View v) {
        sendClick(appId, v);
    }

    public static void reportClick(String appId, View v) {
        sendClick(appId, v);
    }

    public static void recordItemClick(String appId, View v) {
        sendClick(appId, v);
    }

    /** Gives the row's download button the row's position tag. */
    public static void attachButton(View row, View button) {
        if (row != null && button != null) {
            button.setTag(R.id.softwareitem_tag_pos, row.getTag(R.id.softwareitem_tag_pos));
        }
    }

    private static int positionOf(View v) {
        Object tag = v == null ? null : v.getTag(R.id.softwareitem_tag_pos);
        return tag instanceof Integer ? (Integer) tag : -1;
    }
}
