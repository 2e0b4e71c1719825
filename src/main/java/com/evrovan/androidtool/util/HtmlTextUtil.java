package com.evrovan.androidtool.util;

import android.text.TextUtils;

/** Turns a plain server description into HTML for Html.fromHtml, keeping its line breaks. */
public class HtmlTextUtil {

    public static String convert(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        // Text that already carries tags is passed on as it is.
        if (text.contains("<br") || text.contains("</")) {
            return text;
        }
        String escaped = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return escaped.replace("\r\n", "\n").replace("\n", "<br/>");
    }

    public static String formatHtml(String text) {
        return convert(text);
    }
}
