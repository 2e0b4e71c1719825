package com.evrovan.androidtool.util;

import java.util.Map;

/** List endpoints of the home branches (essential apps, first publish) and their URL builder. */
public class ServerConfig2 {

    public static final String essentialUrl = AppConstants.BASE + "essential";
    public static final String FIRST_PUBLISH_URL = AppConstants.BASE + "first/publish";

    /** The url with the params appended to its query. */
    public static String buildUrl(String url, Map<String, String> params) {
        return Utils.getUrl(url, params);
    }
}
