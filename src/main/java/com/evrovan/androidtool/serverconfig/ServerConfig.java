/*
 * Persists a server-sent configuration object into shared preferences and exposes typed readers
 * over the stored values. Each reader falls back to a built-in default when nothing was saved.
 * requestServerConfig builds a query URL that describes the device and fetches a ServerConfig2
 * through NetworkRequest. A non-null response goes to saveConfigThread, which writes every field
 * on a new thread and then posts a ToShortCutEvent. Readers parse comma-separated schedule
 * strings: inTime checks weekday lists against today, and HH:mm times or ranges become today's
 * epoch milliseconds, while banner data is stored under keys prefixed by a caller-given type.
 */
package com.evrovan.androidtool.serverconfig;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.evrovan.androidtool.MobileTools;
import com.evrovan.androidtool.R;
import com.evrovan.androidtool.event.ToShortCutEvent;
import com.evrovan.androidtool.model.AppInfo;
import com.evrovan.androidtool.model.ButtonInfo;
import com.evrovan.androidtool.model.BannerItem;
import com.evrovan.androidtool.push.PushHandler;
import com.evrovan.androidtool.util.AppConstants;
import com.evrovan.androidtool.util.NetworkRequest;
import com.evrovan.androidtool.util.PreferenceUtil;
import com.evrovan.androidtool.util.RomUtil;
import com.evrovan.androidtool.util.SettingManager;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ServerConfig {
    /**
     * saveConfig sets this to whether the incoming weather state differs from the stored one. It
     * starts false and is written on the thread that runs saveConfig.
     */
    public static boolean mWeatherStateChanged = false;

    /**
     * These are the preference keys saveConfig writes and the readers below read. Renaming a key
     * here leaves values saved under the old name unread.
     */
    public static final String CONFIG_MANAGER_LIMIT = "manager_limit";
    public static final String CONFIG_CLEAN_TRASH_TIME = "clean_trash_time";
    public static final String CONFIG_APK_TIME = "clean_apk_time";
    public static final String CONFIG_NOTIFY_ORDER = "ntf_order";
    public static final String CONFIG_NOTIFY_TIME = "rct_time"; // 近期更新的时间
    public static final String CONFIG_NOTIFY_TIMER = "upd_timer"; // 定时更新的时间点
    public static final String CONFIG_NOTIFY_UPDATE_NETWORK = "upd_net";
    public static final String CONFIG_NOTIFY_UPDATE_SCREEN = "upd_screen";
    public static final String CONFIG_UPDATE_TIME = "update_time";
    public static final String CONFIG_RUTX_PERMIT = "rutx_permit";
    public static final String CONFIG_RUTX_FORBID_METHODS = "rutx_forbid_methods";
    public static final String CONFIG_BID_AD_UPDATE_ENABLE = "bid_ad_update_enable";
    public static final String CONFIG_BID_AD_CLEAR_ENABLE = "bid_ad_clear_enable";
    public static final String CONFIG_AUTO_INSTALL_DEFAULT = "auto_install_default";

    public static final String CONFIG_INSTALL_VD = "install_vd";
    public static final String CONFIG_SC_ENABLE = "sc_enable";
    public static final String CONFIG_SC_DELAY = "sc_delay";

    public static final String CONFIG_NOTIFY_WEATHER_STATE = "weather_state";
    public static final String CONFIG_LAST_TIME = "config_last_time"; //上次读上配置时间

    public static final String CONFIG_START_SERVICE = "start_service";

    public static final String CONFIG_HOME_TABS = "home_tabs";

    public static final String CONFIG_SC_APP_ENABLE = "config_sc_app_enable";
    public static final String CONFIG_SC_CLEAN_ENABLE = "config_sc_clean_enable";
    public static final String CONFIG_SC_GUIDE_ENABLE = "config_sc_guide_enable";
    public static final String CONFIG_SC_LOCKSCREEN_ENABLE = "config_sc_lockscreen_enable";
    public static final String CONFIG_SC_APP_DETAIL_ENABLE = "config_sc_app_detail_enable";

    public static final String CONFIG_UPDATE_AD_APP = "update_ad_app";

    public static final String CONFIG_CHARGE_LOCK_ENABLE = "charge_lock_enable";

    public static final String FAST_INSTALL_TITLE = "fast_install_title";

    public static final String CONFIG_INS_STRATEGY_ENABLE = "ins_strategy_enable";

    public static final String CONFIG_VPN_ENABLE = "vpn_enable";

    public static final String CONFIG_INSTALL_RECOMM_ENABLE = "install_recomm";

    private static final String CONFIG_SOSO_EXPOSURE = "config_soso_exposure";

    public static final String CONFIG_BIND_AD_DISPLAY_TIMES = "bind_ad_display_times";

    public static final String CONFIG_LOCK_REC_MAX_COUNT = "lock_rec_max_count";

    public static final String CONFIG_LOCK_TOOL_MAX_COUNT = "lock_tool_max_count";

    public static final String CONFIG_LOCK_TOOL_INTERVAL = "lock_tool_interval";

    public static final String CONFIG_LOCK_REC_INTERVAL = "lock_rec_interval";

    public static final String CONFIG_LOCK_COVERAGE_AREA = "lock_coverage_area";

    public static final String CONFIG_GAME_BAOQU_PAGE = "game_baoqu_page";

    public static final String BIND2_AD_DISPLAY_TIMES = "bind2_ad_display_times";

    public static final String CONFIG_ROBOT_GUIDE_EXIT = "robot_guide_exit";
    public static final String CONFIG_ROBOT_GUIDE_ANIM = "robot_guide_anim";
    public static final String CONFIG_ROBOT_SETTING = "robot_status_setting";

    public static final String FINANCE_PROMOTE_URL_4_MANAGE_ENTRANCE = "finance_promote_url_4_manage_entrance";
    public static final String FINANCE_PROMOTE_URL_4_PERSONAL_CENTER = "finance_promote_url_4_personal_center";
    public static final String CONFIG_RED_PACKET_IMAGE_URL = "red_packet_url";
    public static final String CONFIG_QIDIAN_DEEPLINK = "qidian_deeplink";
    public static final String CONFIG_REQUEST_IMEI_PERMISSION = "config_request_imei";
    public static final String CONFIG_CMGAME_REWARDADPROB = "cmgame_rewardadprob";
    public static final String CONFIG_CMGAME_EXPRESSINTERADPROBA = "cmgame_expressinteradproba";


    /**
     * These are the rank selectors for getRank. Any other value is handled like RANK_HOME when
     * titles and ids are chosen.
     */
    public static final int RANK_HOME = 0;
    public static final int RANK_APP = 1;
    public static final int RANK_GAME = 2;
    /**
     * getHomeTabs uses this fallback tab list when no tabs string is stored, and again when none
     * of the configured tabs pass the supported-tab check.
     */
    private static final String[] HOME_TABS_DEFAULT = {
            "recommend",
            "rank",
            "essential",
            "category",
            "earn_coin",
            "gift",
            "new_game"};
    public static final String CONFIG_CMGAME_NAME = "cmgame_tab_name";
    public static final String CONFIG_CMGAME_SHOW = "show_cmgame";
    /**
     * This process-wide flag is held only in memory, so it is false again after every process
     * restart.
     */
    private static boolean isSearchFilterToasted;

    /**
     * These are key suffixes for banner data. saveSplashInfo and getSplashInfo prepend the item
     * type, so TYPE_SPLASH_IMAGE plus SPLASH_ID gives the key splash_image_id.
     */
    private static final String SPLASH_ID = "_id";
    private static final String SPLASH_PARAM_S = "_param_s";
    private static final String SPLASH_START_TIME = "_start_time";
    private static final String SPLASH_END_TIME = "_end_time";
    private static final String SPLASH_IMAGE_URL = "_url";
    private static final String SPLASH_WEB_URL = "_web_url";
    private static final String SPLASH_TYPE = "_type";
    private static final String SPLASH_LONG_IMAGE_URL = "_long_img";
    private static final String SPLASH_SHOW_TIME = "_show_time";
    private static final String SPLASH_APP_INFO = "_app_info";
    private static final String SPLASH_BTN = "_btn";

    public static final String TYPE_SPLASH_IMAGE = "splash_image";
    public static final String TYPE_HOME_WIDGET = "home_widget";
    public static final String CONFIG_UPDATE_RECOMMEND_APP = "config_recommend_app";

    /**
     * Reads a per-rank value from a key built by appending the rank, for example rank 2 reads
     * update_notify_time_2. Ranks 1 and 2 default to 9, and any other rank defaults to -1.
     */
    public static int updateNotifyTime(Context context,  int rank) {
        int ntime = -1;
        if (rank == 1 || rank == 2) {
            ntime = 9;
        }
        return PreferenceUtil.getInt(context,"update_notify_time_"+rank,ntime);
    }

    /**
     * Returns the updateappRec value from the last saved config, or 0 when no config has been
     * saved.
     */
    public static int needRecommendAppInUpdate(Context context) {
        return PreferenceUtil.getInt(context, CONFIG_UPDATE_RECOMMEND_APP, 0);
    }

    /**
     * 获取排行信息
     * @param rank 0 首页、1 应用、2 游戏
     */
    public static ArrayList<RankConfig> getRank(Context context, int rank) {
        // Each title from the chosen string resource is paired with the id at the same index, so
        // the resource array must have no more entries than ids. Home pairs with 3 and 1, apps
        // with 7, 8, 5 and 9, and games with 14, 11 and 12.
        ArrayList<RankConfig> list = new ArrayList<RankConfig>();
        String[] titles = null;
        int[] ids = null;
        switch (rank) {
            // The default label shares the home branch, so an unknown rank still yields the home
            // titles and ids.
            case RANK_HOME:
            default:
                titles = context.getResources().getStringArray(R.array.rank_names);
                ids = new int[] {
                    3,
                    1
                };
                break;
            case RANK_APP:
                titles = context.getResources().getStringArray(R.array.rank_app_names);
                ids = new int[] {
                        7,
                        8,
                        5,
                        9
                };
                break;
            case RANK_GAME:
                titles = context.getResources().getStringArray(R.array.rank_game_names);
                ids = new int[] {
                        14,
                        11,
                        12
                };
                break;
        }
        for (int i = 0; i < titles.length; i++) {
            RankConfig config = new RankConfig();
            config.id = ids[i];
            config.title = titles[i];
            // The type equals the rank for 0 and 1 and becomes 2 for everything else. An unknown
            // rank such as 5 therefore gets home titles with type 2.
            config.type = rank == 0 ? 0 : (rank == 1 ? 1 : 2);
            list.add(config);
        }
        return list;
    }

    /**
     * Starts a new thread for each call. Two overlapping calls run in no set order, so the writes
     * of either call may end up in the stored value of a given key.
     */
    public static void saveConfigThread(final Context context, final ServerConfig2 config) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                saveConfig(context, config);
            }
        }).start();
    }

    public static void saveConfig(Context context, ServerConfig2 config) {
        // Reads the stored weather state before the write below overwrites it, since comparing
        // after the write would always report no change. The default of 1 matches
        // getNotifyWeatherState.
        int weatherState = PreferenceUtil.getInt(MobileTools.getInstance(),
                CONFIG_NOTIFY_WEATHER_STATE, 1);
        if(config.weatherState != weatherState){
            mWeatherStateChanged = true;
        }else {
            mWeatherStateChanged = false;
        }
        // Each server field is copied to its key. From then on, the readers' defaults apply only
        // to keys that have never been written.
        PreferenceUtil.putInt(context, CONFIG_UPDATE_RECOMMEND_APP, config.updateappRec);
        PreferenceUtil.putString(context, CONFIG_CLEAN_TRASH_TIME, config.cleanTrashTime);
        PreferenceUtil.putString(context, CONFIG_APK_TIME, config.cleanApkTime);
        PreferenceUtil.putString(context, FAST_INSTALL_TITLE, config.fastInstallTitle);
        PreferenceUtil.putLong(context, CONFIG_INSTALL_VD, config.installVd);
        PreferenceUtil.putString(context, CONFIG_NOTIFY_ORDER, config.ntfOrder);
        PreferenceUtil.putString(context, CONFIG_NOTIFY_TIME, config.rctTime);
        PreferenceUtil.putString(context, CONFIG_NOTIFY_TIMER, config.updTimer);
        PreferenceUtil.putString(context, CONFIG_NOTIFY_UPDATE_NETWORK, config.updNet);
        PreferenceUtil.putString(context, CONFIG_NOTIFY_UPDATE_SCREEN, config.updScreen);
        PreferenceUtil.putString(context, CONFIG_UPDATE_TIME, config.updateTime);
        PreferenceUtil.putInt(context, CONFIG_NOTIFY_WEATHER_STATE, config.weatherState);
        PreferenceUtil.putInt(context, CONFIG_RUTX_PERMIT, config.rutxPermit);
        PreferenceUtil.putString(context, CONFIG_RUTX_FORBID_METHODS, config.rutxForbidMethods);
        PreferenceUtil.putInt(context, CONFIG_SC_APP_ENABLE, config.scAppEnable);
        PreferenceUtil.putInt(context, CONFIG_SC_CLEAN_ENABLE, config.scCleanEnable);
        PreferenceUtil.putInt(context, CONFIG_SC_GUIDE_ENABLE, config.scGuideEnable);
        PreferenceUtil.putInt(context, CONFIG_SC_LOCKSCREEN_ENABLE, config.scLocksCreenEnable);
        PreferenceUtil.putInt(context, CONFIG_SC_APP_DETAIL_ENABLE, config.scAppDetailEnable);
        PreferenceUtil.putInt(context, CONFIG_BID_AD_UPDATE_ENABLE, config.bidAdUpdateEnable);
        PreferenceUtil.putInt(context, CONFIG_BID_AD_CLEAR_ENABLE, config.bidAdClearEnable);
        PreferenceUtil.putInt(context, CONFIG_AUTO_INSTALL_DEFAULT, config.autoInstallDefault);
        PreferenceUtil.putInt(context, CONFIG_UPDATE_AD_APP, config.updateAdApp);
        PreferenceUtil.putInt(context, CONFIG_CHARGE_LOCK_ENABLE, config.chargeLockEnable);
        PreferenceUtil.putInt(context, CONFIG_INS_STRATEGY_ENABLE, config.insStrategyEnable);
        PreferenceUtil.putInt(context, CONFIG_VPN_ENABLE, config.vpnEnable);
        PreferenceUtil.putInt(context, CONFIG_INSTALL_RECOMM_ENABLE, config.installFinishRec);
        PreferenceUtil.putString(context, CONFIG_HOME_TABS, config.homeTabs);
        PreferenceUtil.putInt(context, CONFIG_BIND_AD_DISPLAY_TIMES, config.bindAdDisplayTimes);
        PreferenceUtil.putString(context, CONFIG_START_SERVICE, config.startService);
        PreferenceUtil.putInt(context, CONFIG_SC_ENABLE, config.scEnable);
        PreferenceUtil.putLong(context, CONFIG_SC_DELAY, config.scDelay);
        // Records the save moment so getConfigTime can report when configuration was last stored.
        PreferenceUtil.putLong(context, CONFIG_LAST_TIME, System.currentTimeMillis());
        PreferenceUtil.putInt(context, CONFIG_MANAGER_LIMIT, config.managePageNum);
        PreferenceUtil.putInt(context, CONFIG_GAME_BAOQU_PAGE, config.gameBaoquPage);
        PreferenceUtil.putInt(context, CONFIG_SOSO_EXPOSURE, config.sosoExposure);
        PreferenceUtil.putInt(context, CONFIG_LOCK_REC_INTERVAL, config.lockRecInterval);
        PreferenceUtil.putInt(context, CONFIG_LOCK_TOOL_INTERVAL, config.lockToolInterval);
        PreferenceUtil.putInt(context, CONFIG_LOCK_TOOL_MAX_COUNT, config.lockToolCount);
        PreferenceUtil.putInt(context, CONFIG_LOCK_REC_MAX_COUNT, config.lockRecCount);
        PreferenceUtil.putString(context, CONFIG_LOCK_COVERAGE_AREA, config.lockCoverageArea);
        PreferenceUtil.putInt(context, BIND2_AD_DISPLAY_TIMES, config.bind2AdDisplayTimes);
        PreferenceUtil.putString(context, FINANCE_PROMOTE_URL_4_MANAGE_ENTRANCE, config.financeManageEntrance);
        PreferenceUtil.putString(context, FINANCE_PROMOTE_URL_4_PERSONAL_CENTER, config.financePersonalCenter);
        PreferenceUtil.putInt(context, CONFIG_ROBOT_GUIDE_EXIT, config.robotGuideExit);
        PreferenceUtil.putInt(context, CONFIG_ROBOT_GUIDE_ANIM, config.robotGuideAnim);
        PreferenceUtil.putInt(context, CONFIG_ROBOT_SETTING, config.robotStatusSetting);
        PreferenceUtil.putString(context, CONFIG_RED_PACKET_IMAGE_URL, config.installFinishRecRedpacket);
        PreferenceUtil.putString(context,CONFIG_CMGAME_NAME,config.gameBaoquName);
        PreferenceUtil.putInt(context, CONFIG_QIDIAN_DEEPLINK, config.qidianDeeplink);
        PreferenceUtil.putInt(context, CONFIG_REQUEST_IMEI_PERMISSION, config.requestImei);
        PreferenceUtil.putInt(context, CONFIG_CMGAME_REWARDADPROB, config.baoquJlsp);
        PreferenceUtil.putInt(context, CONFIG_CMGAME_EXPRESSINTERADPROBA, config.baoquCp);
        PreferenceUtil.putInt(context, CONFIG_CMGAME_SHOW, config.gameBaoqu);
        // When the one-time flag is set, the server's auto-install default is applied to the
        // quick-setup setting and the flag is cleared, so later saves leave that setting alone.
        // This runs after the auto-install key is written so getAutoInstallDefault sees the new
        // value.
        if(PreferenceUtil.isAutoInstDefaultEffect(context)) {
            SettingManager.setRootQuickSetup(context, getAutoInstallDefault(context));
            PreferenceUtil.setAutoInstDefaultEffect(context, false);
        }
        // The event is posted only after all put calls above have returned, so subscribers that
        // read configuration in response see the new values.
        EventBus.getDefault().post(new ToShortCutEvent());
    }

    @SuppressLint("DefaultLocale")
    public static String[] getNotifyOrder() {
        String config = PreferenceUtil.getString(MobileTools.getInstance(), CONFIG_NOTIFY_ORDER,
                "update,screenlock,trash,recent,apk");
        try {
            String[] result = null;
            if (config != null) {
                result = config.split(",");
                if (result != null) {
                    trim(result);
                    return result;
                }
            }
        } catch (Exception e) {

        }
        return new String[] {
            "update", "screenlock", "trash", "recent", "apk"
        };
    }

    /**
     * Returns true when today's weekday number (Monday 1 to Sunday 7) is in the stored list. The
     * default lists every day, so this is true daily until the server sends a narrower list.
     */
    public static boolean timeToAllUpdate() {
        String config = PreferenceUtil.getString(MobileTools.getInstance(), CONFIG_UPDATE_TIME, "1,2,3,4,5,6,7");
        return inTime(config);
    }

    /**
     * The default 2,5 makes this true on Tuesdays and Fridays only.
     */
    public static boolean timeToRecentUpdate() {
        String config = PreferenceUtil.getString(MobileTools.getInstance(), CONFIG_NOTIFY_TIME, "2,5");
        return inTime(config);
    }

    /**
     * Returns the raw weekday list. Under inTime's numbering, the default 1,3,4,6 means Monday,
     * Wednesday, Thursday and Saturday.
     */
    public static String getCleanTrashTime(Context context) {
        return PreferenceUtil.getString(context, CONFIG_CLEAN_TRASH_TIME, "1,3,4,6");
    }

    /**
     * Under inTime's numbering, the default 7 means Sunday only.
     */
    public static String getApkTime(Context context) {
        return PreferenceUtil.getString(context, CONFIG_APK_TIME, "7");
    }

    /**
     * Returns the stored fast-install title, or a built-in Chinese label when the server sent
     * none.
     */
    public static String getOnkeyMainTitle(Context context) {
        return PreferenceUtil.getString(context, FAST_INSTALL_TITLE, "大家都在玩");
    }

    /**
     * Turns each comma-separated HH:mm entry into today's epoch milliseconds at that clock time.
     * The default 20:30 yields one element, today at 20:30:00. An entry that fails to parse
     * becomes 0.
     */
    public static long[] getNotifyTimer() {
        String config = PreferenceUtil.getString(MobileTools.getInstance(), CONFIG_NOTIFY_TIMER, "20:30");
        if (config != null) {
            String[] timers = config.split(",");
            if (timers != null) {
                trim(timers);
                long[] result = new long[timers.length];
                for (int i = 0; i < result.length; i++) {
                    result[i] = parseTime(timers[i]);
                }
                return result;
            }
        }
        return new long[] {
            0
        };
    }

    /**
     * Returns one {start, end} pair of today's epoch milliseconds per comma-separated range. The
     * default gives two pairs: 00:01 to 18:00 and 18:01 to 23:59.
     */
    public static long[][] getNetworkUpdateNotifyRange() {
        String config = PreferenceUtil.getString(MobileTools.getInstance(), CONFIG_NOTIFY_UPDATE_NETWORK,
                "00:01-18:00,18:01-23:59");
        return parseRange(config);
    }

    public static long[][] getScreenUpdateNotifyRange() {
        String config = PreferenceUtil.getString(MobileTools.getInstance(), CONFIG_NOTIFY_UPDATE_SCREEN, "05:00-16:00");
        return parseRange(config);
    }

    /**
     * Splits on commas, then splits each part on a hyphen. Only a part with exactly two sides
     * fills its row, so a malformed entry such as 08:00 leaves that row as {0, 0} instead of
     * dropping it. Returns null only for a null string.
     */
    private static long[][] parseRange(String config) {
        if (config != null) {
            String[] ranges = config.split(",");
            trim(ranges);
            if (ranges != null) {
                final long[][] result = new long[ranges.length][2];
                for (int i = 0; i < ranges.length; i++) {
                    String[] range = ranges[i].split("-");
                    trim(range);
                    if (range != null && range.length == 2) {
                        result[i][0] = parseTime(range[0]);
                        result[i][1] = parseTime(range[1]);
                    }
                }
                return result;
            }
        }
        return null;
    }

    @SuppressLint("DefaultLocale")
    private static void trim(String[] strs) {
        if (strs != null) {
            for (int i = 0; i < strs.length; i++) {
                strs[i] = strs[i].trim().toLowerCase();
            }
        }
    }

    @SuppressLint("SimpleDateFormat")
    private static long parseTime(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        try {
            Date date = sdf.parse(time);
            Calendar temp = Calendar.getInstance();
            temp.setTime(date);
            Calendar result = Calendar.getInstance();
            result.set(Calendar.HOUR_OF_DAY, temp.get(Calendar.HOUR_OF_DAY));
            result.set(Calendar.MINUTE, temp.get(Calendar.MINUTE));
            result.set(Calendar.SECOND, 0);
            return result.getTimeInMillis();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns true when there is no application instance. Otherwise any stored value other than 0
     * means enabled, and a missing value reads as 1, so it is enabled too.
     */
    public static boolean getNotifyWeatherState() {
        if (MobileTools.getInstance() != null) {
            int weatherState = PreferenceUtil.getInt(MobileTools.getInstance(),
                    CONFIG_NOTIFY_WEATHER_STATE, 1);
            // A stored 0 is the only value that turns this off.
            return weatherState != 0;
        }
        return true;
    }

    /**
     * Converts the stored day count to milliseconds. The default of 30 days gives 30 * 86,400,000
     * = 2,592,000,000 ms.
     */
    public static long getInstallVd() {
        return getInstallVd(MobileTools.getInstance()) * 24 * 60 * 60 * 1000L;
    }

    /**
     * Checks today against the weekday list returned by getCleanTrashTime.
     */
    public static boolean timeToCleanTrash() {
        return inTime(getCleanTrashTime(MobileTools.getInstance()));
    }

    public static boolean timeToCleanApk() {
        return inTime(getApkTime(MobileTools.getInstance()));
    }

    /**
     * Maps Calendar's Sunday-first numbering to Monday 1 through Sunday 7, so Sunday's 1 becomes 7
     * and Wednesday's 4 becomes 3. Returns true if any comma-separated entry equals that number.
     */
    private static boolean inTime(String timeStr) {
        Calendar cal = Calendar.getInstance();
        int week = cal.get(Calendar.DAY_OF_WEEK);
        week = (week == 1) ? 7 : week - 1;
        if (timeStr != null) {
            String[] clean = timeStr.split(",");
            if (clean == null || clean.length <= 0) {
                return false;
            }
            for (String d : clean) {
                // Entries are not trimmed, so " 3" fails parseInt and is skipped silently, like
                // any other entry that is not a number.
                try {
                    int day = Integer.parseInt(d);
                    if (day == week) {
                        return true;
                    }
                } catch (Exception e) {

                }
            }
        }
        return false;
    }

    private static long getInstallVd(Context context) {
        // The value is stored in days with a default of 30. The public getInstallVd() scales it to
        // milliseconds.
        long installVd = PreferenceUtil.getLong(context, CONFIG_INSTALL_VD, 30);
        return installVd;
    }

    public static boolean isSearchFilterToasted() {
        return isSearchFilterToasted;
    }

    public static void SetSearchFilterToasted(boolean toasted) {
        isSearchFilterToasted = toasted;
    }

    /**
     * Builds the request URL from device details and fetches it asynchronously. Only a non-null
     * parsed response is saved, and a failed request does nothing, so earlier stored values stay
     * in place.
     */
    public static void requestServerConfig() {
        int iv=MobileTools.isMain ? 65 : 1;
        String mf = null; //厂商
        try {
            // Only the manufacturer is URL-encoded; the OS release, model and ROM info are
            // appended as they are.
            mf = URLEncoder.encode(android.os.Build.MANUFACTURER, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            mf = android.os.Build.MANUFACTURER.replace("", " ");
        }
        StringBuilder builder = new StringBuilder(AppConstants.URL_SERVER_CONFIG);
        builder.append("iv=").append(iv);
        if (!TextUtils.isEmpty(mf)) {
            builder.append("&mf=").append(mf); //厂商
        }
        if (!TextUtils.isEmpty(android.os.Build.VERSION.RELEASE)) {
            builder.append("&on=").append(android.os.Build.VERSION.RELEASE);
        }
        // ov and andcode both carry the SDK level, so an SDK level of 30 sends 30 in each.
        builder.append("&ov=").append(Build.VERSION.SDK_INT);
        builder.append("&cid=").append(PushHandler.getClientId(MobileTools.getInstance()));
        builder.append("&andcode=").append(Build.VERSION.SDK_INT);
        builder.append("&ua=").append(Build.MODEL); //型号
        // "&rom=" is appended before getRomInfo is evaluated, so if getRomInfo throws, the URL
        // still ends with an empty rom= parameter.
        try {
            builder.append("&rom=").append(RomUtil.getRomInfo());
        } catch (Exception e) {
        }
        // Removes every run of spaces from the whole URL, base included, so a model such as AB 12
        // is sent as AB12.
        String url = builder.toString().replaceAll(" +", "");
        // The response is cast to ServerConfig2, matching the class passed to NetworkRequest.get.
        // Saving then happens on a fresh thread through saveConfigThread.
        NetworkRequest.get(url, ServerConfig2.class, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                saveReceivedConfig((ServerConfig2) response);
            }

            public void saveReceivedConfig(ServerConfig2 config) {
                if (config != null) {
                    ServerConfig.saveConfigThread(MobileTools.getInstance(), config);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, false);
    }

    /**
     * Stores each banner field under the type prefix. appInfo and button are written as JSON only
     * when non-null, so an earlier saved value for the same type remains when a later item lacks
     * them.
     */
    public static void saveSplashInfo(Context context, String type, BannerItem item) {
        PreferenceUtil.putInt(context, type + SPLASH_ID, item.id);
        PreferenceUtil.putInt(context, type + SPLASH_PARAM_S, item.status);
        PreferenceUtil.putLong(context, type + SPLASH_START_TIME, item.startTime);
        PreferenceUtil.putLong(context, type + SPLASH_END_TIME, item.endTime);
        PreferenceUtil.putString(context, type + SPLASH_IMAGE_URL, item.url);
        PreferenceUtil.putString(context, type + SPLASH_LONG_IMAGE_URL, item.longImage);
        PreferenceUtil.putString(context, type + SPLASH_WEB_URL, item.webUrl);
        PreferenceUtil.putInt(context, type + SPLASH_TYPE, item.type);
        PreferenceUtil.putInt(context, type + SPLASH_SHOW_TIME, item.showTime);
        Gson gson = new Gson();
        if (item.appInfo != null) {
            String appStr = gson.toJson(item.appInfo);
            PreferenceUtil.putString(context, type + SPLASH_APP_INFO, appStr);
        }
        if (item.button != null) {
            String btnStr = gson.toJson(item.button);
            PreferenceUtil.putString(context, type + SPLASH_BTN, btnStr);
        }
    }

    /**
     * Rebuilds a banner from the prefixed keys, using -1 for missing numbers, 0 for status and
     * empty strings for text. JSON that fails to parse leaves appInfo or button null instead of
     * throwing.
     */
    public static BannerItem getSplashInfo(Context context, String type) {
        BannerItem item = new BannerItem();
        item.id = PreferenceUtil.getInt(context, type + SPLASH_ID, -1);
        item.status = PreferenceUtil.getInt(context, type + SPLASH_PARAM_S, 0);
        item.startTime = PreferenceUtil.getLong(context, type + SPLASH_START_TIME, -1);
        item.endTime = PreferenceUtil.getLong(context, type + SPLASH_END_TIME, -1);
        item.url = PreferenceUtil.getString(context, type + SPLASH_IMAGE_URL, "");
        item.longImage = PreferenceUtil.getString(context, type + SPLASH_LONG_IMAGE_URL, "");
        item.webUrl = PreferenceUtil.getString(context, type + SPLASH_WEB_URL, "");
        item.type = PreferenceUtil.getInt(context, type + SPLASH_TYPE, -1);
        item.showTime = PreferenceUtil.getInt(context, type + SPLASH_SHOW_TIME, -1);
        Gson gson = new Gson();
        String appStr = PreferenceUtil.getString(context, type + SPLASH_APP_INFO, null);
        if (appStr != null) {
            try {
                item.appInfo = gson.fromJson(appStr, AppInfo.class);
            } catch (Exception e) {
            }
        }
        String btnStr = PreferenceUtil.getString(context, type + SPLASH_BTN, null);
        if (btnStr != null) {
            try {
                item.button = gson.fromJson(btnStr, ButtonInfo.class);
            } catch (Exception e) {
            }
        }
        return item;
    }

    /**
     * The default is 1, so this is true unless the server stored some other value.
     */
    public static boolean getRutxPermit() {
        return PreferenceUtil.getInt(MobileTools.getInstance(), CONFIG_RUTX_PERMIT, 1) == 1;
    }

    @SuppressLint("NewApi")
    public static int[] getRutxForbidMethods() {
        int[] result = null;
        String config = PreferenceUtil.getString(MobileTools.getInstance(),
                CONFIG_RUTX_FORBID_METHODS, "");
        if (config.length() > 0) {
            String[] infos = config.split(",");
            trim(infos);
            if (infos != null && infos.length > 0) {
                result = new int[infos.length];
                for (int i = 0; i < infos.length; i++) {
                    result[i] = Integer.parseInt(infos[i]);
                }
            }
        }
        return result;
    }

    /**
     * Defaults to 1, so this is enabled until the server sends another value. Only exactly 1
     * counts as enabled.
     */
    public static boolean checkBidAdConfig(Context context) {
        boolean ret = false;
        if (PreferenceUtil.getInt(context, CONFIG_BID_AD_UPDATE_ENABLE, 1) == 1) {
            ret = true;
        }
        return ret;
    }

    /**
     * Follows the same rule as checkBidAdConfig under its own key: the default is 1, and only 1
     * enables.
     */
    public static boolean checkBidAdClearConfig(Context context) {
        boolean ret = false;
        if (PreferenceUtil.getInt(context, CONFIG_BID_AD_CLEAR_ENABLE, 1) == 1) {
            ret = true;
        }
        return ret;
    }

    /**
     * Only a stored 1 returns true, and the default is 0. saveConfig also calls this to seed the
     * quick-setup setting once.
     */
    public static boolean getAutoInstallDefault(Context context) {
        boolean ret = false;
        if(1 == PreferenceUtil.getInt(context, CONFIG_AUTO_INSTALL_DEFAULT, 0)) {
            ret = true;
        }
        return ret;
    }

    /**
     * The default is 0, so this is off unless the server sent 1.
     */
    public static boolean getUpdataAdAppOrNot(Context context){
        boolean ret = false;

        if(1 == PreferenceUtil.getInt(context, CONFIG_UPDATE_AD_APP, 0)){
            ret = true;
        }
        return ret;
    }

    /**
     * The default is 0, and only a stored 1 enables the shortcut guide.
     */
    public static boolean getShortCutGuideEnable(Context context) {
        boolean ret = false;

        if(PreferenceUtil.getInt(context, CONFIG_SC_GUIDE_ENABLE, 0) == 1) {
            ret = true;
        }
        return ret;
    }

    /**
     * Off by default; the stored value must be exactly 1.
     */
    public static boolean enableChargeLock(Context context) {
        boolean enable = false;
        if (PreferenceUtil.getInt(context, CONFIG_CHARGE_LOCK_ENABLE, 0) == 1) {
            enable = true;
        }
        return enable;
    }

    /**
     * Returns true only for a stored 1 under ins_strategy_enable.
     */
    public static boolean isGuiseInstallEnable(Context context) {
        boolean enable = false;
        if (PreferenceUtil.getInt(context, CONFIG_INS_STRATEGY_ENABLE, 0) == 1) {
            enable = true;
        }
        return enable;
    }

    /**
     * Off by default; only a stored 1 under vpn_enable turns it on.
     */
    public static boolean isvpnEnable(Context context) {
        boolean enable = false;
        if (PreferenceUtil.getInt(context, CONFIG_VPN_ENABLE, 0) == 1) {
            enable = true;
        }
        return enable;
    }

    /**
     * Reads the key that saveConfig fills from installFinishRec, and returns true only for 1.
     */
    public static boolean isInstallRecommEnable(Context context) {
        boolean enable = false;
        if (PreferenceUtil.getInt(context, CONFIG_INSTALL_RECOMM_ENABLE, 0) == 1) {
            enable = true;
        }
        return enable;
    }

    /**
     * Splits entries on commas without trimming and keeps them, in stored order, only when
     * TabConfig.isSupportedTab accepts them. If nothing survives, the full default list is added
     * unfiltered, so the result always has at least seven entries.
     */
    public static List<String> getHomeTabs(Context context) {
        List<String> tabs = new ArrayList<String>();
        String config = PreferenceUtil.getString(context, CONFIG_HOME_TABS, null);
        String[] arr = null;
        if (TextUtils.isEmpty(config)) {
            arr = HOME_TABS_DEFAULT;
        } else {
            arr = config.split(",");
        }
        for (String t : arr) {
            // keep only tab types the home page supports
            if (TabConfig.isSupportedTab(t)) {
                tabs.add(t);
            }
        }
        if (tabs.isEmpty()) {
            for (String t : HOME_TABS_DEFAULT) {
                tabs.add(t);
            }
        }
        return tabs;
    }

    /**
     * Splits the stored string on commas into an ordered list, without trimming or removing
     * duplicates. A missing or empty value gives an empty list.
     */
    public static List<String> getOtherServicePn(Context context) {
        List<String> list = new ArrayList<>();
        String config = PreferenceUtil.getString(context, CONFIG_START_SERVICE, null);
        if (!TextUtils.isEmpty(config)) {
            String[] arr = config.split(",");
            for (String str : arr) {
                list.add(str);
            }
        }
        return list;
    }

    /**
     * Defaults to 1 when the server has not set it.
     */
    public static int getBindAdDisplayTimes(Context context) {
        return PreferenceUtil.getInt(context, CONFIG_BIND_AD_DISPLAY_TIMES, 1);
    }

    public static boolean isShortcutEnable(Context context) {
        return PreferenceUtil.getInt(context, CONFIG_SC_ENABLE, 0) == 1;
    }

    /**
     * The value is stored in seconds, so a stored 5 gives 5000 ms. The default of 0 gives no
     * delay.
     */
    public static long getShortcutDelayMillis(Context context) {
        return PreferenceUtil.getLong(context, CONFIG_SC_DELAY, 0) * 1000;
    }

    /**
     * Returns the epoch milliseconds of the last saveConfig, or 0 if configuration was never
     * saved.
     */
    public static long getConfigTime(Context context) {
        return PreferenceUtil.getLong(context, CONFIG_LAST_TIME, 0);
    }

    /**
     * Defaults to 5 before any config is saved.
     */
    public static int getManagerLimit(Context context) {
        return PreferenceUtil.getInt(context, CONFIG_MANAGER_LIMIT, 5);
    }

    /**
     * Saved from gameBaoquPage, with a default of 3.
     */
    public static int getCmgameLimit(Context context) {
        return PreferenceUtil.getInt(context, CONFIG_GAME_BAOQU_PAGE, 3);
    }

    /**
     * Returns true only for a stored 1. The key is private to this class, so only saveConfig
     * writes it.
     */
    public static boolean getSoSoExposure(Context context) {
        return PreferenceUtil.getInt(context, CONFIG_SOSO_EXPOSURE, 0) == 1;
    }

    /**
     * The lock counts and intervals below all default to 0 when the server has not set them.
     */
    public static int getLockToolMaxTimes(Context context) {
        return PreferenceUtil.getInt(context, CONFIG_LOCK_TOOL_MAX_COUNT, 0);
    }

    public static int getLockRecMaxTimes(Context context) {
        return PreferenceUtil.getInt(context, CONFIG_LOCK_REC_MAX_COUNT, 0);
    }

    public static int getLockToolInterval(Context context) {
        return PreferenceUtil.getInt(context, CONFIG_LOCK_TOOL_INTERVAL, 0);
    }

    public static int getLockRecInterval(Context context) {
        return PreferenceUtil.getInt(context, CONFIG_LOCK_REC_INTERVAL, 0);
    }

    /**
     * Returns null, not an empty string, when no coverage value was stored.
     */
    public static String getLockDevices(Context context) {
        return PreferenceUtil.getString(context, CONFIG_LOCK_COVERAGE_AREA, null);
    }

    /**
     * Defaults to 2, unlike getBindAdDisplayTimes, which defaults to 1.
     */
    public static int getBind2AdDisplayTimes(Context context) {
        return PreferenceUtil.getInt(context, BIND2_AD_DISPLAY_TIMES, 2);
    }

    /**
     * Returns an empty string when unset, so callers can test it with isEmpty.
     */
    public static String getFinancePromoteUrl4ManageEntrance(Context context) {
        return PreferenceUtil.getString(context, FINANCE_PROMOTE_URL_4_MANAGE_ENTRANCE, "");
    }

    public static String getFinancePromoteUrl4PersonalCenter(Context context) {
        return PreferenceUtil.getString(context, FINANCE_PROMOTE_URL_4_PERSONAL_CENTER, "");
    }

    /**
     * Each of the three robot flags treats 1 as on and defaults to off.
     */
    public static boolean getCleanRobotExitGuide(Context context) {
        return PreferenceUtil.getInt(context, CONFIG_ROBOT_GUIDE_EXIT, 0) == 1;
    }

    public static boolean getCleanRobotAnimGuide(Context context) {
        return PreferenceUtil.getInt(context, CONFIG_ROBOT_GUIDE_ANIM, 0) == 1;
    }

    public static boolean getCleanRobotSettingShow(Context context) {
        return PreferenceUtil.getInt(context, CONFIG_ROBOT_SETTING, 0) == 1;
    }

    /**
     * Fixed at seven days, 7 * 86,400,000 = 604,800,000 ms, and not read from preferences.
     */
    public static long getOngoingPushInterval() {
        return 7 * 24 * 60 * 60 * 1000L;
    }

    /**
     * Three hours in milliseconds, 10,800,000, which fits in an int.
     */
    public static int getUpdateNotifyTimeGap() {
        return 3 * 60 * 60 * 1000;
    }

    /**
     * Always returns 10; the context argument is never read.
     */
    public static int getPcDldLimit(Context context) {
        return 10;
    }

    public static String getConfigRedPacketImageUrl(Context context) {
        return PreferenceUtil.getString(context, CONFIG_RED_PACKET_IMAGE_URL, "");
    }

    /**
     * A fixed 1,048,576 that is not read from preferences.
     */
    public static long getTrashThresHold() {
        return 1024 * 1024L;
    }

    /**
     * Falls back to a built-in Chinese tab name when the server sent none.
     */
    public static String getCmgameTabName(Context context) {
        return PreferenceUtil.getString(context, CONFIG_CMGAME_NAME, "小游戏");
    }
    public static int getQdDeeplink(Context context) {
        return PreferenceUtil.getInt(context, CONFIG_QIDIAN_DEEPLINK, 0);
    }
    /**
     * Defaults to 1 before any config is saved.
     */
    public static int getIMEIPermissionSwitch(Context context) {
        return PreferenceUtil.getInt(context, CONFIG_REQUEST_IMEI_PERMISSION, 1);
    }
    /**
     * Defaults to 50 here and to 20 in getCmGameExpressinteradproba when the server has not set
     * them.
     */
    public static int getCmGameRewardadprob(Context context){
        return PreferenceUtil.getInt(context, CONFIG_CMGAME_REWARDADPROB, 50);
    }

    public static int getCmGameExpressinteradproba(Context context){
        return PreferenceUtil.getInt(context, CONFIG_CMGAME_EXPRESSINTERADPROBA, 20);
    }

    /**
     * Returns true only when the stored value is not 1. Since the default is 1, it returns false
     * until a saved config stores another value, such as 0.
     */
    public static boolean showCmGame(Context context){
        return PreferenceUtil.getInt(context, CONFIG_CMGAME_SHOW, 1) != 1;
    }

}
