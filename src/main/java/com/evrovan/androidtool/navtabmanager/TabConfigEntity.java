package com.evrovan.androidtool.navtabmanager;

import android.text.TextUtils;

import java.util.List;

/**
 * The tab config: p holds the navigation tabs, s the pinned tabs, each with its normal and
 * focused image URLs and text colours.
 */
public class TabConfigEntity {

    public List<TabItem> p;
    public List<TabItem> s;

    public static class TabItem {
        public String img;
        public String img_f;
        public String color;
        public String color_f;

        /** The text colour as an RGB value (no alpha), 0 when missing or not a hex colour. */
        public int getColor() {
            return parseRgb(color);
        }

        public int getColor_f() {
            return parseRgb(color_f);
        }

        private static int parseRgb(String value) {
            if (TextUtils.isEmpty(value)) {
                return 0;
            }
            String hex = value.trim();
            if (hex.startsWith("#")) {
                hex = hex.substring(1);
            } else if (hex.startsWith("0x") || hex.startsWith("0X")) {
                hex = hex.substring(2);
            }
            try {
                return (int) (Long.parseLong(hex, 16) & 0xFFFFFF);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }
}
