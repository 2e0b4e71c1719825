/*
 * Persists the app's flags, counters, timestamps and cached strings in one SharedPreferences file
 * named app_config, through static getter and setter pairs that each bind a key and a default
 * value. Every pair funnels into the generic getBoolean/putBoolean, getInt/putInt, getLong/putLong
 * and getString/putString helpers, which open the file through getPreferences and write with
 * apply(). Methods that take no Context use the application instance from MainApplication, so they
 * read and write the same file as the Context variants. Several checks, such as
 * isShowRecommendDialog and checkAdConfigTime, compare a stored timestamp with
 * System.currentTimeMillis(), so they depend on the matching setter being called when the event
 * happens. Three further accessors open separate files for dialog, push and push-dialog data.
 */
package com.evrovan.androidtool.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.evrovan.androidtool.MainApplication;
import com.evrovan.androidtool.serverconfig.ServerConfig;

/**
 * All members are static and the class keeps no fields with runtime state, so every value lives
 * only in the preference file and survives process restarts.
 */
public class PreferenceUtil {
	/**
	 * Public keys are also used by other classes directly with the generic helpers; changing any
	 * key string leaves values saved under the old string unreachable, and readers get the default
	 * instead.
	 */
	public static final String KEY_SHORTCUT_LOCKSCREEN_CREATED = "is_shortcut_lockscreen_created";
	private static final String KEY_NOTIFY_WIFI_FLAG = "nofify_wifi_flag";
	private static final String KEY_NOTIFY_WIFI_LAST_TIME = "nofify_wifi_last_time";
	private static final String KEY_IS_FIRST_TIME_LAUCH = "key_is_first_time_lauch";
	private static final String KEY_WEATHER_IS_AUTO_LOC = "key_weather_is_auto_loc";
	private static final String KEY_WEATHER_CUR_CITY_NAME = "key_weather_cur_city_name";
	private static final String KEY_WEATHER_CUR_CITY_CODE = "key_weather_cur_city_code";
	private static final String KEY_ONLY_HOME_REC = "only_home_rec";
	private static final String KEY_NEED_AUTO_REFRESH = "auto_refresh";
	public static final String LAST_APP_DOWNLOAD_TIME = "last_app_download_time";
	private static final String KEY_SOHUAPP_DIALOG_SHOW = "sohu_dialog";
	private static final String KEY_GIFT_WITH_NEW_FLAG = "GIFT_WITH_NEW_FLAG";
	public static final String LAST_CREATE_URL_TIME = "last_create_url_time";
	public static final String TOTAL_SPACE_CLEANED = "total_space_cleaned";
	private static final String KEY__HOME_DISPLAY__NUM = "home_dis_num";
	private static final String KEY_SLIDE_GUIDE_SHOW = "slide_guide";

	public static final String DEVICE_ADMIN_CHANNELS_REQUEST = "device_admin_channels_request";
	private static final String DISCOVERY_REQUEST_TIME = "discovery_request_time";
	public static final String LAST_VERSION_CODE = "current_version_code";
	public static final String KEY_NOTIFY_RECOMMEND_SHOW_TIME = "notify_recommend_show_time";
	private static final String LAST_CLEAN_ROBOT_DIALOG_SHOWED_TIME = "last_clean_robot_dialog_showed_time";

	public static final String SPLASH_GUIDE_SHOW_TIME = "splash_guide_show_time";
	public static final String SPLASH_GUIDE_SHOW_3DAY = "splash_guide_show_3day";
	private static final String WEATHER_RECOMMEND_TIME = "weather_recommend_time";
	public static final String WEATHER_NOTIFY_SHOWED = "weather_notify_showed";
	public static final String WEATHER_RECOMMEND = "weather_recommend";
	public static final String LAST_NOT_INST_APK_NOTIFY_TIME = "last_not_inst_apk_notify_time";
	private static final String LAST_SPLASH_SHOW_TIME = "last_splash_show_time";
	public static final String SPLASH_SHOW_COUNT = "splash_show_count";
	private static final String RECENT_APP_INFO = "recent_app_info";
	private static final String COMMON_APP_INFO = "common_app_info";
	private static final String LAST_RECENT_APP_SHOW_TIME = "last_recent_app_show_time";
	private static final String KEY_ACCOUNT_ENTER_VERSIONCODE = "ACCOUNT_ENTER_VERSIONCODE";

	private static final String TRASH_TOTAL_SIZE = "trash_total_size";
	private static final String WXCLEAN_NOTIFY_IS_SHOW = "wxclean_notify_is_show";
	private static final String LAST_TIME_IN_DAILY_TASK = "last_time_in_daily_task";
	private static final String KEY_COIN_ENTER_VERSIONCODE = "last_enter_coin_center_version";
	/**
	 * These public refresh-time keys fit the key argument of getLastRefreshRecTime and
	 * setLastRefreshRecTime, which store a long under whatever key the caller passes.
	 */
	public static final String KEY_LAST_REFRESH_JP_REC_TIME = "last_refresh_jp_rec_time";
	public static final String KEY_LAST_REFRESH_APP_REC_TIME = "last_refresh_app_rec_time";
	public static final String KEY_LAST_REFRESH_GAME_REC_TIME = "last_refresh_game_rec_time";
	public static final String KEY_LAST_RECOMMEND_SHOW_TIME = "last_recommend_show_time";
	public static final String NEWS_CHANNEL_LAST_TIME = "news_channel_last_time";
	public static final String PERSONAL_CENTER_CACHE_DATA = "personal_center_cache_data";
	public static final String DEVICE_ADMIN_PERMIT_CHANNELS = "device_admin_permit_channels";
	public static final String NOT_INST_DIALOG_SHOW_TIME = "not_inst_dialog_show_time";

	public static final String LAST_ACC_NOTIFY_TIME = "last_acc_notify_time";
	public static final String LAST_ACC_GUIDE_TIME = "last_acc_guide_time";
	public static final String ACC_NOTIFY_TIMES = "acc_notify_times";
	public static final String AUTO_INST_DEFAULT_EFFECT = "auto_inst_default_effect";
	public static final String APPUP_PAGE_ACC_SHOW_TIMES = "appup_page_acc_show_times";
	public static final String ACC_OPENED_BEFORE = "acc_opened_before";
	public static final String LOCAL_ROOT_TRIED = "local_root_tried";
	public static final String LOCAL_ROOT_CACHE_TIME = "local_root_cache_time";
	/**
	 * Preference keys are case-sensitive, so this string must stay exactly as written or shortcut
	 * times saved earlier read back as 0.
	 */
	public static final String LAST_LAUNCH_URL_SHORTCUT_CREATE_TIME = "last_lauNch_url_shortcut_create_time";
	public static final String URL_SHORTCUT_INTERVAL_TIME = "url_shortcut_interval_time";

	public static final String LAST_DOWNLOAD_FINISH_TIME = "last_download_finish_time";

	public static final String REQUEST_OPEN_VPN_TIMES = "request_open_vpn_times";
	public static final String LAST_REQUEST_SINGLE_APP_THEME_DATA_TIME = "last_request_single_app_theme_data_time";
	public static final String LAST_ACTIVATION_NOTIFY_SHOW_TIME = "last_activation_notify_show_time";

	public static final String SINGLE_APP_THEME_JSON_DATA = "single_app_theme_json_data";
	public static final String LAST_SHOW_REDPACKET_DIALOG_TIME = "last_show_redpacket_dialog_time";

	public static final String DOWNLOAD_FINISH_COUNT_TODAY = "download_finish_count_today";

	public static final String DOWNLOAD_RECOMMEND_TOAST_LAST_SHOW_TIME = "download_recommend_toast_last_show_time";

	public static final String DOWNLOAD_RECOMMEND_TOAST_SHOW_COUNT = "download_recommend_toast_show_count";

	public static final String RECOMMEND_TOAST_SHOWED_APP_LIST = "recommend_toast_showed_app_list";

	private static final String LAST_CACHED_PUSH_ACTIVITY_NOTIFY_SHOW_TIME = "last_cache_push_activity_notify_show_time";

	private static final String LAST_CACHED_PUSH_SHOW_TIME = "last_cache_push_show_time";
	private static final String ACTIVITY_NOTIFY_PUSH_DIALOG_SHOW_COUNT = "activity_notify_push_dialog_show_count";

	public static final String USAGE_ACCESS_SETTING_DIALOG_GUIDE_SHOW_NUM = "usage_access_setting_dialog_guide_show_num";

	private static final String NOTIFICATION_LAST_SCAN_TRASH_TIME = "notification_last_scan_trash_time";

	private static final String NOTIFICATION_SHOW_SCAN_TRASH_SIZE = "notification_show_scan_trash_size";

	public static final String AD_CONFIG = "ad_config";

	public static final String AD_CONFIG_REQUEST_TIME = "ad_request";
	public static final String SEARCH_HOT_LIST = "search_hot_list";
	public static final String SEARCH_HOT_LIST_TIME = "search_hot_list_time";
	public static final String SEARCH_HOT_LIST_SHOW_COUNT = "search_hot_list_count";
	public static final String SEARCH_HOT_LIST_SHOW = "search_hot_list_show";

	private static final String LAST_SHOW_REDPACKET_PAGE_TIME = "last_show_redpacket_page_time";

	private static final String REQUEST_IMEI_PERMISSION = "request_imei_permission";

	public static final String OPPO_INIT_APP_NOTIFICATION = "oppo_init_app_notification";

	public static final String OPPO_INIT_APP_DIALOG = "oppo_init_app_dialog";

	public static final String UUID_FOR_DOWNLOAD_REQUEST = "uuid_for_download_request";

	private static final String IS_VOICE_ASSISTANT_GUIDE_BUBBLE_SHOWED = "is_voice_assistant_guide_bubble_showed";

	private static final String VOICE_ASSISTANT_GUIDE_BUBBLE_TIMESTAMP = "voice_assistant_guide_bubble_timestamp";

	private static final String LAST_PERMISSION_CONFIRM_DIALOG_SHOW_TIME = "last_permission_confirm_dialog_show_time";

	private static final String LAST_DISPLAY_BINDAD_TIME = "last_display_bindad_time";
	private static final String DISPLAYED_BIND_AD_TIMES = "displayed_bindad_times";

	private static final String LAUNCH_TO_MANAGER_TIMES = "launch_to_manager_times";
	/**
	 * The constant name and its stored string differ; getLaunchToCmgameTimes and
	 * setLaunchToCmgameTimes are the accessors that use it.
	 */
	private static final String LAUNCH_TO_BAOQU_TIMES = "launch_to_cmgame_times";

	private static final String LAST_RECOMMEND_DIALOG_SHOWED_TIME = "last_recommend_dialog_showed_time";

	/**
	 * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000. The product is computed in int
	 * arithmetic and still fits, then widens to long.
	 */
	private static final long ONE_DAY_INTERVAL = 24 * 60 * 60 * 1000;

	/**
	 * Only CONFIG_FILE_NAME backs the typed helpers; the other three names are opened solely by
	 * getDialogPreferences, getPushPreferences and getPushDialogPreferences, so their keys never
	 * mix with app_config.
	 */
	private static final String CONFIG_FILE_NAME = "app_config";
	private static final String DIALOG_FILE_NAME = "dialog_config";
	private static final String PUSH_FILE_NAME = "push_config";
	private static final String PUSH_DIALOG_FILE_NAME = "push_dialog_config";

	public static final String IS_LOCK_SCREEN__SHOWED = "is_lock_screen_showed";
	public static final String KEY_LOCKSCREEN_CLICK_FISRT = "is_lockscreen_click_fisrt";

	public static final String MII_FILING_CONFIRMED = "mii_filing_confirmed";

	private static final String LAST_VPN_SHOW_TIME = "last_vpn_show_time";

	public static final String FIRST_SHOW_DEVICE_ADMIN_RQ = "first_show_device_admin_rq";
	public static final String FIRST_SHOW_DEVICE_ADMIN_PB = "first_show_device_admin_pb";
	public static final String FIRST_SHOW_LOCKSCREEN_MANAGE = "first_show_lockscreen_manage";

	private static final String DISCOVERY_PAGE = "discovery_page";

	private static final String SHOW_PC_MORE_APP_POINT = "show_pc_more_app_point";

	private static final String FIRST_USE_PROCESS = "first_use_process";

	/**
	 * Defaults to true, so automatic location counts as on until setIsAutoLoc(false) is stored.
	 */
	public static boolean isAutoLoc	(Context context) {
		return PreferenceUtil.getBoolean(context, KEY_WEATHER_IS_AUTO_LOC, true);
	}

	public static void setIsAutoLoc(Context context, boolean isAuto) {
		PreferenceUtil.putBoolean(context, KEY_WEATHER_IS_AUTO_LOC, isAuto);
	}


	/**
	 * Returns "" until a city name is saved; callers can treat an empty string as no city chosen.
	 */
	public static String getCurCityName(Context context) {
		return PreferenceUtil.getString(context, KEY_WEATHER_CUR_CITY_NAME, "");
	}


	/**
	 * Like the name getter, returns "" until setCurCityCode runs.
	 */
	public static String getCurCityCode(Context context) {
		return PreferenceUtil.getString(context, KEY_WEATHER_CUR_CITY_CODE, "");
	}


	/**
	 * The parameter is stored as the city name whatever its name suggests.
	 */
	public static void setCurCityName(Context context, String isAutoc) {
		PreferenceUtil.putString(context, KEY_WEATHER_CUR_CITY_NAME, isAutoc);
	}


	public static void setCurCityCode(Context context, String code) {
		PreferenceUtil.putString(context, KEY_WEATHER_CUR_CITY_CODE, code);
	}

	public static void setIsFirstTimeLauch(Context context, boolean flag){
		PreferenceUtil.putBoolean(context, KEY_IS_FIRST_TIME_LAUCH, flag);
	}


	/**
	 * Defaults to false, so a fresh install reads false here until setIsFirstTimeLauch(true) is
	 * stored.
	 */
	public static boolean getIsFirstTimeLauch(Context context){
		return PreferenceUtil.getBoolean(context, KEY_IS_FIRST_TIME_LAUCH, false);
	}

	/**
	 * Stores the given time plus one day rather than the time itself, so the saved value is a
	 * moment one day after the call; e.g. time 1,000 stores 86,401,000.
	 */
	public static void setSohuDialogPopTime(Context context, long time){
		PreferenceUtil.putLong(context, KEY_SOHUAPP_DIALOG_SHOW, time + ONE_DAY_INTERVAL);
	}
	/**
	 * Returns -1 when nothing was saved, which is below any stored value because the setter always
	 * adds a day to its argument.
	 */
	public static long getSohuDialogPopTime(Context context){
		return PreferenceUtil.getLong(context, KEY_SOHUAPP_DIALOG_SHOW, -1l);
	}
	public static void setGiftWithNewFlag(Context context, boolean hasNew){
		PreferenceUtil.putBoolean(context, KEY_GIFT_WITH_NEW_FLAG, hasNew);
	}
	public static boolean isGiftWithNewFlag(Context context){
		// Defaults to true, so the new-gift flag reads as set until it is explicitly cleared.
		return PreferenceUtil.getBoolean(context, KEY_GIFT_WITH_NEW_FLAG, true);
	}
	public static void setGuideIsShowed(Context context, boolean isShow){
		PreferenceUtil.putBoolean(context, KEY_SLIDE_GUIDE_SHOW, isShow);
	}
	public static boolean isGuideShowed(Context context){
		// Defaults to false until setGuideIsShowed stores a value.
		return PreferenceUtil.getBoolean(context, KEY_SLIDE_GUIDE_SHOW, false);
	}

	public static void setOnlyHome(Context context, int noticeHome){
		PreferenceUtil.putInt(context, KEY_ONLY_HOME_REC, noticeHome);
	}
	/**
	 * Defaults to -1, a value callers can use to tell "never set" apart from any stored choice
	 * such as 0 or 1.
	 */
	public static int getOnlyHome(Context context){
		return PreferenceUtil.getInt(context, KEY_ONLY_HOME_REC, -1);
	}

	public static void setNeedAutoRefresh(Context context, boolean flag){
		PreferenceUtil.putBoolean(context, KEY_NEED_AUTO_REFRESH, flag);
	}

	public static boolean needAutoRefresh(Context context){
		// Defaults to true, so auto refresh stays on until setNeedAutoRefresh(false) is saved.
		return PreferenceUtil.getBoolean(context, KEY_NEED_AUTO_REFRESH, true);
	}

	public static int getAccountEnterVersionCode(Context context) {
		// Returns -1 until setAccountEnterVersionCode runs, which sets it apart from any real
		// version code.
		return PreferenceUtil.getInt(context, KEY_ACCOUNT_ENTER_VERSIONCODE, -1);
	}

	public static void setAccountEnterVersionCode(Context context) {
		// Records the value returned by Utils.getVersionCode() at call time; the caller passes no
		// version.
		PreferenceUtil.putInt(context, KEY_ACCOUNT_ENTER_VERSIONCODE, Utils.getVersionCode());
	}

	public static void setDisNum(Context context, int num) {
		PreferenceUtil.putInt(context, KEY__HOME_DISPLAY__NUM, num);
	}


	public static int getDisNum(Context context) {
		// Returns 0 until a display number is stored.
		return PreferenceUtil.getInt(context, KEY__HOME_DISPLAY__NUM, 0);
	}

	public static long getLastAppDownloadTime(Context context) {
		// A stored time of 0 is the default, so callers see 0 when no download time was ever
		// recorded.
		return PreferenceUtil.getLong(context, LAST_APP_DOWNLOAD_TIME, 0);
	}

	public static void setLastAppDownloadTime(Context context, long time) {
		PreferenceUtil.putLong(context, LAST_APP_DOWNLOAD_TIME, time);
	}


	public static long getLastNotInstApkNotifyTime(Context context) {
		return PreferenceUtil.getLong(context, LAST_NOT_INST_APK_NOTIFY_TIME, 0);
	}

	public static void setLastNotInstApkNotifyTime(Context context, long time) {
		PreferenceUtil.putLong(context, LAST_NOT_INST_APK_NOTIFY_TIME, time);
	}

	public static long getLastAccNotifyTime(Context context) {
		// Returns 0 when no notify time was saved.
		return PreferenceUtil.getLong(context, LAST_ACC_NOTIFY_TIME, 0);
	}

	public static void setLastAccNotifyTime(Context context, long time) {
		PreferenceUtil.putLong(context, LAST_ACC_NOTIFY_TIME, time);
	}


	public static int getAccNotifyTimes(Context context) {
		// There is no increment helper; a caller bumps this count by reading it and writing back
		// the new value with setAccNotifyTimes.
		return PreferenceUtil.getInt(context, ACC_NOTIFY_TIMES, 0);
	}

	public static void setAccNotifyTimes(Context context, int time) {
		PreferenceUtil.putInt(context, ACC_NOTIFY_TIMES, time);
	}


	public static int getAppupPageAccShowTimes(Context context) {
		// Same read-then-write counter pattern as the notify count, defaulting to 0.
		return PreferenceUtil.getInt(context, APPUP_PAGE_ACC_SHOW_TIMES, 0);
	}

	public static void setAppupPageAccShowTimes(Context context, int time) {
		PreferenceUtil.putInt(context, APPUP_PAGE_ACC_SHOW_TIMES, time);
	}

	public static boolean isAutoInstDefaultEffect(Context context) {
		// Defaults to true until setAutoInstDefaultEffect stores a value.
		return PreferenceUtil.getBoolean(context, AUTO_INST_DEFAULT_EFFECT, true);
	}

	public static void setAutoInstDefaultEffect(Context context, boolean netEffect) {
		PreferenceUtil.putBoolean(context, AUTO_INST_DEFAULT_EFFECT, netEffect);
	}

	public static boolean isAccOpenedBefored(Context context) {
		// Defaults to false, so this reads as never opened until the setter stores true.
		return PreferenceUtil.getBoolean(context, ACC_OPENED_BEFORE, false);
	}

	public static void setAccOpenedBefored(Context context, boolean opened) {
		PreferenceUtil.putBoolean(context, ACC_OPENED_BEFORE, opened);
	}

	public static boolean isLocalRootTried(Context context) {
		// Defaults to false until setLocalRootTried records an attempt.
		return PreferenceUtil.getBoolean(context, LOCAL_ROOT_TRIED, false);
	}

	public static void setLocalRootTried(Context context, boolean tried) {
		PreferenceUtil.putBoolean(context, LOCAL_ROOT_TRIED, tried);
	}


	public static long getNotInstDialogShowTime(Context context) {
		// Returns 0 when the dialog time was never stored.
		return PreferenceUtil.getLong(context, NOT_INST_DIALOG_SHOW_TIME, 0);
	}

	public static void setNotInstDialogShowTime(Context context, long time) {
		PreferenceUtil.putLong(context, NOT_INST_DIALOG_SHOW_TIME, time);
	}


	/**
	 * The key is the base string with the open type appended as decimal text, so each open type
	 * keeps its own time; e.g. type 2 reads "last_acc_guide_time2" and type -1 reads
	 * "last_acc_guide_time-1".
	 */
	public static long getLastAccGuideTime(Context context,int mOpenType) {
		return PreferenceUtil.getLong(context, LAST_ACC_GUIDE_TIME+Integer.toString(mOpenType), 0);
	}

	/**
	 * Writes under the same per-type key that getLastAccGuideTime reads, so both calls must pass
	 * the same mOpenType.
	 */
	public static void setLastAccGuideTime(Context context, long time,int mOpenType) {
		PreferenceUtil.putLong(context, LAST_ACC_GUIDE_TIME+Integer.toString(mOpenType), time);
	}


	/**
	 * Opens app_config through getPreferences and returns the stored boolean or defaultValue when
	 * the key is absent.
	 */
	public static boolean getBoolean(Context context, String key, boolean defaultValue) {
		return getPreferences(context).getBoolean(key, defaultValue);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		// apply() updates the in-memory preferences at once and writes to disk in the background,
		// so a read right after this call already sees the new value.
		SharedPreferences.Editor editor = getPreferences(context).edit();
		editor.putBoolean(key, value);
		editor.apply();
	}

	/**
	 * Returns defaultValue when the key is absent; unlike getLong it has no try/catch around the
	 * read.
	 */
	public static int getInt(Context context, String key, int defaultValue) {
		return getPreferences(context).getInt(key, defaultValue);
	}

	public static void putInt(Context context, String key, int value) {
		SharedPreferences.Editor editor = getPreferences(context).edit();
		editor.putInt(key, value);
		editor.apply();
	}

	public static long getLong(Context context, String key, long defaultValue) {
		// Any exception during the read, such as the ClassCastException SharedPreferences throws
		// when the key holds a non-long value, is swallowed and defaultValue is returned.
		try{
			long value = getPreferences(context).getLong(key, defaultValue);
			return value;
		} catch (Exception ex){
			return  defaultValue;
		}
	}

	public static void putLong(Context context, String key, long value) {
		// Writes the value as a long; reading this key later through getInt would fail because
		// only getLong catches exceptions.
		SharedPreferences.Editor editor = getPreferences(context).edit();
		editor.putLong(key, value);
		editor.apply();
	}

	public static String getString(Context context, String key, String defaultValue) {
		// Returns defaultValue, which callers mostly pass as "", when the key is absent.
		return getPreferences(context).getString(key, defaultValue);
	}

	public static void putString(Context context, String key, String value) {
		// Stores the string as given; the same apply() rules as the other putters hold.
		SharedPreferences.Editor editor = getPreferences(context).edit();
		editor.putString(key, value);
		editor.apply();
	}

	/**
	 * Every typed helper goes through this method, so all keys in this class live in the single
	 * app_config file.
	 */
	@SuppressLint("InlinedApi")
	public static SharedPreferences getPreferences(Context context) {
		if (context != null) {
			// From API level 11 the file is opened with MODE_MULTI_PROCESS, which makes each call
			// reload the file when another process has changed it; older releases use
			// MODE_PRIVATE.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				return context.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_MULTI_PROCESS);
			} else {
				return context.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
			}
		} else {
			// A null context yields null instead of opening any file.
			return null;
		}
	}

	/**
	 * Opens dialog_config in private mode, using the context directly with no version branch.
	 */
	public static SharedPreferences getDialogPreferences(Context context) {
		return context.getSharedPreferences(DIALOG_FILE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Opens push_config in private mode; its keys are separate from app_config.
	 */
	public static SharedPreferences getPushPreferences(Context context) {
		return context.getSharedPreferences(PUSH_FILE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Opens push_dialog_config in private mode.
	 */
	public static SharedPreferences getPushDialogPreferences(Context context) {
		return context.getSharedPreferences(PUSH_DIALOG_FILE_NAME, Context.MODE_PRIVATE);
	}

	public static long getLastLaunchUrlShortcutTime(Context context) {
		// Returns 0 until a shortcut creation time is saved.
		return getLong(context, LAST_LAUNCH_URL_SHORTCUT_CREATE_TIME, 0);
	}

	public static void setLastLaunchUrlShortcutTime(Context context, long time) {
		putLong(context, LAST_LAUNCH_URL_SHORTCUT_CREATE_TIME, time);
	}

	public static long getShortcutUrlIntervalTime(Context context) {
		// The interval is stored as a long and defaults to 0 when unset.
		return getLong(context, URL_SHORTCUT_INTERVAL_TIME, 0);
	}

	public static void setShortcutUrlIntervalTime(Context context, long time) {
		putLong(context, URL_SHORTCUT_INTERVAL_TIME, time);
	}

	public static void setLastCreateUrlTime(Context context, long time) {
		// Stores the raw time with no offset, unlike the setters that add a day.
		putLong(context, LAST_CREATE_URL_TIME, time);
	}

	public static long getLastCreateUrlTime(Context context) {
		return getLong(context, LAST_CREATE_URL_TIME, 0);
	}


	/**
	 * Overwrites the saved total; a caller that wants a running sum must read getTotalSpaceCleaned
	 * and store the sum.
	 */
	public static void setTotalSpaceCleaned(Context context, long totalSizeCleaned) {
		putLong(context, TOTAL_SPACE_CLEANED, totalSizeCleaned);
	}

	public static long getTotalSpaceCleaned(Context context) {
		return getLong(context, TOTAL_SPACE_CLEANED, 0);
	}

	/**
	 * The version code is stored as a string, not an int.
	 */
	public static void setLastVersionCode(Context context, String versionCode) {
		PreferenceUtil.putString(context, LAST_VERSION_CODE, versionCode);
	}

	public static String getLastVersionCode(Context context) {
		// Falls back to the string "1000" when no version was saved.
		return PreferenceUtil.getString(context, LAST_VERSION_CODE, "1000");
	}

	public static long getDeviceAdminChannelRq(Context context){
		// Returns 0 when unset; a stored value is one day past the time given to the setter.
		return PreferenceUtil.getLong(context, DEVICE_ADMIN_CHANNELS_REQUEST, 0);

	}
	public static void setDeviceAdminChannelRq(Context context, long time){
		// Adds ONE_DAY_INTERVAL before storing, so the saved value is the argument plus 86,400,000
		// ms.
		PreferenceUtil.putLong(context, DEVICE_ADMIN_CHANNELS_REQUEST, time + ONE_DAY_INTERVAL );
	}

	public static long getSplashGuideShowTime(Context context){
		// Returns 0 when unset; otherwise the stored value is one day after the time given to the
		// setter.
		return PreferenceUtil.getLong(context, SPLASH_GUIDE_SHOW_TIME, 0);

	}
	public static void setSplashGuideShowTime(Context context, long time){
		// Stores time + 86,400,000 ms, the same one-day offset as the device admin setter.
		PreferenceUtil.putLong(context, SPLASH_GUIDE_SHOW_TIME, time + ONE_DAY_INTERVAL );
	}

	public static long getSplashGuideShow3Day(Context context){
		// Returns 0 when unset; otherwise the stored value is three days after the time given to
		// the setter.
		return PreferenceUtil.getLong(context, SPLASH_GUIDE_SHOW_3DAY, 0);

	}
	public static void setSplashGuideShow3Day(Context context, long time){
		// Stores time plus three days: 3 * 86,400,000 = 259,200,000 ms is added, e.g. time 0
		// stores 259,200,000.
		PreferenceUtil.putLong(context, SPLASH_GUIDE_SHOW_3DAY, time + 3*ONE_DAY_INTERVAL );
	}
	public static void setWeatherRecommend(Context context, String info){
		// The weather recommendation is kept as one opaque string; this class does not parse it.
		PreferenceUtil.putString(context, WEATHER_RECOMMEND, info);
	}
	public static String getWeatherRecommend(Context context){
		return PreferenceUtil.getString(context, WEATHER_RECOMMEND, "");
	}

	public static void setWeatherRecommendLastTime(Context context, long time){
		PreferenceUtil.putLong(context, WEATHER_RECOMMEND_TIME, time);
	}
	public static long getWeatherRecommendLastTime(Context context){
		// Returns 0 when no recommendation time was saved.
		return PreferenceUtil.getLong(context, WEATHER_RECOMMEND_TIME, 0);
	}

	public static void setWeatherNotifyShowed(Context context, boolean shown){
		PreferenceUtil.putBoolean(context, WEATHER_NOTIFY_SHOWED, shown);
	}
	public static boolean isWeatherNotifyShowed(Context context){
		// Defaults to false until setWeatherNotifyShowed stores a value.
		return PreferenceUtil.getBoolean(context, WEATHER_NOTIFY_SHOWED, false);
	}

	public static void setLastSplashShowTime(Context context, long time){
		PreferenceUtil.putLong(context, LAST_SPLASH_SHOW_TIME, time);
	}

	public static long getLastSplashShowTime(Context context){
		// Returns 0 when no splash show time was recorded.
		return PreferenceUtil.getLong(context, LAST_SPLASH_SHOW_TIME, 0);
	}

	public static void setSplashShowCount(Context context, int count){
		PreferenceUtil.putInt(context, SPLASH_SHOW_COUNT, count);
	}

	public static int getSplashShowCount(Context context){
		// Counter defaulting to 0; callers set the new total with setSplashShowCount.
		return PreferenceUtil.getInt(context, SPLASH_SHOW_COUNT, 0);
	}

	public static void setTrashSize(Context context, long size){
		// Stores the trash size as a long, defaulting to 0 when read before any save.
		PreferenceUtil.putLong(context, TRASH_TOTAL_SIZE, size);
	}

	public static long getTrashSize(Context context){
		return PreferenceUtil.getLong(context, TRASH_TOTAL_SIZE, 0);
	}

	public static void setRecentAppInfo(Context context, String appInfo){
		// Stores the app info string as given; getRecentAppInfo returns "" until this is called.
		PreferenceUtil.putString(context, RECENT_APP_INFO, appInfo);
	}

	public static String getRecentAppInfo(Context context){
		return PreferenceUtil.getString(context, RECENT_APP_INFO, "");
	}

	public static void setCommonAppInfo(Context context, String appInfo){
		// Stores the common app info string; getCommonAppInfo returns "" until set.
		PreferenceUtil.putString(context, COMMON_APP_INFO, appInfo);
	}

	public static String getCommonAppInfo(Context context){
		return PreferenceUtil.getString(context, COMMON_APP_INFO, "");
	}

	public static void setLastRecentAppShowTime(Context context, long time){
		PreferenceUtil.putLong(context, LAST_RECENT_APP_SHOW_TIME, time);
	}

	public static long getLastRecentAppShowTime(Context context){
		// Returns 0 when no recent-app show time was saved.
		return PreferenceUtil.getLong(context, LAST_RECENT_APP_SHOW_TIME, 0);
	}

	public static boolean getWxCleanNotifyIsShow(Context context) {
		// Defaults to false until setWxCleanNotifyIsShow stores a value.
		return PreferenceUtil.getBoolean(context, WXCLEAN_NOTIFY_IS_SHOW, false);
	}

	public static void setWxCleanNotifyIsShow(Context context, boolean bIsShow) {
		PreferenceUtil.putBoolean(context, WXCLEAN_NOTIFY_IS_SHOW, bIsShow);
	}

	/**
	 * The default comes from the caller, so two callers can see different results for the same
	 * unset key.
	 */
	public static boolean getShowPcMoreAppPoint(Context context, boolean defaultValue) {
		return PreferenceUtil.getBoolean(context, SHOW_PC_MORE_APP_POINT, defaultValue);
	}

	public static void setShowPcMoreAppPoint(Context context, boolean bIsShow) {
		PreferenceUtil.putBoolean(context, SHOW_PC_MORE_APP_POINT, bIsShow);
	}

	public static String getLastDateInDailyTask(Context context) {
		// The date is stored as free-form text; an empty string means no date was saved yet.
		return PreferenceUtil.getString(context, LAST_TIME_IN_DAILY_TASK, "");
	}

	public static void setLastDateInDailyTask(Context context, String date) {
		PreferenceUtil.putString(context, LAST_TIME_IN_DAILY_TASK, date);
	}

	public static int getCoinEnterVersionCode(Context context) {
		// Returns -1 until setCoinEnterVersionCode runs.
		return PreferenceUtil.getInt(context, KEY_COIN_ENTER_VERSIONCODE, -1);
	}

	public static void setCoinEnterVersionCode(Context context) {
		// Records the current value from Utils.getVersionCode(), as setAccountEnterVersionCode
		// does under its own key.
		PreferenceUtil.putInt(context, KEY_COIN_ENTER_VERSIONCODE, Utils.getVersionCode());
	}

	public static long getLastRefreshRecTime(Context context, String key){
		// Returns -1 when the given key was never stamped, so callers can tell "never refreshed"
		// from any real time.
		return PreferenceUtil.getLong(context, key , -1l);
	}

	public static void setLastRefreshRecTime(Context context, String key){
		// Stamps System.currentTimeMillis() under the caller's key; no time parameter is taken.
		PreferenceUtil.putLong(context, key, System.currentTimeMillis());
	}

	public static void setPcCacheData(Context context, String data) {
		// Caches the personal-center data string as given; the getter returns "" until set.
		PreferenceUtil.putString(context, PERSONAL_CENTER_CACHE_DATA, data);
	}

	public static String getPcCacheData(Context context) {
		return PreferenceUtil.getString(context, PERSONAL_CENTER_CACHE_DATA, "");
	}

	public static long getLastEnterChannelTime(Context context){
		// Returns 0 when no channel entry time was saved.
		return PreferenceUtil.getLong(context, NEWS_CHANNEL_LAST_TIME , 0);
	}

	public static void setLastEnterChannelTime(Context context, long lastTime){
		PreferenceUtil.putLong(context, NEWS_CHANNEL_LAST_TIME, lastTime);
	}

	/**
	 * The caller chooses the key, so any key string used here must not clash with the other keys
	 * of app_config.
	 */
	public static void putLastPermissionRequestTime(Context context, String key, long time) {
		PreferenceUtil.putLong(context, key, time);
	}

	/**
	 * Reads a long under the caller's key, returning defalutTime when the key is absent or holds a
	 * non-long value.
	 */
	public static long getLastPermissionRequestTime(Context context, String key, long defalutTime) {
		return PreferenceUtil.getLong(context, key, defalutTime);
	}

	public static void setLastShowRecommendTime(Context context, String msg) {
		// Despite the getter and setter names, the value is stored and returned as a string.
		PreferenceUtil.putString(context, KEY_NOTIFY_RECOMMEND_SHOW_TIME, msg);
	}

	public static String getLastShowRecommendTime(Context context) {
		return PreferenceUtil.getString(context, KEY_NOTIFY_RECOMMEND_SHOW_TIME, "");
	}

	public static void setRequestOpenVpnTimes(Context context, int times) {
		PreferenceUtil.putInt(context, REQUEST_OPEN_VPN_TIMES, times);
	}

	/**
	 * The caller supplies the default count returned when nothing was stored.
	 */
	public static int getRequestOpenVpnTimes(Context context, int defaultTimes) {
		return PreferenceUtil.getInt(context, REQUEST_OPEN_VPN_TIMES, defaultTimes);
	}


	public static long getLastVpnShowTime(Context context) {
		// Returns 0 when no show time was saved.
		return PreferenceUtil.getLong(context, LAST_VPN_SHOW_TIME, 0);
	}

	public static void setLastVpnShowTime(Context context, long time) {
		PreferenceUtil.putLong(context, LAST_VPN_SHOW_TIME, time);
	}


	/**
	 * The caller chooses the default returned before any confirmation is stored.
	 */
	public static boolean isMiiFilingConfirmed(Context context, boolean defaultConfirmed) {
		return PreferenceUtil.getBoolean(context, MII_FILING_CONFIRMED, defaultConfirmed);
	}

	public static void setMiiFilingConfirmed(Context context, boolean confirmed) {
		PreferenceUtil.putBoolean(context, MII_FILING_CONFIRMED, confirmed);
	}

	/**
	 * The shown state is an int, not a boolean, so callers may store more than two states.
	 */
	public static void setIsLockScreenShowed(Context context, int showed) {
		PreferenceUtil.putInt(context, IS_LOCK_SCREEN__SHOWED, showed);
	}

	public static int getIsLockScreenShowed(Context context, int defaultValue) {
		return PreferenceUtil.getInt(context, IS_LOCK_SCREEN__SHOWED, defaultValue);
	}

	public static void setOppoInitAppNotifyTime(Context context, long time) {
		PreferenceUtil.putLong(context, OPPO_INIT_APP_NOTIFICATION, time);
	}

	/**
	 * The caller passes the default returned when no notification time was stored.
	 */
	public static long getOppoInitAppNotifyTime(Context context, long defaultTime) {
		return PreferenceUtil.getLong(context, OPPO_INIT_APP_NOTIFICATION, defaultTime);
	}

	public static void setOppoInitAppDialogTime(Context context, long time) {
		PreferenceUtil.putLong(context, OPPO_INIT_APP_DIALOG, time);
	}

	/**
	 * Same pattern as the notification time, under its own key.
	 */
	public static long getOppoInitAppDialogTime(Context context, long defaultTime) {
		return PreferenceUtil.getLong(context, OPPO_INIT_APP_DIALOG, defaultTime);
	}

	public static void setUuidForDownloadRequest(Context context, String uuidForDownloadRequest) {
		// Stores the UUID string as given; getUuidForDownloadRequest returns "" until then.
		PreferenceUtil.putString(context, UUID_FOR_DOWNLOAD_REQUEST, uuidForDownloadRequest);
	}

	public static String getUuidForDownloadRequest(Context context) {
		return PreferenceUtil.getString(context, UUID_FOR_DOWNLOAD_REQUEST, "");
	}

	/**
	 * Builds a per-id key by appending the id to a fixed prefix, e.g. id 42 reads
	 * "soso_speed_download_id_42"; an id never marked reads true.
	 */
	public static boolean getSosoSpeedDLById(long id) {
		String doGet = "soso_speed_download_id_" + id;
		return PreferenceUtil.getBoolean(MainApplication.getInstance(), doGet, true);
	}

	/**
	 * Only ever writes false under the per-id key, so once an id is marked the getter returns
	 * false for it.
	 */
	public static void setSosoSpeedDLById(long id) {
		String doGet = "soso_speed_download_id_" + id;
		PreferenceUtil.putBoolean(MainApplication.getInstance(), doGet, false);
	}

	public static void setFirstProcess(boolean isFirstProcess) {
		PreferenceUtil.putBoolean(MainApplication.getInstance(), FIRST_USE_PROCESS, isFirstProcess);
	}

	/**
	 * Defaults to true until setFirstProcess stores a value.
	 */
	public static boolean isFirstProcess() {
		return PreferenceUtil.getBoolean(MainApplication.getInstance(), FIRST_USE_PROCESS, true);
	}

	public static void setLastCachePushShowTime(Context context, long time){
		PreferenceUtil.putLong(context, LAST_CACHED_PUSH_SHOW_TIME, time);
	}

	public static long getLastCachePushShowTime(Context context){
		// Returns 0 when no cached push show time was saved.
		return PreferenceUtil.getLong(context, LAST_CACHED_PUSH_SHOW_TIME, 0);
	}

	public static void setLastActivityNotifyPushShowTime(Context context, long time){
		PreferenceUtil.putLong(context, LAST_CACHED_PUSH_ACTIVITY_NOTIFY_SHOW_TIME, time);
	}

	public static long getLastActivityNotifyPushShowTime(Context context){
		// Returns 0 when no activity notify push time was saved.
		return PreferenceUtil.getLong(context, LAST_CACHED_PUSH_ACTIVITY_NOTIFY_SHOW_TIME, 0);
	}

	/**
	 * The count is stored as a long, so it must be read with getActivityNotifyPushShowCount or
	 * getLong and not getInt.
	 */
	public static void setActivityNotifyPushShowCount(Context context, long count){
		PreferenceUtil.putLong(context, ACTIVITY_NOTIFY_PUSH_DIALOG_SHOW_COUNT, count);
	}

	public static long getActivityNotifyPushShowCount(Context context){
		return PreferenceUtil.getLong(context, ACTIVITY_NOTIFY_PUSH_DIALOG_SHOW_COUNT, 0);
	}

	public static void setAccessoryClosedByUser(boolean isClosed){
		// Uses an inline key string shared with isAccessoryCloseByUser; both must spell it
		// identically.
		PreferenceUtil.putBoolean(MainApplication.getInstance(), "acc_closed_by_user", isClosed);
	}

	public static boolean isAccessoryCloseByUser(){
		return PreferenceUtil.getBoolean(MainApplication.getInstance(), "acc_closed_by_user", false);
	}

	/**
	 * Only ever writes true, so once set the guide-shown flag stays set.
	 */
	public static void setAccessoryGuideUIShowed(){
		PreferenceUtil.putBoolean(MainApplication.getInstance(), "acc_guide_ui_show", true);
	}

	public static boolean isAccessoryGuideUIShowed(){
		return PreferenceUtil.getBoolean(MainApplication.getInstance(), "acc_guide_ui_show", false);
	}

	public static void setLastPermissionConfirmDialogShowTime(Context context,long time) {
		PreferenceUtil.putLong(context, LAST_PERMISSION_CONFIRM_DIALOG_SHOW_TIME, time);
	}

	public static long getLastPermissionConfirmDialogShowTime(Context context) {
		// Returns 0 when no confirm dialog time was saved.
		return PreferenceUtil.getLong(context, LAST_PERMISSION_CONFIRM_DIALOG_SHOW_TIME, 0);
	}

	public static void setLastDisplayBindAdTime(Context context,long time) {
		PreferenceUtil.putLong(context, LAST_DISPLAY_BINDAD_TIME, time);
	}

	public static long getLastDisplayBindAdTime(Context context) {
		// Returns 0 when no bind-ad display time was saved.
		return PreferenceUtil.getLong(context, LAST_DISPLAY_BINDAD_TIME, 0);
	}

	public static void setDisplayBindAdTimes(Context context,int times) {
		PreferenceUtil.putInt(context, DISPLAYED_BIND_AD_TIMES, times);
	}

	public static int getDisplayBindAdTimes(Context context) {
		// Counter defaulting to 0, updated by writing the new total with setDisplayBindAdTimes.
		return PreferenceUtil.getInt(context, DISPLAYED_BIND_AD_TIMES, 0);
	}

	/**
	 * Only writes true; nothing in this class resets the bubble flag.
	 */
	public static void setVoiceAssistantGuideBubbleShowed() {
		PreferenceUtil.putBoolean(MainApplication.getInstance(), IS_VOICE_ASSISTANT_GUIDE_BUBBLE_SHOWED, true);
	}

	public static boolean isVoiceAssistantGuideBubbleShowed() {
		return PreferenceUtil.getBoolean(MainApplication.getInstance(), IS_VOICE_ASSISTANT_GUIDE_BUBBLE_SHOWED, false);
	}

	public static void setVoiceGuideBubbleTimeStamp(long time) {
		PreferenceUtil.putLong(MainApplication.getInstance(), VOICE_ASSISTANT_GUIDE_BUBBLE_TIMESTAMP, time);
	}

	public static long getVoiceGuideBubbleTimeStamp() {
		// Returns 0 when no bubble timestamp was saved.
		return PreferenceUtil.getLong(MainApplication.getInstance(), VOICE_ASSISTANT_GUIDE_BUBBLE_TIMESTAMP, 0);
	}

	public static void setDiscoveryPage(Context context, int page) {
		PreferenceUtil.putInt(context, DISCOVERY_PAGE, page);
	}

	public static int getDiscoveryPage(Context context) {
		// Returns page 0 when no page was saved.
		return PreferenceUtil.getInt(context, DISCOVERY_PAGE, 0);
	}

	public static void setDiscoveryRequestTime(Context context, long time) {
		PreferenceUtil.putLong(context, DISCOVERY_REQUEST_TIME, time);
	}

	public static long getDiscoveryRequestTime(Context context) {
		// Returns 0 when no request time was saved.
		return PreferenceUtil.getLong(context, DISCOVERY_REQUEST_TIME, 0);
	}

	public static int getLaunchToManagerTimes(Context context) {
		// Counter defaulting to 0; callers store the new total with setLaunchToManagerTimes.
		return PreferenceUtil.getInt(context, LAUNCH_TO_MANAGER_TIMES, 0);
	}

	public static int getLaunchToCmgameTimes(Context context) {
		// Reads the key held by LAUNCH_TO_BAOQU_TIMES, defaulting to 0.
		return PreferenceUtil.getInt(context, LAUNCH_TO_BAOQU_TIMES, 0);
	}

	public static void setLaunchToManagerTimes(Context context, int times) {
		PreferenceUtil.putInt(context, LAUNCH_TO_MANAGER_TIMES, times);
	}

	public static void setLaunchToCmgameTimes(Context context, int times) {
		PreferenceUtil.putInt(context, LAUNCH_TO_BAOQU_TIMES, times);
	}

	public static void setRecommendDialogShowedTime(long time) {
		PreferenceUtil.putLong(MainApplication.getInstance(), LAST_RECOMMEND_DIALOG_SHOWED_TIME, time);
	}

	public static long getRecommendDialogShowedTime() {
		// Returns 0 when no dialog show time was saved.
		return PreferenceUtil.getLong(MainApplication.getInstance(), LAST_RECOMMEND_DIALOG_SHOWED_TIME, 0);
	}

	/**
	 * Returns true while no more than three days (259,200,000 ms) have passed since the stored
	 * time. With no stored time last is 0, so now - 0 is far larger and the result is false; a
	 * time stored 2 days ago gives true, 4 days ago gives false.
	 */
	public static boolean isShowRecommendDialog() {
		long last =
				PreferenceUtil.getLong(MainApplication.getInstance(), LAST_RECOMMEND_DIALOG_SHOWED_TIME, 0);
		long now = System.currentTimeMillis();
		if (now - last <= 3 * 24 * 60 * 60 * 1000) {
			return true;
		} else {
			return false;
		}
	}

	public static void setCleanRobotDialogShowedTime(long time) {
		PreferenceUtil.putLong(MainApplication.getInstance(), LAST_CLEAN_ROBOT_DIALOG_SHOWED_TIME, time);
	}

	public static long getCleanRobotDialogShowedTime() {
		// Returns 0 when no clean robot dialog time was saved.
		return PreferenceUtil.getLong(MainApplication.getInstance(), LAST_CLEAN_ROBOT_DIALOG_SHOWED_TIME, 0);
	}

	/**
	 * Returns true while no more than seven days (604,800,000 ms, still within int range) have
	 * passed since the stored time; with nothing stored the default 0 makes the result false.
	 */
	public static boolean isShownCleanRobotDialog() {
		long last =
				PreferenceUtil.getLong(MainApplication.getInstance(), LAST_CLEAN_ROBOT_DIALOG_SHOWED_TIME, 0);
		long now = System.currentTimeMillis();
		if (now - last <= 7 * 24 * 60 * 60 * 1000) {
			return true;
		} else {
			return false;
		}
	}

    public static void setLastActivationNotifyShowTime(long time) {
        PreferenceUtil.putLong(MainApplication.getInstance(), LAST_ACTIVATION_NOTIFY_SHOW_TIME, time);
    }

    /**
     * Returns 0 when no activation notify time was saved.
     */
    public static long getLastActivationNotifyShowTime() {
        return PreferenceUtil.getLong(MainApplication.getInstance(), LAST_ACTIVATION_NOTIFY_SHOW_TIME, 0);
    }

    /**
     * Caches the theme JSON as one string; this class does not parse it.
     */
    public static void setSingleAppThemeJsonData(String data) {
        PreferenceUtil.putString(MainApplication.getInstance(), SINGLE_APP_THEME_JSON_DATA, data);
    }

    public static String getSingleAppThemeJsonData() {
        return PreferenceUtil.getString(MainApplication.getInstance(), SINGLE_APP_THEME_JSON_DATA, "");
    }

    /**
     * Returns true once at least 30 minutes (1,800,000 ms) have passed since the stored request
     * time; with nothing stored the default 0 makes it true, and it stays false until the window
     * passes after setLastRequestSingleAppThemeDataTime.
     */
    public static boolean isRequestSingleAppThemeData() {
        long last =
                PreferenceUtil.getLong(MainApplication.getInstance(), LAST_REQUEST_SINGLE_APP_THEME_DATA_TIME, 0);
        long now = System.currentTimeMillis();
        if (now - last >= 30 * 60 * 1000) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Stores the time isRequestSingleAppThemeData measures from; without this call that check
     * stays true.
     */
    public static void setLastRequestSingleAppThemeDataTime(long time) {
        PreferenceUtil.putLong(MainApplication.getInstance(), LAST_REQUEST_SINGLE_APP_THEME_DATA_TIME, time);
    }

    public static void setLastShowRedpacketDialogTime(long time) {
        PreferenceUtil.putLong(MainApplication.getInstance(), LAST_SHOW_REDPACKET_DIALOG_TIME, time);
    }

    /**
     * Returns 0 when no red packet dialog time was saved.
     */
    public static long getLastShowRedpacketDialogTime() {
        return PreferenceUtil.getLong(MainApplication.getInstance(), LAST_SHOW_REDPACKET_DIALOG_TIME, 0);
    }

    /**
     * Stores the count as given; no date check happens here, so a caller must reset it for a new
     * day.
     */
    public static void setDownloadFinishCountToday(int count) {
        PreferenceUtil.putInt(MainApplication.getInstance(), DOWNLOAD_FINISH_COUNT_TODAY, count);
    }

    public static int getDownloadFinishCountToday() {
        return PreferenceUtil.getInt(MainApplication.getInstance(), DOWNLOAD_FINISH_COUNT_TODAY, 0);
    }

    public static void setLastDownloadFinishTime(long time) {
        PreferenceUtil.putLong(MainApplication.getInstance(), LAST_DOWNLOAD_FINISH_TIME, time);
    }

    /**
     * Returns 0 when no download finish time was saved.
     */
    public static long getLastDownloadFinishTime() {
        return PreferenceUtil.getLong(MainApplication.getInstance(), LAST_DOWNLOAD_FINISH_TIME, 0);
    }

    public static void setDownloadRecommendToastShowCount(int count) {
        PreferenceUtil.putInt(MainApplication.getInstance(), DOWNLOAD_RECOMMEND_TOAST_SHOW_COUNT, count);
    }

	/**
	 * Read by isShowDownloadRecommendToast and compared with the limit from ServerConfig.
	 */
	public static int getDownloadRecommendToastShowCount() {
        return PreferenceUtil.getInt(MainApplication.getInstance(), DOWNLOAD_RECOMMEND_TOAST_SHOW_COUNT, 0);
    }

    /**
     * The time saved here is the one isShowDownloadRecommendToast measures from; without it the
     * check sees 0 and takes the reset branch.
     */
    public static void setDownloadRecommendToastLastShowTime(long time) {
        PreferenceUtil.putLong(MainApplication.getInstance(), DOWNLOAD_RECOMMEND_TOAST_LAST_SHOW_TIME, time);
    }

    /**
     * Once 24 hours (86,400,000 ms) have passed since the last toast time, the show count is reset
     * to 0 and true is returned; with nothing stored the default 0 always lands here.
     */
    public static boolean isShowDownloadRecommendToast() {
        long last =
                PreferenceUtil.getLong(MainApplication.getInstance(), DOWNLOAD_RECOMMEND_TOAST_LAST_SHOW_TIME, 0);
        long now = System.currentTimeMillis();
        if (now - last >= 24 * 60 * 60 * 1000) {
        	// Reset is a side effect of this check, so calling it after the day has passed clears
        	// the count even if no toast is then shown.
        	setDownloadRecommendToastShowCount(0);
            return true;
        } else {
           // Within the day, returns true only while the stored count is below
           // ServerConfig.getBind2AdDisplayTimes; e.g. with a limit of 3, counts 0 to 2 give true
           // and 3 gives false.
           return getDownloadRecommendToastShowCount() >= ServerConfig.getBind2AdDisplayTimes(MainApplication.getInstance()) ? false : true ;
        }
    }

    /**
     * Stores one string under the list key, replacing any previous value rather than appending to
     * it.
     */
    public static void setRecommendToastShowedAppList(String pkgName) {
        PreferenceUtil.putString(MainApplication.getInstance(), RECOMMEND_TOAST_SHOWED_APP_LIST, pkgName);
    }

    public static String getRecommendToastShowedAppList() {
        return PreferenceUtil.getString(MainApplication.getInstance(), RECOMMEND_TOAST_SHOWED_APP_LIST, "");
    }

    public static void setUsageAccessSettingDialogGuideShowNum(int num) {
        PreferenceUtil.putInt(MainApplication.getInstance(), USAGE_ACCESS_SETTING_DIALOG_GUIDE_SHOW_NUM, num);
    }

    /**
     * Returns the stored guide show number, 0 when unset.
     */
    public static int getUsageAccessSettingGuideDialog() {
        return PreferenceUtil.getInt(MainApplication.getInstance(), USAGE_ACCESS_SETTING_DIALOG_GUIDE_SHOW_NUM, 0);
    }

    public static void setNotificationLastScanTrashTime(long time) {
        PreferenceUtil.putLong(MainApplication.getInstance(), NOTIFICATION_LAST_SCAN_TRASH_TIME, time);
    }

    /**
     * Returns true once more than two hours (7,200,000 ms) have passed since the last scan time;
     * exactly two hours still gives false, and with nothing stored the default 0 gives true.
     */
    public static boolean isScanTrash4Notification() {
        long last =
                PreferenceUtil.getLong(MainApplication.getInstance(), NOTIFICATION_LAST_SCAN_TRASH_TIME, 0);
        long now = System.currentTimeMillis();
        if (now - last > 2 * 60 * 60 * 1000) {
            return true;
        } else {
            return false;
        }
    }

    public static void setShowNotificationShowScanTrashSize(boolean isShow) {
        PreferenceUtil.putBoolean(MainApplication.getInstance(), NOTIFICATION_SHOW_SCAN_TRASH_SIZE, isShow);
    }

    public static boolean isShowNotificationShowScanTrashSize() {
        // Defaults to true until setShowNotificationShowScanTrashSize stores a value.
        return PreferenceUtil.getBoolean(MainApplication.getInstance(), NOTIFICATION_SHOW_SCAN_TRASH_SIZE, true);
    }

    public static boolean getHttpTestConfig() {
        // Reads the test flag only; it does not change the base URL.
        return PreferenceUtil.getBoolean(MainApplication.getInstance(), "feed_http_test", false);
    }

    /**
     * Switches AppConstants.baseUrl between plain http and https for the same host before saving
     * the flag, so the in-memory URL changes only when this setter runs.
     */
    public static void setHttpTestConfig(boolean isTest) {
        if(isTest){
            AppConstants.baseUrl = "http://mobile.appstore.example/";
        } else{
            AppConstants.baseUrl = "https://mobile.appstore.example/";
        }
        PreferenceUtil.putBoolean(MainApplication.getInstance(), "feed_http_test", isTest);
    }

    public static void saveAdConfig(Context context, String config) {
        // Caches the ad config string as given; getAdConfig returns "" until then.
        PreferenceUtil.putString(context, AD_CONFIG, config);
    }

    public static String getAdConfig(Context context){
        return PreferenceUtil.getString(context, AD_CONFIG, "");
    }

    public static void saveAdConfigTime(Context context) {
        // Stamps the current time, which checkAdConfigTime compares against.
        PreferenceUtil.putLong(context, AD_CONFIG_REQUEST_TIME, System.currentTimeMillis());
    }

    /**
     * True when the saved request time is more than one hour (3,600,000 ms) old; e.g. saved at
     * 10:00, a call at 11:00:01 gives true, and with nothing saved the default 0 gives true.
     */
    public static boolean checkAdConfigTime(Context context) {
        return (System.currentTimeMillis() - 60 * 60 * 1000) > PreferenceUtil.getLong(context, AD_CONFIG_REQUEST_TIME, 0);
    }

    public static void setLastShowRedpacketPageTime(Context context) {
        // Stamps the current time used by checkLastShowRedpacketPageTime.
        PreferenceUtil.putLong(context, LAST_SHOW_REDPACKET_PAGE_TIME, System.currentTimeMillis());
    }

    /**
     * True when the page was last shown more than one day (86,400,000 ms) ago; with nothing stored
     * the default 0 gives true.
     */
    public static boolean checkLastShowRedpacketPageTime(Context context) {
        return (System.currentTimeMillis() - 24 * 60 * 60 * 1000) > PreferenceUtil.getLong(context, LAST_SHOW_REDPACKET_PAGE_TIME, 0);
    }

    public static void setRequestIMEIPermission(boolean isRequest) {
        PreferenceUtil.putBoolean(MainApplication.getInstance(), REQUEST_IMEI_PERMISSION, isRequest);
    }

    /**
     * Defaults to false until setRequestIMEIPermission stores a value.
     */
    public static boolean isRequestIMEIPermission() {
        return PreferenceUtil.getBoolean(MainApplication.getInstance(), REQUEST_IMEI_PERMISSION, false);
    }

    /**
     * Defaults to true, so the policy reads as "to show" until setPrivacyPolicy(false) is saved.
     */
    public static boolean showPrivacyPolicy() {
        return PreferenceUtil.getBoolean(MainApplication.getInstance(), "privacy_policy", true);
    }

    public static void setPrivacyPolicy(boolean show) {
        PreferenceUtil.putBoolean(MainApplication.getInstance(), "privacy_policy", show);
    }

    /**
     * The three ad areas below each keep a last-show time and a show count under inline keys; this
     * one is the personal center.
     */
    public static void setLastPersonalCenterAdShowTime(long time) {
        PreferenceUtil.putLong(MainApplication.getInstance(), "last_pc_ad_show_time", time);
    }

    public static long getLastPersonalCenterAdShowTime() {
        return PreferenceUtil.getLong(MainApplication.getInstance(), "last_pc_ad_show_time", 0);
    }

    /**
     * Stores the count as given; it has no link to the time above, so a caller resetting per day
     * must write both.
     */
    public static void setPersonalCenterAdShowNum(int num) {
        PreferenceUtil.putInt(MainApplication.getInstance(), "cur_show_num_pc_ad", num);
    }

    public static int getPersonalCenterAdShowNum() {
        return PreferenceUtil.getInt(MainApplication.getInstance(), "cur_show_num_pc_ad", 0);
    }

    /**
     * Details page ad last-show time, paired with the count set through setDetailsPageAdShowNum.
     */
    public static void setLastDetailsPageAdShowTime(long time) {
        PreferenceUtil.putLong(MainApplication.getInstance(), "last_details_ad_show_time", time);
    }

    public static long getLastDetailsPageAdShowTime() {
        return PreferenceUtil.getLong(MainApplication.getInstance(), "last_details_ad_show_time", 0);
    }

    /**
     * Details page ad count, defaulting to 0 when read before any write.
     */
    public static void setDetailsPageAdShowNum(int num) {
        PreferenceUtil.putInt(MainApplication.getInstance(), "cur_show_num_details_ad", num);
    }

    public static int getDetailsPageAdShowNum() {
        return PreferenceUtil.getInt(MainApplication.getInstance(), "cur_show_num_details_ad", 0);
    }

    /**
     * Clean cache ad last-show time, paired with setCleanCacheAdShowNum.
     */
    public static void setLastCleanCacheAdShowTime(long time) {
        PreferenceUtil.putLong(MainApplication.getInstance(), "last_clean_ad_show_time", time);
    }

    public static long getLastCleanCacheAdShowTime() {
        return PreferenceUtil.getLong(MainApplication.getInstance(), "last_clean_ad_show_time", 0);
    }

    /**
     * Clean cache ad count, defaulting to 0 when read before any write.
     */
    public static void setCleanCacheAdShowNum(int num) {
        PreferenceUtil.putInt(MainApplication.getInstance(), "cur_show_num_clean_ad", num);
    }

    public static int getCleanCacheAdShowNum() {
        return PreferenceUtil.getInt(MainApplication.getInstance(), "cur_show_num_clean_ad", 0);
    }

    /**
     * Appends the index to the key, so each discovery slot keeps its own time; e.g. index 3 writes
     * "last_discovery_ad_show_time_3".
     */
    public static void setLastDiscoveryAdShowTime(int index, long time) {
        PreferenceUtil.putLong(MainApplication.getInstance(), "last_discovery_ad_show_time_" + index, time);
    }

    public static long getLastDiscoveryAdShowTime(int index) {
        return PreferenceUtil.getLong(MainApplication.getInstance(), "last_discovery_ad_show_time_" + index, 0);
    }

    /**
     * Per-index count under "cur_show_num_discovery_ad_" plus the index; the getter must pass the
     * same index to read it back.
     */
    public static void setDiscoveryAdShowNum(int index, int num) {
        PreferenceUtil.putInt(MainApplication.getInstance(), "cur_show_num_discovery_ad_" + index, num);
    }

    public static int getDiscoveryAdShowNum(int index) {
        return PreferenceUtil.getInt(MainApplication.getInstance(), "cur_show_num_discovery_ad_" + index, 0);
    }
}
