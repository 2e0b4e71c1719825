/*
 * Gathers device and app identifiers once in the background and attaches them to analytics
 * pingbacks for searches, downloads, installs, page views and card impressions. getInstance
 * creates the singleton and starts collectMobileInfo on a new thread; that method fills the public
 * fields, sets the volatile mIsLoaded flag last and then sets up PingbackSender with common
 * parameters built from those fields. Search events go through mSearchKeywords: the
 * collectSearchKeywordPre overloads record how a keyword was chosen, collectSearchKeyword reports
 * the click, and doReportSearchResultShown reads the entry and then drops it. Install tracking
 * pairs collectInstallId(entry, ...), which fills package-keyed maps, with
 * collectInstallId(packageName, ...), which consumes them when the install finishes.
 */
package com.evrovan.androidtool.classic.pingback;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.Log;

import com.evrovan.androidtool.MainApplication;
import com.evrovan.androidtool.MobileTools;
import com.evrovan.androidtool.appmanage.LocalPackageManager;
import com.evrovan.androidtool.downloads.DownloadManager;
import com.evrovan.androidtool.engine.boot.Loader;
import com.evrovan.androidtool.model.AppEntry;
import com.evrovan.androidtool.permission.PermissionUtil;
import com.evrovan.androidtool.util.AppConstants;
import com.evrovan.androidtool.util.NetworkUtil;
import com.evrovan.androidtool.util.Utils;
import com.evrovan.androidtool.util.RomUtil;
import com.evrovan.androidtool.util.AppInstallUtil;
import com.evrovan.androidtool.util.StorageUtil;
import com.evrovan.androidtool.util.DeviceIdUtil;
import com.evrovan.androidtool.util.DeviceChecker;
import com.evrovan.androidtool.util.HashUtil;
import com.evrovan.androidtool.view.multi.base.CardProviderEntry;
import com.evrovan.androidtool.yyb.YybRequests;
import com.evrovan.pingbacktool.PingbackSender;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.apache.http.conn.util.InetAddressUtils;

public class PBManager implements Loader {
    private final static String TAG = "PingBackManager";

    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_SUCSESS = 1;
    public static final int TYPE_FAILURE = 2;

    private static final long INPUT_ID = 14686;
    private static final long HMT_ID = 248616;

    /**
     * Volatile so the double-checked locking in getInstance never hands out a reference to a
     * half-built instance.
     */
    private static volatile PBManager sInstance;
    /**
     * Buffers item-shown records until onQuitMainUI flushes them through mPingbaBackReporter.
     */
    private PingbackDataCenter mDataCenter = new PingbackDataCenter();
    public boolean mHasLoggedOn = false;

    public PBReporter mPingbaBackReporter = new PBReporter();

    /**
     * Written true only at the end of collectMobileInfo; because it is volatile, a thread that
     * reads true also sees every identifier field written before it.
     */
    private volatile boolean mIsLoaded;

    //启动收集的数据
    public String mCellId;
    public String mMac;
    public String mNetType;

    public String mId;
    public String mUid;

    /**
     * Never left empty after collection: an empty IMEI is replaced by a fixed default string
     * before being stored here.
     */
    public String mIMEI;

    /**
     * Set as a side effect of getProvidersName, with the same fixed default when no subscriber id
     * is available; getRequestAppendStr DES-encodes it into the stoken parameter.
     */
    public String mIMSI;

    public String mOperator;
    /**
     * Filled by getProvidersName: 1, 2 or 3 for the recognised subscriber prefixes, otherwise 9;
     * sent as the carrier parameter.
     */
    public int mOperatorType;

    public boolean mIsaddshortcut = false;

    public String mAndroidId;
    public String mIpAdr;
    public String mChannel;
    public String mVersionName;
    public String mVersionCode;
    public String mUpdateChannel;
    private SharedPreferences mPreferences;
    public String mFrom;
    private SharedPreferences pbSharePre;
    /**
     * Package name to app id, filled when an install starts and removed when
     * collectInstallId(packageName, ...) consumes it.
     */
    private HashMap<String, Long> mInstallMap = new HashMap<String, Long>();
    /**
     * Download id to the last URI seen when a download errored; collectDownloadFin removes the
     * entry as it reads it.
     */
    public HashMap<Long, String> mErrorMap = new HashMap<>();
    private HashMap<String, String> mInstallReferMap = new HashMap<String, String>();
    private HashMap<String, String> mCurPageMap = new HashMap<String, String>();
    /**
     * Package name to whether the app was absent locally when its install was recorded; the
     * default on lookup miss is true.
     */
    private HashMap<String, Boolean> mIsNetDownloadMap = new HashMap<String, Boolean>();
    /**
     * Ids of entries whose download-start event was already sent; collectDownloadFin removes an id
     * once the download finishes.
     */
    public ArrayList<Long> mDownloadStartSentList = new ArrayList<Long>();
    private ContentValues mCommonValues = new ContentValues();
    /**
     * Keyword to how it was entered, so the later click and result-shown events can carry the same
     * type, history index and hint details.
     */
    private HashMap<String, SearchKeywordInfo> mSearchKeywords =
            new HashMap<String, SearchKeywordInfo>();
    /**
     * Download id to final URL, filled by addFinishUrl and consumed once by popFinishUrl.
     */
    private HashMap<Long, String> mFinishUri = new HashMap<Long, String>();
    public HashMap<String, String> mFileMd5Map = new HashMap<String, String>();
    public HashMap<String, String> mPkgNamelMap = new HashMap<String, String>();
    public HashMap<String, Integer> mIfRedirectedMap = new HashMap<String, Integer>();
    public HashMap<String, String> mOrigionalUrlMap = new HashMap<String, String>();
    public HashMap<String, String> mFinalUrlMap  = new HashMap<String, String>();
    /**
     * Both sizes are in whole megabytes, computed by readSDCard; they stay 0 when external storage
     * is not mounted.
     */
    public long mAvailableSDSpace;
    public long mTotalSDSpace;
    public boolean mIsRoot;
    public String mSerialno;

    public boolean mEnterTabPingbackFlag = false;
    private boolean mIsPbsdkInited = false;

    public String mSogouId;

    //辅助搜索
    public static final int SEARCH_KEYWORD_TYPE_COMMON = 1;
    public static final int SEARCH_KEYWORD_TYPE_HISTORY = 2;
    public static final int SEARCH_KEYWORD_TYPE_HOTWORD = 3;
    public static final int SEARCH_KEYWORD_TYPE_HINT = 4;//默认搜索词搜索
    public static final int SEARCH_KEYWORD_TYPE_LINGXI = 5;

    public static final String VERSION_CODE = "6.4";
    public static final String APP_PKG = "app_pkg_name";

    private static final String PRE = "PingBackManager_Pre";
    private static final String CHANNEL_ID = "channel_id";
    private static final String FILE_NAME = "pback";
    private final static String SHARE_PRE_KEY = "mobiletool_pb_sp";

    public static final String DOWNLOAD_FROM_PC_APP = "sogou_app";
    public static final String DOWND_FROM_PC_EBOOK = "sogou_ebook";

    //多个写入的文件加锁
    public static Object mFileLock = new Object();
    // 手机信息的打点key
    private static final String UID = "uid";
    private static final String IMSI = "stoken";
    private static final String VN = "vn";
    private static final String CHANNELID = "channel";
    private static final String MANUFACTURE = "man";
    private static final String BRAND = "brand";
    public static final String TIME_STAMP = "p_timestamp";
    public static final String SERIALNO = "p_serialno";
    private static final String OAID = "oaid";
    private static final String ANDROIDIDMD5 = "androidIdMd5";
    private static final String MACMD5 = "macMd5";
    /**
     * Page entry time in milliseconds; onResume sets it, onPause resets it to now, and collectPV
     * clears it to 0.
     */
    private long mPageEntryTimeStamp = 0;

    /**
     * Used as the HMAC key when the IMEI-derived id is computed in collectMobileInfo.
     */
    public static final String HMAC_SALT = "HMAC_SALT_PLACEHOLDER";

    private PBManager() {
    }

    /**
     * Double-checked locking: only the thread that creates the instance starts the background info
     * collection, so it is kicked off exactly once per process.
     */
    public static PBManager getInstance() {
        if (sInstance == null) {
            synchronized (PBManager.class) {
                if (sInstance == null) {
                    sInstance = new PBManager();
                    sInstance.collectMobileInfoTread();
                }
            }
        }
        return sInstance;
    }

    public void recordFrom(String from) {
        mFrom = from;
    }


    public void addFinishUrl(Long id,String url){
        mFinishUri.put(id,url);
    }

    /**
     * Returns null when no URL was stored for the id; the entry is removed so a second call also
     * returns null.
     */
    public String popFinishUrl(Long id){
        return mFinishUri.remove(id);
    }

    public void addExcptionMap(Long id,String buf){
        mErrorMap.put(id,buf);
    }

    public String getExcptionMap(Long id){
        return mErrorMap.get(id);
    }

    public String getUID() {
        return mId;
    }

    public String getIMEI(){
        return mIMEI;
    }
    public String getMAC(){
        return mMac;
    }
    public String getAppVersion() {
        return mVersionName;
    }

    public String getChannel() {
        return mChannel;
    }

    /**
     * Returns without sending when the application context is not yet available; synchronized so
     * two quitting paths can't flush the same buffer twice at once.
     */
    public synchronized void onQuitMainUI() {
        if (getContext() == null) {
            return;
        }
        mDataCenter.sendAll(mPingbaBackReporter);
    }

    private PingbackDataCenter getDataStorer() {
        return mDataCenter;
    }

    /**
     * Each overload replaces any earlier entry for the same keyword, so only the most recent way a
     * keyword was chosen is remembered; unset fields keep their defaults of 0, false or null.
     */
    public void collectSearchKeywordPre(String keyword, String appId, int type) {
        SearchKeywordInfo info = new SearchKeywordInfo();
        info.type = type;
        info.appId = appId;
        mSearchKeywords.put(keyword, info);
    }

    public void collectSearchKeywordPre(String keyword, int type) {
        SearchKeywordInfo info = new SearchKeywordInfo();
        info.type = type;
        mSearchKeywords.put(keyword, info);
    }

    public void collectSearchKeywordPre(String keyword, int searchHisIndex, int type) {
        SearchKeywordInfo info = new SearchKeywordInfo();
        info.type = type;
        info.searchHisIndex = searchHisIndex;
        mSearchKeywords.put(keyword, info);
    }

    public void collectSearchKeywordPre(String keyword, int searchKeyType, boolean keyColorChanged, int type) {
        SearchKeywordInfo info = new SearchKeywordInfo();
        info.type = type;
        info.searchKeyType = searchKeyType;
        info.keyColorChanged = keyColorChanged;
        mSearchKeywords.put(keyword, info);
    }

    public void collectSearchKeyword(String keyword, String userKeyword, boolean sugShown, int type) {
        collectSearchKeyword(keyword, userKeyword, sugShown, type, true);
    }

    /**
     * A keyword with no prior entry is recorded as a common search, so an untracked click still
     * reports type 1.
     */
    public void collectSearchKeyword(String keyword, String userKeyword, boolean sugShown, int type, boolean needReport){
        if (!mSearchKeywords.containsKey(keyword)) {
            SearchKeywordInfo info = new SearchKeywordInfo();
            info.type = PBManager.SEARCH_KEYWORD_TYPE_COMMON;
            mSearchKeywords.put(keyword, info);
        }
        SearchKeywordInfo info = mSearchKeywords.get(keyword);
        // The type is read from the stored entry, not from the type argument, so the report
        // reflects how the keyword was chosen earlier.
        int type1 = info.type;
        info.sugShown = sugShown;
        if (!TextUtils.isEmpty(userKeyword)) {
            // The user keyword is stored already URL-encoded, and buildSearchContext later appends
            // it without encoding again.
            userKeyword = URLEncoder.encode(userKeyword);
            info.userKeyword = userKeyword;
        }
        if (needReport){
            Map map = new HashMap();
            try {
                map.put("kword", URLEncoder.encode(keyword,"UTF-8"));
                if (!TextUtils.isEmpty(userKeyword)) {
                    map.put("user_kw", userKeyword);
                }
                map.put("type", type1 + "");
                // Only hotword searches carry colour and key-type fields, only history searches
                // carry the history index, and only hint searches carry the app id.
                if (info.type == SEARCH_KEYWORD_TYPE_HOTWORD) {
                    map.put("key_color_changed", (info.keyColorChanged ? 1 : 0) + "");
                    map.put("search_key_type", info.searchKeyType + "");
                }
                if (info.type == SEARCH_KEYWORD_TYPE_HISTORY) {
                    map.put("search_his_index", info.searchHisIndex + "");
                }
                if (type1 == PBManager.SEARCH_KEYWORD_TYPE_HINT){
                    map.put("appid",info.appId);
                }
                map.put("sug_shown", (sugShown ? 1 : 0) + "");

                // An encoding failure for the keyword skips the whole event, since sendEvent sits
                // inside the same try block.
                PingbackSender.sendEvent("search_click", map);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Builds the same context string as the search-result report and hands it to ClassicPingback
     * with the result flag, so later events on the results page can reuse it.
     */
    public void enterSearchContext(String query, int hasResult) {
        StringBuilder sb = new StringBuilder();
        buildSearchContext(query, sb);
        ClassicPingback.setSearchContext(sb.toString(), hasResult);
    }

    /**
     * Produces "kword.<q>,type.<t>,sug_shown.<0|1>,user_kw.<u>"; for example query "a b" with no
     * stored entry yields "kword.a+b,type.1,sug_shown.0,user_kw." because URLEncoder turns the
     * space into "+". A null query or user keyword contributes an empty value.
     */
    private void buildSearchContext(String query, StringBuilder sb) {
        int type = 0;
        boolean sugShown = false;
        String userKeyword = null;

        if (mSearchKeywords.containsKey(query)) {
            SearchKeywordInfo info = mSearchKeywords.get(query);
            type = info.type;
            userKeyword = info.userKeyword;
            sugShown = info.sugShown;
        } else {
            type = PBManager.SEARCH_KEYWORD_TYPE_COMMON;
        }
        try {
            sb.append("kword").append(".");
            if (query == null) {
                sb.append("").append(",");
            } else {
                sb.append(URLEncoder.encode(query, "UTF-8")).append(",");
            }
            sb.append("type").append(".").append(type).append(",");
            sb.append("sug_shown").append(".").append(sugShown?1:0).append(",");
            sb.append("user_kw").append(".");
            if (userKeyword == null) {
                sb.append("");
            } else {
                sb.append(userKeyword);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


    }


    /**
     * The error URI and final URL for the download id are removed before any check, so they are
     * cleared even when the download is not reported.
     */
    public void collectDownloadFin(DownloadManager.DownloadTask task,int errorCode){
        if (task.entry != null) {
            long id = task.entry.getId();
            long size = task.getSize();
            String url = task.entry.getUrl();
            String pkg = task.entry.getType();
            String lastUri = mErrorMap.remove(task.downloadId);
            String refer = task.refer;
            String finalUri = popFinishUrl(task.downloadId);
            String rawUrl = task.rawUrl;
            if (task.entry instanceof AppEntry) {
                AppEntry entry = (AppEntry) task.entry;
                // Only app entries with a non-empty app id and a refer other than the two PC
                // sources are reported.
                if (!TextUtils.equals(entry.refer, DOWNLOAD_FROM_PC_APP) &&
                        !TextUtils.equals(entry.refer, DOWND_FROM_PC_EBOOK)) {
                    if (entry.appid != null && !TextUtils.equals(entry.appid,"")) {
                        mPingbaBackReporter.reportDownloadFin(id, errorCode, size, url, pkg, lastUri, refer, finalUri, task.entry.getPname(),rawUrl,entry.match,
                                task,(entry.patch != null));
                        if (!TextUtils.isEmpty(task.entry.getPname())) {
                            // The page-download request is sent only for a successful download
                            // (error code 0) of a package that is not yet installed.
                            if (!LocalPackageManager.getInstance().isInstalled(task.entry.getPname()) && errorCode == 0) {
                                YybRequests.reportDownloadPage(entry.curPage,entry.appid,entry.packagename,task.isNetDownload);
                            }
                        }
                        if (getInstance().mDownloadStartSentList != null && getInstance().mDownloadStartSentList.contains(task.entry.getId())) {
                            // Long.valueOf makes this call remove the matching element rather than
                            // treat the id as an index.
                            getInstance().mDownloadStartSentList.remove(Long.valueOf(task.entry.getId()));
                        }

                    }
                }
            }
        }
    }

    public PingbackDataCenter getDataCenter() {
        return mDataCenter;
    }

    /**
     * Creates the file on first use; if creation fails the exception is only printed and a File
     * that may not exist is still returned.
     */
    public File getDataFile() {
        File f = new File(StorageUtil.getDataDir(), FILE_NAME);
        if (!f.exists()) {
            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return f;
    }

    public boolean isInitialed() {
        return mIsLoaded;
    }
    //收集手机信息
    public synchronized void collectMobileInfo() {
        if (mIsLoaded) {
            return;
        }

        Context context = getContext();
        if (context == null) {
            return;
        }

        mPreferences = context.getSharedPreferences(PRE, context.MODE_PRIVATE);
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // This default stays in place when READ_PHONE_STATE is not granted, the telephony service
        // is missing, or getDeviceId throws.
        String imei = "000000000000000";
        try {
            boolean getImei = context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
            if (getImei && telephonyManager != null){
                imei = telephonyManager.getDeviceId();
            }
        } catch (Exception e) {
        }

        mMac = RomUtil.getMacAddress();
        Log.e("PBDebug", mMac);
        mNetType = NetworkUtil.getNetworkState(context) + "";
        // Both ids are MD5 hashes of the IMEI joined with another identifier, computed before an
        // empty IMEI is replaced by the default.
        mId = HashUtil.md5(imei + mMac);
        mUid = HashUtil.md5(imei + DeviceIdUtil.getDeviceId(getContext()));
        if (TextUtils.isEmpty(imei)) {
            imei = "000000000000000";
        }
        mIMEI = imei;
        try {
            mSogouId = Utils.encryptHMAC(imei, HMAC_SALT);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        //ip
        getLocalIPAddress();

        //SD剩余情况，取MB为单位！！！
        try {
            // Any failure reading storage stats is ignored, leaving both sizes at their previous
            // values.
            readSDCard();
        } catch (Throwable throwable) {

        }

        mOperator = getProvidersName(telephonyManager, context);
        mIsRoot = AppInstallUtil.isRoot();
        mChannel = "appclassic";
        mVersionName = VERSION_CODE;
        // In the main build the stored channel wins; on first run it is empty, so the channel from
        // Utils.getChannel is saved and kept on later launches even if the package's channel
        // changes.
        if (MobileTools.isMain) {
            mChannel = mPreferences.getString(CHANNEL_ID, "");
            PackageManager manager = context.getPackageManager();
            try {
                PackageInfo info = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                mVersionName = info.versionName;
                mVersionCode = String.valueOf(info.versionCode);

                SharedPreferences.Editor editor = mPreferences.edit();
                final ApplicationInfo appinfo = info.applicationInfo;
                if (null != appinfo && null != appinfo.metaData) {
                    mUpdateChannel = Utils.getChannel();
                }

                if (TextUtils.isEmpty(mChannel)){
                    mChannel = mUpdateChannel;
                    editor.putString(CHANNEL_ID, mChannel);
                    editor.commit();
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            //fake来个渠道号
            mChannel = "appclassic";
            mVersionName = "1.0";
        }
        // Both the cell id and Android id are filled before mIsLoaded is set, so readers that see
        // the flag get every field.
        mCellId = getNeighboringCellId(context);

        mAndroidId = getAndroidId(context);
        mIsLoaded = true;

        // Called after the flag so the common parameters sent by PingbackSender are built from the
        // collected values.
        initPBSDK();

    }

    /**
     * Sizes are blocks times block size, divided by 1024 twice; for example 1,000,000 available
     * blocks of 4096 bytes gives 4,096,000,000 / 1,048,576 = 3906 MB after integer division.
     */
    private void readSDCard() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getPath());
            long blockSize = sf.getBlockSize();
            long blockCount = sf.getBlockCount();
            long availCount = sf.getAvailableBlocks();
            mAvailableSDSpace = (availCount * blockSize / 1024 / 1024);
            mTotalSDSpace = (blockCount * blockSize / 1024 / 1024);
        }
    }

    /**
     * Once loaded it only makes sure the SDK is set up; otherwise it starts a new thread on every
     * call, and collectMobileInfo's own lock and flag keep the work to one run.
     */
    public void collectMobileInfoTread() {
        if (mIsLoaded) {
            initPBSDK();
            return;
        }

        synchronized (this) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    collectMobileInfo();
                }
            }).start();
        }

    }

    /**
     * Does not wait for collection: when called before loading finishes, fields that are still
     * null are appended as the text "null".
     */
    public String getRequestAppendStr() {
        //如果信息未初始化完成，则先去进行初始化
        if (!mIsLoaded) {
            collectMobileInfoTread();
        }

        StringBuilder sb = new StringBuilder();
        sb.append(UID).append("=").append(mId).append("&");
        sb.append(VN).append("=").append(mVersionName).append("&");
        sb.append(CHANNELID).append("=").append(mChannel).append("&");
        sb.append("sogouid").append("=").append(mSogouId).append("&");
        sb.append("andid").append("=").append(mAndroidId).append("&");
        sb.append(APP_PKG).append("=").append("com.mobiletool.appstore").append("&");
        sb.append(TIME_STAMP).append("=").append(System.currentTimeMillis()).append("&");
        // Parameters are joined with "&" in a fixed order; values such as manufacturer, brand,
        // model and MAC go through encode, while the ids and version are appended as they are.
        sb.append(SERIALNO).append("=").append(getSerialno());
        try {
            // Any failure building the stoken value, including a null mIMSI, is caught and printed
            // so the rest of the string is still built.
            sb.append("&").append(IMSI).append("=").append(Utils.desEncode("DES_KEY_PLACEHOLDER", mIMSI.getBytes()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            sb.append("&").append(OAID).append("=").append(MainApplication.getOaid());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String manufacture = encode(Build.MANUFACTURER);
        if (!TextUtils.isEmpty(manufacture)) {
            sb.append("&").append(MANUFACTURE).append("=").append(manufacture);
        }
        String brand = encode(Build.BRAND);
        if (!TextUtils.isEmpty(brand)) {
            sb.append("&").append(BRAND).append("=").append(brand);
        }
        sb.append("&").append("p_net").append("=").append(mNetType);
        sb.append("&").append("model").append("=").append(encode(Build.MODEL));
        if (!TextUtils.isEmpty(Build.VERSION.RELEASE)) {
            sb.append("&").append("p_on").append("=").append(Build.VERSION.RELEASE);
        }
        sb.append("&").append("carrier").append("=").append(mOperatorType);
        sb.append("&").append("p_mac").append("=").append(encode(getMAC()));
        sb.append("&").append("cellid").append("=").append(mCellId);
        sb.append("&").append("sc").append("=").append(mIsaddshortcut?1:0);
        // The raw IMEI is never appended; only its MD5 is, together with MD5s of the MAC and
        // Android id, or empty strings when those are empty.
        String imei = getInstance().getIMEI();
        if (!TextUtils.isEmpty(imei)) {
            sb.append("&").append("imeimd5").append("=").append(HashUtil.md5(imei));
        }
        sb.append("&").append(MACMD5).append("=").append(TextUtils.isEmpty(this.mMac)?"":HashUtil.md5(this.mMac));
        sb.append("&").append(ANDROIDIDMD5).append("=").append(TextUtils.isEmpty(this.mAndroidId)?"":HashUtil.md5(this.mAndroidId));

        return sb.toString();
    }

    /**
     * Fills the caller's map with the same keys as the string variant and returns that same map;
     * keys already present are overwritten.
     */
    public Map<String, String> getRequestAppendStr(Map<String, String> map) {
        //如果信息未初始化完成，则先去进行初始化
        if (!mIsLoaded) {
            collectMobileInfoTread();
        }

        map.put(UID, mId);
        map.put(VN, mVersionName);
        map.put(CHANNELID, mChannel);
        map.put("sogouid", mSogouId);
        map.put("andid", mAndroidId);
        map.put(APP_PKG, "com.mobiletool.appstore");
        map.put(TIME_STAMP, System.currentTimeMillis() + "");
        map.put(SERIALNO, getSerialno());

        try {
            map.put(IMSI, Utils.desEncode("DES_KEY_PLACEHOLDER", mIMSI.getBytes()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String manufacture = encode(Build.MANUFACTURER);
        if (!TextUtils.isEmpty(manufacture)) {
            map.put(MANUFACTURE, manufacture);
        }
        String brand = encode(Build.BRAND);
        if (!TextUtils.isEmpty(brand)) {
            map.put(BRAND, brand);
        }
        try {
            map.put(OAID, MainApplication.getOaid());
        } catch (Exception e) {
            e.printStackTrace();
        }
        map.put("p_net", mNetType);
        map.put("model", encode(Build.MODEL));
        if (!TextUtils.isEmpty(Build.VERSION.RELEASE)) {
            map.put("p_on", Build.VERSION.RELEASE);
        }
        map.put("carrier", mOperatorType + "");
        map.put("p_mac", encode(getMAC()));
        String macmd5 = TextUtils.isEmpty(this.mMac)?"":HashUtil.md5(this.mMac);
        map.put(ANDROIDIDMD5, TextUtils.isEmpty(this.mAndroidId)?"":HashUtil.md5(this.mAndroidId));
        map.put(MACMD5, macmd5);
        map.put("cellid", mCellId);
        map.put("sc", (mIsaddshortcut?1:0)+"");
        String imei = getInstance().getIMEI();
        if (!TextUtils.isEmpty(imei)) {
            map.put("imeimd5", HashUtil.md5(imei));
        }
        return map;
    }

    /**
     * Keeps the last non-loopback IPv4 address found across all interfaces; on any exception
     * mIpAdr keeps its previous value.
     */
    public void getLocalIPAddress() {
        try {
            for (Enumeration en = NetworkInterface.getNetworkInterfaces(); en != null && en.hasMoreElements(); ) {
                NetworkInterface intf = (NetworkInterface) en.nextElement();
                for (Enumeration enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = (InetAddress) enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && InetAddressUtils.isIPv4Address(inetAddress.getHostAddress())) {
                        this.mIpAdr = inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * The tm argument is not read; the manager is fetched again from ctx. The subscriber id is
     * read only with READ_PHONE_STATE granted.
     */
    public String getProvidersName(TelephonyManager tm, Context ctx) {
        String ProvidersName = null;
        TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        // Defaults to 9 and stays 9 for any prefix not listed below, including the last branch,
        // which sets only the name.
        mOperatorType = 9;

        String IMSI = null;
        if(PermissionUtil.hasPermissions(ctx, new String[]{Manifest.permission.READ_PHONE_STATE})) {
            IMSI = telephonyManager.getSubscriberId();
        }
        // The IMSI starts with the mobile country and network codes, so the 5-character prefix
        // identifies the issuing network.
        if (!TextUtils.isEmpty(IMSI)) {
            // 返回唯一的用户ID;就是这张卡的编号
            if (IMSI.startsWith("46000") || IMSI.startsWith("46002") || IMSI.startsWith("46007")) {
                ProvidersName = "ChinaMobile";
                mOperatorType = 1;
            } else if (IMSI.startsWith("46001") || IMSI.startsWith("46006")) {
                ProvidersName = "ChinaUnicom";
                mOperatorType = 2;
            } else if (IMSI.startsWith("46003") || IMSI.startsWith("46005")) {
                ProvidersName = "ChinaTelecom";//中国电信
                mOperatorType = 3;
            } else if (IMSI.startsWith("46020")) {
                ProvidersName = "ctt";
            }
        } else {
            ProvidersName = "NoOperatorInfo";
        }
        // Stored with a fixed default so later DES encoding of mIMSI has a non-empty value
        // whenever this method has run.
        this.mIMSI = TextUtils.isEmpty(IMSI) ? "000000000000000" : IMSI;
        return ProvidersName;
    }

    /**
     * Returns "" when the location is neither GSM nor CDMA or when reading it fails. For a GSM
     * cell on operator "31026", mcc "310" and mnc "26" give "gsm_310_26_<lac>_<cid>"; an operator
     * string of 3 characters or fewer leaves both out.
     */
    public String getNeighboringCellId(Context context) {
        StringBuilder sb = new StringBuilder();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String networkOperator = tm.getNetworkOperator();
        String mcc = "";
        String mnc = "";

        if (networkOperator != null) {
            if (networkOperator.length() > 3) {
                mcc = networkOperator.substring(0, 3);
                mnc = networkOperator.substring(3);
            }
        } else {
            mcc = "";
            mnc = "";
        }
        try {
            CellLocation location = tm.getCellLocation();
            if (location instanceof GsmCellLocation) {
                GsmCellLocation cell = (GsmCellLocation) location;
                sb.append("gsm").append("_");
                if (mcc != null && mcc.length() > 0) {
                    sb.append(mcc).append("_");
                }
                if (mnc != null && mnc.length() > 0) {
                    sb.append(mnc).append("_");
                }
                sb.append(cell.getLac()).append("_").append(cell.getCid());
            } else if (location instanceof CdmaCellLocation) {
                // CDMA ids are joined as system, base station and network id, with no MCC or MNC
                // part.
                CdmaCellLocation cell = (CdmaCellLocation) tm.getCellLocation();
                sb.append("cdma").append("_")
                        .append(cell.getSystemId()).append("_")
                        .append(cell.getBaseStationId()).append("_")
                        .append(cell.getNetworkId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    public String getSignMd5(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String[] strings = url.split("\\?");
        if (null == strings || strings.length < 2) {
            return "";
        }
        String[] split = strings[1].split("&");
        TreeSet<String> s = new TreeSet<String>();
        for (String str: split) {
            s.add(str);
        }
        Iterator it = s.iterator();
        StringBuilder sb = new StringBuilder();
        while (it.hasNext()) {
            String ns = (String) it.next();
            sb.append(ns);
            if (it.hasNext()) {
                sb.append("&");
            }
        }

        return HashUtil.md5(URLDecoder.decode(sb.toString()) + "SIGN_SALT_PLACEHOLDER");
    }

    /**
     * Always tells ClassicPingback about the page view, but the stored file is sent by
     * SendPingbackTask only when the device is online.
     */
    public void collectPV(Activity activity, String pageName) {
        ClassicPingback.onPageView();
        mPageEntryTimeStamp = 0;
        if(!NetworkUtil.isOnline(getContext())){
            return;//没联网的情况下不上报
        }
        new SendPingbackTask().execute(FILE_NAME);
    }

    public void collectInstallId(AppEntry entry, String id) {
        // Non-numeric app ids are skipped, so no maps are filled and no install is reported.
        if (Utils.isNumeric(entry.appid)) {
            long long_id = Long.valueOf(entry.appid);
            collectInstallId(entry, long_id, id);
        }
    }

    /**
     * Fills the package-keyed maps that collectInstallId(packageName, ...) reads when the install
     * finishes. A non-empty session must parse as an int.
     */
    public void collectInstallId(AppEntry entry, long appId, String session) {
        String packageName = entry.packagename;
        String refer = entry.refer;
        String curPage = entry.curPage;
        if (mInstallMap != null) mInstallMap.put(packageName, appId);
        if (mInstallReferMap != null) mInstallReferMap.put(packageName, refer);
        if (mCurPageMap != null) mCurPageMap.put(packageName, curPage);
        boolean isNetDownload = true;
        // A package already installed locally is recorded as not a network download.
        if (!TextUtils.isEmpty(packageName) && LocalPackageManager.getInstance().isInstalled(packageName)) {
            isNetDownload = false;
        }
        if (mIsNetDownloadMap != null) {
            mIsNetDownloadMap.put(packageName, isNetDownload);
        }

        if (!TextUtils.equals(refer, DOWNLOAD_FROM_PC_APP) && !TextUtils.equals(refer, DOWND_FROM_PC_EBOOK)) {
            // Only app ids above 100 and refers other than the two PC sources produce an install
            // report, though the maps are filled either way.
            if (appId > 100) {
                if (TextUtils.isEmpty(session)) {
                    mPingbaBackReporter.reportInstall(entry, appId, 0);
                } else {
                    mPingbaBackReporter.reportInstall(entry, appId, Integer.parseInt(session));
                }
            }
        }
    }

    /**
     * Does nothing unless collectInstallId(entry, ...) recorded the package first; the app id and
     * download flag are removed here so a second finish for the same package is ignored.
     */
    public void collectInstallId(String packageName, long errorCode, int inputMethodError) {
        long appId = 0;
        boolean isNetDownload = true;
        if (mInstallMap == null || !mInstallMap.containsKey(packageName)) {
            return;
        }
        appId = mInstallMap.get(packageName);
        mInstallMap.remove(packageName);
        if (mIsNetDownloadMap != null) {
            if (mIsNetDownloadMap.containsKey(packageName)) {
                isNetDownload = mIsNetDownloadMap.get(packageName);
                mIsNetDownloadMap.remove(packageName);
            }
        }
        // The finish report and page-download request go out only when a refer was recorded and is
        // not one of the two PC sources; a missing current page is sent as "".
        if (mInstallReferMap != null) {
            if (mInstallReferMap.containsKey(packageName)) {
                final String refer = mInstallReferMap.get(packageName);
                if (!TextUtils.equals(refer, DOWNLOAD_FROM_PC_APP) && !TextUtils.equals(refer, DOWND_FROM_PC_EBOOK)) {
                    mPingbaBackReporter.reportInstallFin(packageName, appId, isNetDownload);
                    String curPage = "";
                    if (mCurPageMap != null && mCurPageMap.containsKey(packageName)) {
                        curPage = mCurPageMap.get(packageName);
                    }
                    YybRequests.reportPageDownload(curPage, appId,packageName, isNetDownload);
                }
            }
        }
    }

    public void onResume() {
        mPageEntryTimeStamp = System.currentTimeMillis();
    }

    /**
     * Leaving the main pages keeps the stored entry time; leaving any other page resets it to now.
     */
    public void onPause(String pageName) {
        long timeStamp = System.currentTimeMillis();
        if (MobileTools.isMain()){
            if (pageName.equalsIgnoreCase("SliderTabPagerActivity") || pageName.equalsIgnoreCase("MainActivity"))
                return;
        } else {
            if (pageName.equalsIgnoreCase("MainActivity"))
                return;
        }
        mPageEntryTimeStamp = timeStamp;//把进入时间重置为当前
        return;
    }

    PBReporter getReporter() {
        return mPingbaBackReporter;
    }

    public static void addExtraForMiniSDK(long sessionid) {
        getInstance().getDataCenter().addExtra(sessionid);
    }

    /**
     * Non-numeric ids are ignored; numeric ones are parsed as an int and widened to long.
     */
    public static void addExtraForMiniSDK(String sessionid) {
        if (Utils.isNumeric(sessionid)) {
            getInstance().getDataCenter().addExtra(Integer.valueOf(sessionid));
        }
    }

    public static void removeExtra(long sessionid) {
        getInstance().getDataCenter().removeExtra(sessionid);
    }

    public static void reportSearchResultShown(String item, List<String> idlist, String query) {
        reportSearchResultShown(item, idlist, query, 0);
    }

    public static void reportSearchResultShown(String item, List<String> idlist, String query, int searchRank) {
        getInstance().doReportSearchResultShown(item, idlist, query, searchRank);
    }

    /**
     * On page code 6 the context saved by enterSearchContext is reused; on any other page it is
     * rebuilt from mSearchKeywords. The keyword entry is removed afterwards, so a second report
     * for the same query falls back to type 1.
     */
    private void doReportSearchResultShown(String item, List<String> idlist, String query, int searchRank) {
        Map map = new HashMap();
        int curPage = ClassicPingback.getCurrentPage();
        if (curPage == 6) {
            map.put("loc", ClassicPingback.getSearchContext());
        } else {
            StringBuilder sb = new StringBuilder();
            buildSearchContext(query, sb);
            map.put("loc", sb.toString());
        }
        StringBuilder idlistSb = new StringBuilder();
        for (String i : idlist){
            idlistSb.append(i);
            idlistSb.append(",");
        }
        // Drops the trailing comma: ["3","7"] becomes "3,7", ["5"] becomes "5", and an empty list
        // stays "".
        if (idlistSb.length() > 1) {
            idlistSb.deleteCharAt(idlistSb.length()-1);
        }
        map.put("list", idlistSb.toString());

        PingbackSender.sendEvent(item,map);

        mSearchKeywords.remove(query);
    }

    public static Context getContext() {
        return MobileTools.getInstance();
    }

    public static void collectItemShown(String item, List<String> idlist, List<String> hlist, List<String> rlist, List<String> clist) {
        getInstance().getDataStorer().addItemShown(item, idlist, hlist, rlist, clist);
    }

    /**
     * Sends one event per card with its app ids joined by commas (trailing comma kept); cards with
     * no ids are skipped, and any exception silently ends the loop.
     */
    public static void sendBigCardShown(Map<String, CardProviderEntry> mCardLogList) {
        if(mCardLogList != null) {
            Map map = new HashMap();
            StringBuilder ids = new StringBuilder();
            try {
                for(String key: mCardLogList.keySet()){
                    ids.setLength(0);
                    CardProviderEntry entry = mCardLogList.get(key);
                    for (String s: entry.getAppIds()){
                        ids.append(s).append(",");
                    }
                    if(ids.length() == 0) {
                        continue;
                    }
                    map.put("appids",ids.toString());
                    map.put("item",entry.getItem());

                    PingbackSender.sendEvent("newCardShow",map);
                }
            } catch (Exception e) {

            }
        }
    }

    public static SharedPreferences getSharePreferences(int mode) {
        return getInstance().sharePre(mode);
    }

    /**
     * Each call fetches the preferences again with the given mode and caches them in pbSharePre;
     * returns null when no context is available yet.
     */
    SharedPreferences sharePre(int modle){
        Context context = getContext();
        if(context != null) {
            pbSharePre = context.getSharedPreferences(SHARE_PRE_KEY, modle);
            return pbSharePre;
        } else {
            return null;
        }
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(),  Settings.Secure.ANDROID_ID);
    }

    /**
     * Cached after the first non-empty read; a null serial becomes "", which is read again from
     * Build on the next call.
     */
    public String getSerialno() {
        if (TextUtils.isEmpty(mSerialno)) {
            mSerialno = Build.SERIAL;
            mSerialno = null == mSerialno ? "" : mSerialno;
        }
        return mSerialno;
    }

    /**
     * The done flag is set only after start succeeds, so an exception leaves it false and a later
     * call tries again.
     */
    public synchronized void initPBSDK() {
        if (mIsPbsdkInited) {
            return;
        }
        try {
            PingbackSender.init(getContext(), AppConstants.BASE + "pingback.gif");

            Map<String, String> common = new HashMap<String, String>();
            // These common parameters are set once and come from the fields as they were at this
            // moment, so later changes to those fields are not reflected in them.
            common.put("pid", getInstance().mChannel);
            common.put("wpkg", "com.mobiletool.appstore");
            common.put("updatechannel", getInstance().mUpdateChannel);
            common.put("version_name", getInstance().mVersionName);
            common.put("root", getInstance().mIsRoot + "");
            common.put("app_pkg_name", "com.mobiletool.appstore");
            common.put(TIME_STAMP, System.currentTimeMillis() + "");
            common.put(SERIALNO, getSerialno());
            try {
                // Spaces are removed from the ROM string; a failure here only drops the rom
                // parameter.
                common.put("rom", RomUtil.getRomInfo().replaceAll(" +", ""));
            } catch (Exception e) {
                e.printStackTrace();
            }
            String manufacture = encode(Build.MANUFACTURER);
            if (!TextUtils.isEmpty(manufacture)) {
                common.put(MANUFACTURE, manufacture);
            }
            String brand = encode(Build.BRAND);
            if (!TextUtils.isEmpty(brand)) {
                common.put(BRAND, brand);
            }
            common.put("p_net", mNetType);
            common.put("model", encode(Build.MODEL));
            if (!TextUtils.isEmpty(Build.VERSION.RELEASE)) {
                common.put("p_on", Build.VERSION.RELEASE);
            }
            common.put("carrier", mOperatorType+"");
            common.put("p_mac", encode(getMAC()));
            common.put("oaid", MainApplication.getOaid());
            String macmd5 = TextUtils.isEmpty(this.mMac)?"":HashUtil.md5(this.mMac);
            common.put(ANDROIDIDMD5, TextUtils.isEmpty(this.mAndroidId)?"":HashUtil.md5(this.mAndroidId));
            common.put(MACMD5, macmd5);

            common.put("jc", DeviceChecker.getInstance(getContext()).getCheckResult());
            PingbackSender.setCommonParams(common);
            PingbackSender.start(getContext());
            mIsPbsdkInited = true;
        } catch (Exception e) {

        }
    }

    /**
     * Null or empty input gives "", so callers can test the result with TextUtils.isEmpty to skip
     * a parameter.
     */
    private String encode(String s) {
        String result = "";
        if(!TextUtils.isEmpty(s)){
            try {
                result = URLEncoder.encode(s,"UTF-8");
            } catch (UnsupportedEncodingException e) {
                result = "".replace(""," ");
            }
        }
        return result;
    }

    @Override
    public void load() {

    }

    /**
     * Per-keyword search details, keyed by keyword in mSearchKeywords; each
     * collectSearchKeywordPre overload sets only the fields for its own case.
     */
    private class SearchKeywordInfo {
        int type;
        boolean sugShown;
        String userKeyword;
        int searchHisIndex;
        int searchKeyType;
        boolean keyColorChanged;
        String appId;
    }

}
