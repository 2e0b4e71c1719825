/*
 * Holds server-supplied settings as public fields that Gson fills from JSON, each bound to its key
 * by @SerializedName. Gson builds the object through the implicit no-argument constructor, so
 * fields with initializers keep those values when the JSON leaves the key out. Fields without an
 * initializer stay 0 or null in that case. Several settings are plain Strings that this class
 * stores without parsing.
 */
package com.evrovan.androidtool.serverconfig;

import com.google.gson.annotations.SerializedName;

public class ServerConfig2 {

	/**
	 * No initializer, so a missing key leaves this at 0.
	 */
	@SerializedName("sc_delay")
	public long scDelay;

	/**
	 * The default is a comma-separated string, kept unparsed here.
	 */
	@SerializedName("clean_trash_time")
	public String cleanTrashTime = "1,3,5";

	@SerializedName("clean_apk_time")
	public String cleanApkTime = "7";

	@SerializedName("install_vd")
	public long installVd = 30;

	@SerializedName("auto_install_default")
	public int autoInstallDefault = 0;

	@SerializedName("update_ad_app")
	public int updateAdApp = 0;
	
	@SerializedName("charge_lock_enable")
	public int chargeLockEnable = 0;

	@SerializedName("ins_strategy_enable")
    public int insStrategyEnable = 0;
	
	@SerializedName("vpnenable")
    public int vpnEnable = 0;

    /**
     * String fields without defaults are null when the key is absent, so readers must handle null.
     */
    @SerializedName("finance_manage_entrance")
    public String financeManageEntrance;

	@SerializedName("install_finish_rec")
	public int installFinishRec = 0;
	
	@SerializedName("bind_ad_display_times")
	public int bindAdDisplayTimes = 1;
	
	@SerializedName("managepage_num")
	public int managePageNum = 5;

    @SerializedName("finance_personal_center")
    public String financePersonalCenter;

	/**
	 * Gson matches keys case-sensitively, so the mixed-case "game_Baoqu_Name" must match the
	 * server JSON exactly. Renaming the Java field does not affect the mapping as long as the
	 * annotation stays.
	 */
	@SerializedName("game_Baoqu_Name")
	public String gameBaoquName;

	@SerializedName("game_Baoqu_Page")
	public int gameBaoquPage = 3;

    @SerializedName("sc_enable")
    public int scEnable;

    @SerializedName("sc_app_enable")
    public int scAppEnable;

	@SerializedName("bid_ad_update_enable")
	public int bidAdUpdateEnable;

	@SerializedName("bid_ad_clear_enable")
	public int bidAdClearEnable;

    @SerializedName("sc_clean_enable")
    public int scCleanEnable;

    @SerializedName("sc_guide_enable")
    public int scGuideEnable;
    
    /**
     * The key is spelled "sc_locks_creen_enable". The annotation, not the field name, is what must
     * match the JSON.
     */
    @SerializedName("sc_locks_creen_enable")
    public int scLocksCreenEnable;

    @SerializedName("sc_app_detail_enable")
    public int scAppDetailEnable;

	@SerializedName("start_service")
	public String startService;

	@SerializedName("soso_exposure")
	public int sosoExposure = 0;
	
	@SerializedName("lock_tool_count")
	public int lockToolCount = 2;

	@SerializedName("lock_rec_count")
	public int lockRecCount = 3;
	
	@SerializedName("lock_tool_interval")
	public int lockToolInterval = 6;

	@SerializedName("lock_rec_interval")
	public int lockRecInterval = 4;
	
	@SerializedName("home_tabs")
	public String homeTabs;
	
	@SerializedName("bind2_ad_display_times")
	public int bind2AdDisplayTimes = 2;

	@SerializedName("qidian_deeplink")
	public int qidianDeeplink = 1;

	@SerializedName("request_imei")
	public int requestImei = 1;

	@SerializedName("game_Baoqu")
	public int gameBaoqu = 1;

	@SerializedName("robot_guide_exit")
	public int robotGuideExit;

	@SerializedName("robot_guide_anim")
	public int robotGuideAnim;

	@SerializedName("robot_status_setting")
	public int robotStatusSetting;

	@SerializedName("installfinish_rec_redpacket")
	public String installFinishRecRedpacket;
	@SerializedName("weather_state")
	public int weatherState;

	@SerializedName("lock_coverage_area")
	public String lockCoverageArea;

	@SerializedName("fast_install_title")
	public String fastInstallTitle;

	@SerializedName("ntf_order")
	public String ntfOrder;

	@SerializedName("rct_time")
	public String rctTime;

	@SerializedName("upd_timer")
	public String updTimer;

	@SerializedName("upd_net")
	public String updNet;

	@SerializedName("upd_screen")
	public String updScreen;

	@SerializedName("update_time")
	public String updateTime;

	@SerializedName("updateapp_rec")
	public int updateappRec;

	@SerializedName("rutx_permit")
	public int rutxPermit;

	@SerializedName("rutx_forbid_methods")
	public String rutxForbidMethods;

	/**
	 * These keys begin with a capital letter, and Gson matches them only in that exact case.
	 */
	@SerializedName("Baoqu_jlsp")
	public int baoquJlsp = 50;

	@SerializedName("Baoqu_cp")
	public int baoquCp = 20;
}
