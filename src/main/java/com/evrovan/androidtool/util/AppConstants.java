package com.evrovan.androidtool.util;

/**
 * Server endpoints and shared constants. Every URL is built from one base URL, read once from the
 * system property "appstore.base.url". Endpoints that callers extend with a query end with '?'.
 */
public class AppConstants {

    public static final String BASE = System.getProperty("appstore.base.url", "https://mobile.appstore.example/");

    /** The base URL; PreferenceUtil.setHttpTestConfig may switch it at run time. */
    public static String baseUrl = BASE;

    public static final float DENSITY_1080P = 3.0f;
    public static final float DENSITY_1440P = 3.5f;

    // ad
    public static final String URL_AD_CONFIG = BASE + "ad/config";
    public static final String URL_AD_LIST = BASE + "ad/list";
    public static final String URL_AD_TITLE_FILTER = BASE + "ad/title/filter";
    public static final String URL_QD_AD = BASE + "qd/ad";
    public static final String QD_AD_URL = BASE + "qd/ad";
    public static final String BIG_IMAGE_AD_URL = BASE + "big/image/ad";
    public static final String cleanRecBidUrl = BASE + "clean/rec/bid";
    public static final String lockAdUrl = BASE + "lock/ad";
    public static final String lockRecUrl = BASE + "lock/rec";
    public static final String CHARGE_LOCK_REC_URL = BASE + "charge/lock/rec";

    // apps and lists
    public static final String P = BASE + "p";
    public static final String URL_APP_DETAIL = BASE + "app/detail";
    public static final String URL_HOT_APPS = BASE + "hot/apps";
    public static final String URL_RANK = BASE + "rank";
    public static final String RECOMMEND_URL = BASE + "recommend";
    public static final String recommendUrl = BASE + "recommend";
    public static final String GIFT_URL = BASE + "gift";
    public static final String GUESS_LIKE_URL = BASE + "guess/like";
    public static final String WIDGET_URL = BASE + "widget";
    public static final String BANNER_URL = BASE + "banner";
    public static final String CONSOLE_GAME_URL = BASE + "console/game?";
    public static final String GAME_BOOK_URL = BASE + "game/book";
    public static final String URL_CATEGORY_HOME = BASE + "category/home";
    public static final String URL_CATEGORY_LIST = BASE + "category/list";
    public static final String RECOMMEND_CATEGORY_URL = BASE + "recommend/category?";
    public static final String tagListUrl = BASE + "tag/list?";
    public static final String topListBaseUrl = BASE + "top/list?";
    public static final String appListBaseUrl = BASE + "app/list?";
    public static final String appListUrl = BASE + "app/list";
    public static final String APP_TYPE_URL = BASE + "app/type";
    public static final String setupRecommUrl = BASE + "setup/recomm";
    public static final String ONE_KEY_INSTALL_URL = BASE + "one/key/install";
    public static final String autoDownloadUrl = BASE + "auto/download";
    public static final String versionCheckUrl = BASE + "version/check?";
    public static final String URL_UPLOAD_APK_INFO = BASE + "upload/apk/info?";
    public static final String URL_RECOMMEND_DIALOG = BASE + "recommend/dialog";
    public static final String SINGLE_APP_THEME_URL = BASE + "single/app/theme";
    public static final String TAB_CONFIG_URL = BASE + "tab/config?";
    public static final String URL_SERVER_CONFIG = BASE + "server/config?";
    public static final String URL_SHORTCUT_LINK = BASE + "shortcut/link?";
    public static final String activeUrl = BASE + "active?";

    // search
    public static final String SEARCH_HOT_APPS_URL = BASE + "search/hot/apps";
    public static final String SEARCH_HOT_WORDS_URL = BASE + "search/hot/words";
    public static final String SEARCH_SUGGEST_URL = BASE + "search/suggest?keyword=";

    // news
    public static final String DISCOVERY_URL = BASE + "discovery";
    public static final String NEWS_CHANNELS_URL = BASE + "news/channels";
    public static final String HOT_SPOTS_URL = BASE + "hot/spots?";

    // voice assistant
    public static final String guideUrl = BASE + "guide?";
    public static final String guideBubbleUrl = BASE + "guide/bubble";
    public static final String voiceAnswerUrl = BASE + "voice/answer?";

    // account and credits
    public static final String loginUrl = BASE + "login?";
    public static final String redirectUrl = BASE + "redirect?";
    public static final String creditUrl = BASE + "credit?";
    public static final String coinPushUrl = BASE + "coin/push?";
    public static final String ACCOUNT_CREDITS_URL = BASE + "account/credits?";
    public static final String accountCreditsUrl = BASE + "account/credits?";
    public static final String personalCenterDataUrl = BASE + "personal/center/data?";
    public static final String redEnvelopeUrl = BASE + "red/envelope?";
    public static final String DUIBA_MALL_URL = BASE + "duiba/mall?";

    // exposure reports: the path also names the reporting page
    public static final String URL_REPORT_APP_LIST = BASE + "report/app/list?";
    public static final String URL_REPORT_PAGE_APP = BASE + "report/page/app?";
    public static final String URL_REPORT_DOWNLOAD_PAGE = BASE + "report/download/page?";
    public static final String URL_REPORT_PAGE_SOURCE = BASE + "report/page/source?";
    public static final String URL_REPORT_PAGE_DOWNLOAD = BASE + "report/page/download?";
    public static final String HOT_SEARCH_REPORT_KEY = BASE + "hot/search";
    public static final String REPORT_FROM_POPUP = BASE + "popup";
    public static final String REPORT_RECOMMEND_DIALOG = BASE + "recommend/dialog";
}
