/*
 * Runs a junk scan and clean screen. A background task reports processes, caches, leftover files
 * and installer packages into four groups keyed 0 to 3, held in a table the list adapter shares;
 * counts and lists change in the callbacks, and every size total and view update happens through a
 * main-thread handler. Once all three scans report finished, the percent animation runs out and
 * scanFinished makes the groups expandable. The progress button then deletes checked items on one
 * thread while another counts the shown size down, rows slide out, and the report screen opens. On
 * API 22 and later a usage-access prompt can appear at most once every seven days, and the scan
 * then starts from its answers instead of from the first resume.
 */
package com.evrovan.androidtool.clean;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovan.androidtool.MobileTools;
import com.evrovan.androidtool.R;
import com.evrovan.androidtool.SafeBaseActivity;
import com.evrovan.androidtool.account.AccountManager;
import com.evrovan.androidtool.activity.ConfirmDialog;
import com.evrovan.androidtool.appmanage.LocalPackageManager;
import com.evrovan.androidtool.file.FileInfo;
import com.evrovan.androidtool.appfile.FileSizeUtil;
import com.evrovan.androidtool.notification.NotificationUtil;
import com.evrovan.androidtool.notification.permission.NotificationPermissionUtil;
import com.evrovan.androidtool.service.NotifyWeatherService;
import com.evrovan.androidtool.shortcut.ShortcutManager;
import com.evrovan.androidtool.util.PreferenceUtil;
import com.evrovan.androidtool.util.ScreenUtil;
import com.evrovan.androidtool.util.Utils;
import com.evrovan.androidtool.view.CleanAdItemView;
import com.evrovan.androidtool.view.ColorGradualController;
import com.evrovan.androidtool.view.ProgressButton;
import com.evrovan.androidtool.view.StickExpandListHead;
import com.evrovan.pingbacktool.PingbackSender;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Receives scan results as ScanCallback, check toggles from the result adapter as
 * CheckChangeListener, and the usage-access prompt's two buttons as ConfirmListener; the stop-scan
 * dialog uses its own anonymous listener instead.
 */
public class CleanCacheActivity extends SafeBaseActivity implements View.OnClickListener,
        ConfirmDialog.ConfirmListener, ScanCallback, CheckChangeListener {

    public static final String TAG = "CleanCacheActivity";

    /**
     * Read from the launching intent in initData and forwarded to the report screen, where
     * cleanReport also forces it to true for a logged-in account that is not bound.
     */
    public static final String EXTRA_IS_TASK = "EXTRA_IS_TASK";

    public static final int HANDLE_ACTIVITY_OPEN = 1;
    public static final int HANDLE_ENTER_MAIN = 2;

    /**
     * Message codes for mHandler. Codes 1 to 6 carry colors and single scan results whose sizes
     * are added on the main thread.
     */
    private static final int MSG_HANDLER_UPDATE_BG_COLOR = 1;
    private static final int MSG_HANDLER_UPDATE_TOTAL_JUNK_SIZE = 2;
    private static final int MSG_HANDLER_UPDATE_APK_DETAIL = 3;
    private static final int MSG_HANDLER_UPDATE_CACHE_DETAIL = 4;
    private static final int MSG_HANDLER_UPDATE_SPACE_DETAIL = 5;
    private static final int MSG_HANDLER_UPDATE_PROCESS_DETAIL = 6;

    /**
     * Codes 7 to 9 mark one scan as finished, 10 means all three have finished, and 11 to 16 drive
     * cleaning, the size countdown and the row slide-out.
     */
    private static final int MSG_HANDLER_CACHE_SCAN_FINISHED = 7;
    private static final int MSG_HANDLER_SPACE_SCAN_FINISHED = 8;
    private static final int MSG_HANDLER_PROCESS_SCAN_FINISHED = 9;
    private static final int MSG_HANDLER_SCAN_FINISHED = 10;
    private static final int MSG_HANDLER_CLEAN_START = 11;
    private static final int MSG_HANDLER_CLEAN_FINISHED = 12;
    private static final int MSG_HANDLER_SCAN_ANIM_FINISHED = 13;
    private static final int MSG_HANDLER_UPDATE_CLEANNING_SIZE = 14;
    private static final int MSG_HANDLER_UPDATE_SCANNING_DETAIL = 15;
    private static final int MSG_HANDLER_CLEAN_LIST_ANIMATE = 16;

    /**
     * Split evenly across the list groups in deleteListProcess; with four groups each row slides
     * out in 1500 / 4 = 375 ms.
     */
    public static final int CLEAN_ANIM_DURATION = 1500;

    /**
     * Static, so it outlives this instance; it is set to true when the user starts a clean from
     * the progress button.
     */
    public static boolean cleanCacheDone;

    /**
     * fakeHeaderView is an empty placeholder header that requestAd swaps for the ad container;
     * mDeleteingListItem is the row currently sliding out.
     */
    private View mParentLayout, mScannigLayout, mDeleteingListItem, fakeHeaderView;
    private ExpandableListView mList;
    /**
     * Spinner beside the state text, hidden by scanFinished and made visible again by resetState.
     */
    private ProgressBar mStateIv;        //status_tv的动画
    private StickExpandListHead mListGroupHead;

    /**
     * Keys 0 to 3 are fixed in initItems: 0 processes, 1 caches, 2 files, 3 installer packages.
     * The adapter reads the same groups, and scanner callbacks add to their lists.
     */
    private Hashtable<Integer, ScanResultGroup> mScanResultItems = null;

    private ResultAdapter mAdapter;
    private SizeText fileSize;
    private ConfirmDialog mStopDialog, mPermissionConfirmDialog;

    /**
     * Created anew by each startScan and cancelled both when the scan ends and when the activity
     * is destroyed.
     */
    private OneKeyCleanTask mOneKeyCleanAsyncTask;

    /**
     * Item counts per group, incremented in the scanner callbacks; sizes are summed later in the
     * handler.
     */
    private int mApkCountNum = 0;
    private int mCacheCountNum = 0;
    private int mFileCountNum = 0;
    private int mProcessCountNum = 0;

    /**
     * mIntentFlag comes from the "from" extra and chooses the exit path and pingbacks;
     * mDeleteingGroupNum is the next row index for the slide-out; mListBackgroundColor is the last
     * color applied.
     */
    private int mIntentFlag = 0;
    private int mPbFlag = 0;
    private int mShowType = 0;
    private int mDeleteingGroupNum = 0;
    private int mListBackgroundColor = 0;

    /**
     * Checked item counts per group. No count is kept for processes, only a checked size.
     */
    private int mCacheCheckedCount = 0;
    private int mFileCheckedCount = 0;
    private int mApkCheckedCount = 0;

    /**
     * Sizes are compared with mUnitMB, so they are in bytes. mTotalSize sums all four groups;
     * mTotalCheckedSize sums only checked items and is what the header shows.
     */
    private long mTotalSize = 0;
    private long mTotalCheckedSize = 0;    //等待删除的总共冗余文件
    private long mApkSize = 0;
    private long mCacheSize = 0;
    private long mFileSize = 0;
    private long mProcessSize = 0;

    private long mApkCheckedSize = 0;
    private long mCacheCheckedSize = 0;
    private long mFileCheckedSize = 0;
    private long mProcessCheckedSize = 0;

    /**
     * 1,048,576 bytes; thresholds are fractions of it, for example 0.5 MB is 524,288 bytes and 0.1
     * MB is about 104,858 bytes.
     */
    private long mUnitMB = 1024 * 1024;
    /**
     * Wait before the scan starts; showPermissionConfirmDialog sets it to 0 so the scan begins at
     * once after the prompt is answered.
     */
    private long mStartDelayTime = 1200;

    /**
     * Each flag is set by its own finished callback; whichever callback sees all three true posts
     * MSG_HANDLER_SCAN_FINISHED.
     */
    private boolean isCacheScanFinished = false;
    private boolean isFileScanFinished = false;
    private boolean isProcessScanFinished = false;
    /**
     * isCreated makes onSafeResume act once; isStartScan is set only when the delayed scan really
     * begins, and startClean checks it.
     */
    private boolean isCreated = false;
    private boolean isStartScan = false;
    /**
     * isRunning is true from the moment a scan is scheduled until scanFinished; while true, back,
     * close and the button ask to stop instead of acting.
     */
    private boolean isRunning = false;
    /**
     * Once cleaning has finished, the progress button just finishes the activity.
     */
    private boolean isClean = false;
    private boolean isClickShare = true;
    /**
     * Returned from onGroupClick; true consumes the click so groups cannot expand while scanning,
     * and scanFinished sets it false.
     */
    private boolean isGroupClickable = true;
    private boolean isTask;
    private boolean isFromVoiceAssistant = false;

    private View mSizePanelLayout;
    private TextView mTotalSizeTv, mSuffixTv, mStateTv;
    private ImageButton mCloseBtn;
    private ProgressButton mProgressButton;

    private Animation mCleanFinishedAnim;  //清理完成的anim

    /**
     * Produces background colors per level; its listener posts MSG_HANDLER_UPDATE_BG_COLOR so
     * colors are applied on the main thread.
     */
    private ColorGradualController mColorGradual;

    /**
     * Animates the progress button's percent; its onFinished posts MSG_HANDLER_SCAN_ANIM_FINISHED,
     * which is the normal way a scan ends.
     */
    private PercentController mPercentNumController;


    /**
     * Guards the all-three-finished check in the three scan-finished callbacks.
     */
    private Object mlock = new Object();
    /**
     * Built with no Looper argument, so it is bound to the thread that builds the activity, the
     * main thread; every view change from scanner or clean threads goes through it.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // Each detail case adds the item size to its group total and, if the item came
                // checked, to the group's checked total, then recomputes the grand totals and
                // refreshes the header and that group's row.
                case MSG_HANDLER_UPDATE_APK_DETAIL:
                    AccountInfo apkItem = (AccountInfo) msg.obj;
                    mApkSize = mApkSize + apkItem.getSize();
                    if (apkItem.checked) {
                        mApkCheckedSize = mApkCheckedSize + apkItem.getSize();
                    }
                    reCalcTotalSize();
                    // Group 3 is the installer-package group; its count was already raised in
                    // onApkInfoCallBack before this message ran.
                    updatePageState(3, mApkCountNum, mApkSize);
                    break;
                case MSG_HANDLER_UPDATE_CACHE_DETAIL:
                    //更新删除的缓存和残余文件的列表
                    CacheInfo mCacheItem = (CacheInfo) msg.obj;
                    mCacheSize = mCacheSize + mCacheItem.getSize();
                    if (mCacheItem.checked) {
                        mCacheCheckedSize = mCacheCheckedSize + mCacheItem.getSize();
                    }
                    reCalcTotalSize();
                    updatePageState(1, mCacheCountNum, mCacheSize);
                    break;
                // Example: a 2 MB checked file on top of 3 MB already found raises mFileSize to 5
                // MB and mFileCheckedSize by 2 MB.
                case MSG_HANDLER_UPDATE_SPACE_DETAIL:
                    //更新删除的文件列表
                    FileInfo mFileItem = (FileInfo) msg.obj;
                    mFileSize = mFileSize + mFileItem.size;
                    if (mFileItem.checked) {
                        mFileCheckedSize = mFileCheckedSize + mFileItem.size;
                    }
                    reCalcTotalSize();
                    updatePageState(2, mFileCountNum, mFileSize);
                    break;
                // Process items raise only sizes here; onProcessCallBack keeps no checked count
                // for them.
                case MSG_HANDLER_UPDATE_PROCESS_DETAIL:
                    ProcessInfo mProcessItem = (ProcessInfo) msg.obj;
                    mProcessSize = mProcessSize + mProcessItem.getSize();
                    if (mProcessItem.checked) {
                        mProcessCheckedSize = mProcessCheckedSize + mProcessItem.getSize();
                    }
                    reCalcTotalSize();
                    updatePageState(0, mProcessCountNum, mProcessSize);
                    break;
                case MSG_HANDLER_CACHE_SCAN_FINISHED:
                    notifyItemScanFinished(1);
                    break;
                // The file scan also ends the installer-package group, so this one message marks
                // both group 2 and group 3 as finished.
                case MSG_HANDLER_SPACE_SCAN_FINISHED:
                    notifyItemScanFinished(2);
                    notifyItemScanFinished(3);
                    break;
                case MSG_HANDLER_PROCESS_SCAN_FINISHED:
                    notifyItemScanFinished(0);
                    break;
                // Does not end the scan itself; the end comes when the percent controller calls
                // onFinished, set up in initData.
                case MSG_HANDLER_SCAN_FINISHED:
                    mPercentNumController.setPercent(5);
                    break;
                // Locks the button, records the cleaned state that intent2CleanCache checks next
                // time, clears the notification trash-size flag, stores the scan time and asks the
                // weather service to refresh.
                case MSG_HANDLER_CLEAN_START:
                    mProgressButton.setEnabled(false);
                    mProgressButton.setText(getResources().getString(R.string.clean_info_button_cleaning_content));
                    mColorGradual.setColorLevel(2);

                    CleanStateManager.getInstance().setCleaned(true);
                    PreferenceUtil.setShowNotificationShowScanTrashSize(false);
                    PreferenceUtil.setNotificationLastScanTrashTime(System.currentTimeMillis());
                    NotifyWeatherService.refreshWeather(CleanCacheActivity.this);
                    break;
                // Runs after the countdown thread's last update; the stored trash size goes to 0,
                // isClean turns the button into a close button, and cleanReport leaves for the
                // report.
                case MSG_HANDLER_CLEAN_FINISHED:
                    PreferenceUtil.setTrashSize(getApplicationContext(), 0L);
                    CleanCacheActivity.this.isClean = true;
                    mProgressButton.setEnabled(true);
                    mAdapter.resetItems();
                    cleanReport();
                    break;
                case MSG_HANDLER_SCAN_ANIM_FINISHED:
                    scanFinished();
                    break;
                // arg1 of 0 shows the "cleaning" title and any other value the "finished" title;
                // the countdown loop sends 0 and its last message sends 1.
                case MSG_HANDLER_UPDATE_CLEANNING_SIZE:
                    SizeText sizeText = (SizeText) msg.obj;
                    if (msg.arg1 == 0) {
                        mStateTv.setText(getResources().getString(R.string.clean_info_title_cleaning_content));
                    } else {
                        mStateTv.setText(getResources().getString(R.string.clean_info_title_clean_finished_content));
                    }
                    mTotalSizeTv.setText(sizeText.value);
                    mSuffixTv.setText(sizeText.suffix);
                    break;
                // Skipped once the scan has ended, so late progress text cannot overwrite the
                // total-junk line that scanFinished wrote.
                case MSG_HANDLER_UPDATE_SCANNING_DETAIL:
                    if (isRunning) {
                        String detail = (String) msg.obj;
                        mStateTv.setText(detail);
                    }
                    break;
                // Slides out one row; that row's animation end posts this message again, chaining
                // through every group.
                case MSG_HANDLER_CLEAN_LIST_ANIMATE:
                    deleteListProcess();
                    break;
                // The color goes to the status bar, the page, and the sticky group head if one
                // exists; it is stored so a head built later is painted through its refresh
                // listener.
                case MSG_HANDLER_UPDATE_BG_COLOR:
                    getStatusBarManager().setColor(msg.arg1);
                    mParentLayout.setBackgroundColor(msg.arg1);
                    mListBackgroundColor = msg.arg1;
                    View groupHead = mListGroupHead.getGroupHead();
                    if (groupHead != null) {
                        groupHead.setBackgroundColor(msg.arg1);
                    }
                    break;
            }
        }
    };


    /**
     * Built in intSizePanelAnim and started by scanFinished to shrink the size panel.
     */
    private ValueAnimator mPanelAnimator;

    /**
     * Watchdog that stops a scan still running after 120 seconds; only one is queued at a time.
     */
    private Runnable mScanTimeOutRunnable;

    /**
     * Held from startScan until onSafeStop or onSafeDestroy.
     */
    private PowerManager.WakeLock mWakeLock;
    /**
     * Set in taskBeforePermissionReady; shouldRequest compares stored request times with it.
     */
    private long mLifeCircleStartTime = 0;

    /**
     * Built on first call and cached in mPermissionsC; the only entry is external storage write.
     */
    @Override
    protected String[] getPermissionsC() {
        if (mPermissionsC == null) {
            mPermissionsC = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
        }
        return mPermissionsC;
    }

    private String[] mPermissionsC = null;

    /**
     * True when the permission's last recorded request time, 0 if none, is earlier than this
     * activity's start. Example: never asked gives 0, which is less than the start time, so it is
     * requested; a request made during this instance is not repeated.
     */
    @Override
    public boolean shouldRequest(String permission) {
        long lastGrantTime = PreferenceUtil.getLastPermissionRequestTime(this, permission, 0);
        return lastGrantTime < mLifeCircleStartTime;
    }

    /**
     * The progress button has three roles: during a scan it asks to stop, after the scan it cleans
     * if anything is checked, and after cleaning it finishes.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                finish();
                break;
            case R.id.progress_button:
                if (!isClean) {
                    if (!isRunning) {
                        //清理
                        if (isSelectedCleanItem()) {
                            // Scrolls to the top and collapses every group so the list's first
                            // visible children are the group rows, which deleteListProcess picks
                            // by child index.
                            mList.setSelection(0);
                            for (int group = 0; group < mAdapter.getGroupCount(); group++) {
                                mList.collapseGroup(group);
                            }
                            // clearAll deletes on one thread and deleteJunkProcess counts down on
                            // another; the two run side by side and are not joined.
                            clearAll();
                            deleteJunkProcess();
                            cleanCacheDone = true;

                            Map<String, String> statMap = new HashMap<>();
                            statMap.put("button", "clean_now");
                            PingbackSender.send("clean_related_button_click", statMap);
                        } else {
                            Utils.showToast(this, getResources().getString(R.string.clean_select_at_least_one_item), 0);
                        }
                    } else if (isRunning) {
                        stopScanConfirm();
                    }
                } else {
                    finish();
                }
                break;
        }
    }

    /**
     * Runs before permissions are settled: sets the layout, records the start time shouldRequest
     * relies on, and colors the status bar until the gradual color takes over.
     */
    @Override
    protected void taskBeforePermissionReady(Bundle savedInstanceState) {
        super.taskBeforePermissionReady(savedInstanceState);
        setContentView(R.layout.activity_clean, true);
        mLifeCircleStartTime = System.currentTimeMillis();
        getStatusBarManager().setColor(0xFF3161B3);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        initialize();
        ShortcutManager.refresh();

    }

    @Override
    protected void onSafeStart() {
        super.onSafeStart();
        NotificationUtil.clearNotification(R.id.notification_clean_trash);
    }

    /**
     * Only the first resume starts the flow, either the usage-access prompt or the scan; a return
     * from the settings screen reaches the scan through onActivityResult instead.
     */
    @Override
    protected void onSafeResume() {
        super.onSafeResume();
        if (isCreated) return;
        if (isShowPermissionConfirmDialog()) {
            showPermissionConfirmDialog();
        } else {
            startClean();
        }
        isCreated = true;
    }

    /**
     * When an existing instance gets a new intent, it shows the prompt if due, or, with no scan
     * running, rereads the extras and starts a new scan directly, bypassing the isStartScan check
     * in startClean.
     */
    @Override
    protected void onSafeNewIntent(Intent intent) {
        super.onSafeNewIntent(intent);
        setIntent(intent);
        if (isShowPermissionConfirmDialog()) {
            showPermissionConfirmDialog();
        } else if (!isRunning) {
            initData();
            handlePingback(getIntent(), 1);
            startScanAfterDelay();
        }
    }

    /**
     * Order matters: initView finds the views the later steps use, initItems attaches the adapter
     * to mList, and requestAd's callbacks read mAdapter and fakeHeaderView, so they must exist
     * first.
     */
    private void initialize() {
        initView();
        initItems();
        initAnim();
        initData();
        requestAd();
        handlePingback(getIntent(), 1);
    }

    /**
     * isRunning turns true right away, so back and close ask for confirmation even during the
     * start delay.
     */
    private void startScanAfterDelay() {
        isRunning = true;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startScan();
                isStartScan = true;
            }
        }, mStartDelayTime);

        // Drops any watchdog left from an earlier scan so only the newest one can stop the scan.
        if (mScanTimeOutRunnable != null) {
            mHandler.removeCallbacks(mScanTimeOutRunnable);
            mScanTimeOutRunnable = null;
        }
        mScanTimeOutRunnable = new Runnable() {
            @Override
            public void run() {
                if (isRunning) {
                    //120秒后强制停止
                    stopScan();
                }
            }
        };
        // 120 * 1000 = 120,000 ms after scheduling, counted from before the start delay.
        mHandler.postDelayed(mScanTimeOutRunnable, 120 * 1000);
    }

    private void initView() {
        mParentLayout = findViewById(R.id.layout_parent);
        mScannigLayout = findViewById(R.id.layout_scanning);
        mSizePanelLayout = findViewById(R.id.layout_size_panel);

        mTotalSizeTv = (TextView) findViewById(R.id.tv_total_size);
        mSuffixTv = (TextView) findViewById(R.id.tv_suffix);
        mStateTv = (TextView) findViewById(R.id.tv_state);

        mCloseBtn = (ImageButton) findViewById(R.id.btn_close);
        mStateIv = (ProgressBar) findViewById(R.id.iv_processing);

        mList = (ExpandableListView) findViewById(R.id.lv_detail);
        mListGroupHead = (StickExpandListHead) findViewById(R.id.stick_group_head);

        mProgressButton = (ProgressButton) findViewById(R.id.progress_button);
        // Needs mSizePanelLayout, mTotalSizeTv and mSuffixTv found above, and builds the panel
        // animator from their sizes.
        smartScale();
        //初始化事件
        mCloseBtn.setOnClickListener(this);
        mProgressButton.setOnClickListener(this);
    }

    /**
     * Called on first create and on every new intent, so the extras always reflect the latest
     * intent.
     */
    private void initData() {
        isTask = getIntent().getBooleanExtra(EXTRA_IS_TASK, false);
        mIntentFlag = getIntent().getIntExtra("from", 0);
        mPbFlag = getIntent().getIntExtra("pingback_flag", 0);
        mShowType = getIntent().getIntExtra("notify_reason", 0);
        isFromVoiceAssistant = getIntent().getBooleanExtra("from_voice_assistant", false);

        // The sticky head is rebuilt as the list scrolls; this paints each new head with the last
        // background color.
        mListGroupHead.setRefreshGroupHeadListener(new StickExpandListHead.GroupHeadListener() {
            @Override
            public void onGroupHeadRefresh(View groupHead) {
                groupHead.setBackgroundColor(mListBackgroundColor);
            }
        });

        // Created once and kept across new intents, so its color animation keeps running.
        if (mColorGradual == null) {
            mColorGradual = new ColorGradualController();
            mColorGradual.setColorListener(new ColorGradualController.ColorChangeListener() {
                @Override
                public void onColorChanged(int color) {
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_HANDLER_UPDATE_BG_COLOR, color, 0));
                }
            });
            mColorGradual.start();
        }

        // Replaced on every call, so each new scan gets a fresh controller bound to the progress
        // button.
        mPercentNumController = new PercentController(mProgressButton);
        mPercentNumController.setPercentListener(new PercentController.PercentListener() {
            @Override
            public void onProgress(float progress) {
                mProgressButton.setProgress(Float.valueOf(progress));
            }

            @Override
            public void onFinished() {
                mHandler.sendEmptyMessage(MSG_HANDLER_SCAN_ANIM_FINISHED);
            }

            @Override
            public void onStep(float step) {
            }
        });

        // The left button stops a scan that is still running and dismisses; the right button only
        // dismisses, letting the scan go on.
        mStopDialog = new ConfirmDialog(this, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onLeftBtnClick() {
                if (isRunning) {
                    stopScan();
                }
                if (mStopDialog != null) {
                    mStopDialog.dismiss();
                }
            }

            @Override
            public void onRightBtnClick() {
                if (mStopDialog != null) {
                    mStopDialog.dismiss();
                }
            }
        });
        mStopDialog.setTexts(getString(R.string.clean_stop_dialog_title),
                getString(R.string.clean_stop_dialog_content),
                getString(R.string.clean_stop_dialog_left_button),
                getString(R.string.clean_stop_dialog_right_button));
    }


    /**
     * Loads an ad and, when it is ready, shows it as the list's first header in place of the
     * placeholder; dismissing or disliking the ad removes that header.
     */
    private void requestAd() {
        final FrameLayout adContainer = new FrameLayout(this);
        adContainer.setBackgroundColor(getResources().getColor(R.color.color_divider_ad));
        final CleanAdItemView cleanAd = new CleanAdItemView(this, "CleanCacheActivity");
        cleanAd.requestAd3();
        cleanAd.setOnAdDataCallback(new CleanAdItemView.AdDataCallback() {

            @Override
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
            public void onAdPrepared() {
                // Waits 200 ms per group, 800 ms with four groups, before inserting the ad.
                int delay = 200 * mAdapter.getGroupCount();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, (ViewGroup.LayoutParams.WRAP_CONTENT));
                        lp.setMargins(0, 0, 0, Utils.dp2px(8));
                        adContainer.addView(cleanAd, lp);
                        mList.removeHeaderView(fakeHeaderView);
                        // Added with isSelectable false, so tapping the ad area does not select a
                        // list item.
                        mList.addHeaderView(adContainer, null, false);

                    }
                }, delay);
            }

            @Override
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
            public void onAdDismissed() {
                mList.removeHeaderView(adContainer);

            }

            @Override
            public void onAdDisliked() {
                mList.removeHeaderView(adContainer);

            }
        });

    }

    /**
     * Halts the percent animation so its onFinished does not end the scan a second time, then ends
     * it directly; used by the watchdog and the stop dialog.
     */
    private void stopScan() {
        mPercentNumController.stop();
        scanFinished();
    }

    /**
     * Sets up the four fixed groups and hands the same table to the adapter.
     */
    private void initItems() {
        mScanResultItems = new Hashtable<Integer, ScanResultGroup>();
        mScanResultItems.put(0, new ScanResultGroup(0));
        mScanResultItems.put(1, new ScanResultGroup(1));
        mScanResultItems.put(2, new ScanResultGroup(2));
        mScanResultItems.put(3, new ScanResultGroup(3));

        mAdapter = new ResultAdapter(this, mScanResultItems);
        mAdapter.setCheckChangeListener(this);
        fakeHeaderView = new View(this);
        // Added before setAdapter, as older ListView versions require headers to be in place
        // before an adapter is set.
        mList.addHeaderView(fakeHeaderView);
        mList.setAdapter(mAdapter);

        Animation shareAnimation = AnimationUtils.loadAnimation(
                this, R.anim.push_left_in);
        LayoutAnimationController shareLac = new LayoutAnimationController(
                shareAnimation);
        shareLac.setOrder(LayoutAnimationController.ORDER_NORMAL);
        // A delay of 1.3 means each row starts 1.3 times the animation's duration after the one
        // before it.
        shareLac.setDelay(1.3f);
        mList.setLayoutAnimation(shareLac);
        mList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return isGroupClickable;
            }
        });

        // Tapping a file in group 2 shows its path; returning false lets the list continue its
        // usual click handling.
        mList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
                                        long id) {
                if (groupPosition == 2) {
                    FileInfo fileInfo = (FileInfo) mAdapter.getChild(groupPosition, childPosition);
                    if (fileInfo != null && fileInfo.path != null) {
                        Utils.showToast(getApplicationContext(), fileInfo.path, 0);
                    }
                }
                return false;
            }
        });
    }

    private void initAnim() {
        mCleanFinishedAnim = AnimationUtils.loadAnimation(this, R.anim.clean_finished_anim);
    }

    /**
     * 按屏幕高度调整顶部面板的高度和文字的上边距。
     */
    private void smartScale() {
        RelativeLayout.LayoutParams mscrowParam = (RelativeLayout.LayoutParams) mSizePanelLayout.getLayoutParams();
        float centerScale = 0.05f;
        // Example: a 2400 px tall screen uses 0.1 and a panel of 600 px minus 10 dp, so the size
        // text's top margin is about a tenth of that; a 1920 px screen uses 0.05 on 480 px minus
        // 10 dp.
        if (ScreenUtil.getScreenHeight(this) >= 2000) {
            centerScale = 0.1f;
        }
        mscrowParam.height = ScreenUtil.getScreenHeight(this) / 4 - Utils.dp2px(10);
        mSizePanelLayout.setLayoutParams(mscrowParam);
        RelativeLayout.LayoutParams mtv_txtSize = (RelativeLayout.LayoutParams) mTotalSizeTv.getLayoutParams();
        mtv_txtSize.setMargins(0, (int) (mscrowParam.height * centerScale), 0, 0);
        mTotalSizeTv.setLayoutParams(mtv_txtSize);

        // Runs after the sizes above are set, so the animator starts from the scaled panel height
        // and margin.
        intSizePanelAnim();
    }

    /**
     * A percent of 100 or more marks the cache group finished; lower values only forward the
     * detail text to the state line.
     */
    @Override
    public void onCacheScanningProgressUpdate(int percent, String detail) {
        if (percent >= 100) {
            mHandler.sendEmptyMessage(MSG_HANDLER_CACHE_SCAN_FINISHED);
        } else {
            Message msg = mHandler.obtainMessage(
                    MSG_HANDLER_UPDATE_SCANNING_DETAIL);
            msg.obj = detail;
            msg.sendToTarget();
        }
    }

    /**
     * Same pattern for the file scan, whose finish message also closes the installer-package
     * group.
     */
    @Override
    public void onFileScanningProgressUpdate(int percent, String detail) {
        if (percent >= 100) {
            mHandler.sendEmptyMessage(MSG_HANDLER_SPACE_SCAN_FINISHED);
        } else {
            Message msg = mHandler.obtainMessage(
                    MSG_HANDLER_UPDATE_SCANNING_DETAIL);
            msg.obj = detail;
            msg.sendToTarget();
        }
    }

    /**
     * Same pattern for the process scan.
     */
    @Override
    public void onProcessScanningProgressUpdate(int percent, String detail) {
        if (percent >= 100) {
            mHandler.sendEmptyMessage(MSG_HANDLER_PROCESS_SCAN_FINISHED);
        } else {
            Message msg = mHandler.obtainMessage(
                    MSG_HANDLER_UPDATE_SCANNING_DETAIL);
            msg.obj = detail;
            msg.sendToTarget();
        }
    }

    /**
     * Runs outside the handler: counts the package and leaves it checked only when it has a
     * package name that LocalPackageManager reports as installed. Any unchecked package clears
     * group 3's checked flag; its size is summed later by the handler.
     */
    @Override
    public void onApkInfoCallBack(AccountInfo accountInfo) {
        mApkCountNum++;
        if (TextUtils.isEmpty(accountInfo.packageName) || !LocalPackageManager.getInstance().isInstalled(accountInfo.packageName)) {
            accountInfo.checked = false;
        }
        if (accountInfo.checked) {
            mApkCheckedCount++;
        } else {
            mScanResultItems.get(3).checked = false;
        }
        mScanResultItems.get(3).apks.add(accountInfo);
        Message msg = mHandler.obtainMessage(MSG_HANDLER_UPDATE_APK_DETAIL);
        msg.obj = accountInfo;
        msg.sendToTarget();
    }

    @Override
    public void onCacheCallBack(CacheInfo cacheInfo) {
        mCacheCountNum++;
        if (cacheInfo.checked) {
            mCacheCheckedCount++;
        }
        // Caches of type 1 or 2 go to the front of the list, others to the end, so those types
        // show first.
        if (cacheInfo.getType() == 1 || cacheInfo.getType() == 2) {
            mScanResultItems.get(1).caches.add(0, cacheInfo);
        } else {
            mScanResultItems.get(1).caches.add(cacheInfo);
        }
        Message msg = mHandler.obtainMessage(MSG_HANDLER_UPDATE_CACHE_DETAIL);
        msg.obj = cacheInfo;
        msg.sendToTarget();
    }

    @Override
    public void onFileCallBack(FileInfo fileInfo, int type) {
        mFileCountNum++;
        if (fileInfo.checked) {
            mFileCheckedCount++;
        }
        mScanResultItems.get(2).files.add(fileInfo);
        Message msg = mHandler.obtainMessage(MSG_HANDLER_UPDATE_SPACE_DETAIL);
        msg.obj = fileInfo;
        msg.sendToTarget();
    }

    /**
     * Processes are counted and listed with no checked count; only sizes are tracked for them.
     */
    @Override
    public void onProcessCallBack(ProcessInfo processInfo) {
        mProcessCountNum++;
        mScanResultItems.get(0).processes.add(processInfo);
        Message msg = mHandler.obtainMessage(MSG_HANDLER_UPDATE_PROCESS_DETAIL);
        msg.obj = processInfo;
        msg.sendToTarget();
    }

    /**
     * Each finished callback sets its own flag and then checks all three under mlock, so the
     * message is posted when the last scan reports.
     */
    @Override
    public void onCacheScanFinished() {
        isCacheScanFinished = true;
        synchronized (mlock) {
            if (isCacheScanFinished && isFileScanFinished && isProcessScanFinished) {
                mHandler.sendEmptyMessage(MSG_HANDLER_SCAN_FINISHED);
            }
        }
    }

    @Override
    public void onFileScanFinished() {
        isFileScanFinished = true;
        synchronized (mlock) {

            if (isCacheScanFinished && isFileScanFinished && isProcessScanFinished) {
                mHandler.sendEmptyMessage(MSG_HANDLER_SCAN_FINISHED);
            }

        }
    }

    @Override
    public void onProcessScanFinished() {
        isProcessScanFinished = true;
        synchronized (mlock) {
            if (isCacheScanFinished
                &&
                isFileScanFinished
                &&
                isProcessScanFinished
                    ) {
                mHandler.sendEmptyMessage(MSG_HANDLER_SCAN_FINISHED);
            }

        }
    }

    /**
     * Applies a group's check box to every child, then sets that group's checked size to the whole
     * group size or 0. Example: three caches totalling 5 MB checked gives mCacheCheckedCount 3 and
     * mCacheCheckedSize 5 MB; the grand totals and header then follow.
     */
    @Override
    public void onGroupCheckChanged(int groupType, boolean checked) {
        switch (groupType) {
            case 0:
                for (ProcessInfo process : mScanResultItems
                        .get(0).processes) {
                    process.checked = checked;
                }
                // The process group keeps no checked count, so only its size changes.
                mProcessCheckedSize = checked ? mProcessSize : 0;
                break;
            case 1:
                for (CacheInfo cache : mScanResultItems.get(1).caches) {
                    cache.checked = checked;
                }
                mCacheCheckedCount = checked ? mCacheCountNum : 0;
                mCacheCheckedSize = checked ? mCacheSize : 0;
                break;
            case 2:
                for (FileInfo file : mScanResultItems.get(2).files) {
                    file.checked = checked;
                }
                mFileCheckedCount = checked ? mFileCountNum : 0;
                mFileCheckedSize = checked ? mFileSize : 0;
                break;
            case 3:
                for (AccountInfo app : mScanResultItems.get(3).apks) {
                    app.checked = checked;
                }
                mApkCheckedCount = checked ? mApkCountNum : 0;
                mApkCheckedSize = checked ? mApkSize : 0;
                break;
        }
        mAdapter.notifyDataSetChanged();
        reCalcTotalSize();
        updateOptState(mTotalCheckedSize);
    }

    /**
     * Adjusts the checked total by childSize directly instead of recomputing it. Example: 3 MB
     * checked, unchecking a 1 MB cache leaves 2 MB and lowers mCacheCheckedCount by one. The
     * all-checked loops read the children's flags, so the toggled child must already hold its new
     * value.
     */
    @Override
    public void onChildCheckChanged(int groupType, int childPos, long childSize, boolean checked) {
        mTotalCheckedSize = checked ? mTotalCheckedSize + childSize : mTotalCheckedSize - childSize;
        switch (groupType) {
            case 0:
                boolean processAllChecked = true;
                for (ProcessInfo processInfo : mScanResultItems
                        .get(0).processes) {
                    if (!processInfo.checked) {
                        processAllChecked = false;
                        mScanResultItems.get(0).checked = false;
                        break;
                    }
                }
                // The group flag turns true only when no child in the group is unchecked.
                if (processAllChecked) {
                    mScanResultItems.get(0).checked = true;
                }

                // Unchecking a process sends a pingback carrying that process's package name.
                if (!checked) {
                    ProcessInfo processInfo = (ProcessInfo) mAdapter.getChild(groupType, childPos);
                    if (null != processInfo) {
                        Map<String, String> statMap = new HashMap<>();
                        statMap.put("button", "cancel_checked");
                        statMap.put("pkg_name", processInfo.packageName);
                        PingbackSender.send("clean_related_button_click", statMap);
                    }
                }

                mProcessCheckedSize = checked ? mProcessCheckedSize + childSize : mProcessCheckedSize
                        - childSize;
                break;
            case 1:
                boolean cacheAllChecked = true;
                for (CacheInfo cacheInfo : mScanResultItems.get(1).caches) {
                    if (!cacheInfo.checked) {
                        cacheAllChecked = false;
                        mScanResultItems.get(1).checked = false;
                        break;
                    }
                }
                if (cacheAllChecked) {
                    mScanResultItems.get(1).checked = true;
                }

                mCacheCheckedCount = checked ? mCacheCheckedCount + 1 : mCacheCheckedCount
                        - 1;
                mCacheCheckedSize = checked ? mCacheCheckedSize + childSize : mCacheCheckedSize
                        - childSize;
                break;
            case 2:
                boolean fileAllChecked = true;
                for (FileInfo fileInfo : mScanResultItems.get(2).files) {
                    if (!fileInfo.checked) {
                        fileAllChecked = false;
                        mScanResultItems.get(2).checked = false;
                        break;
                    }
                }
                if (fileAllChecked) {
                    mScanResultItems.get(2).checked = true;
                }

                mFileCheckedCount = checked ? mFileCheckedCount + 1 : mFileCheckedCount
                        - 1;
                mFileCheckedSize = checked ? mFileCheckedSize + childSize : mFileCheckedSize
                        - childSize;
                break;
            case 3:
                boolean apkAllChecked = true;
                for (AccountInfo apkInfo : mScanResultItems.get(3).apks) {
                    if (!apkInfo.checked) {
                        apkAllChecked = false;
                        mScanResultItems.get(3).checked = false;
                        break;
                    }
                }
                if (apkAllChecked) {
                    mScanResultItems.get(3).checked = true;
                }

                mApkCheckedCount = checked ? mApkCheckedCount + 1 : mApkCheckedCount - 1;
                mApkCheckedSize = checked ? mApkCheckedSize + childSize : mApkCheckedSize
                        - childSize;
                break;
        }
        mAdapter.notifyDataSetChanged();
        updateOptState(mTotalCheckedSize);
        mListGroupHead.refreshGroupHead();
    }

    /**
     * Synchronized on the activity; refreshes the color level and the header size from the given
     * checked size.
     */
    private synchronized void updateOptState(long chosenSize) {
        updateBgColor(chosenSize);
        SizeText size = CleanSizeFormatter.format(this, chosenSize);
        mTotalSizeTv.setText(size.value);
        mSuffixTv.setText(size.suffix);
    }

    /**
     * Clears counters and groups, sets the button to "stop", restarts the percent animation, takes
     * the wake lock, and launches a new scan task.
     */
    private void startScan() {
        try {
            resetState();
            mProgressButton.setEnabled(true);
            mProgressButton.setText(getResources().getString(R.string.clean_button_stop));
            mPercentNumController.stop();
            mPercentNumController.start();
            acquireWakeLock();
            mOneKeyCleanAsyncTask = new OneKeyCleanTask(getApplicationContext(), this);
            mOneKeyCleanAsyncTask.execute(0);
        } catch (Exception e) {
        }
    }

    /**
     * Reached through the percent controller's onFinished or from stopScan. Dismisses the stop
     * dialog if open, cancels the watchdog and task, lets groups expand, shows the total found,
     * and turns the button into "clean".
     */
    private void scanFinished() {
        isRunning = false;
        //如果在扫描中点击了回退键，则关闭确认停止的弹窗
        if (mStopDialog != null) {
            mStopDialog.dismiss();
        }
        if (mScanTimeOutRunnable != null) {
            mHandler.removeCallbacks(mScanTimeOutRunnable);
            mScanTimeOutRunnable = null;
        }
        isGroupClickable = false;

        mStateTv.setText(getResources().getString(R.string.clean_total_junk_size, CleanSizeFormatter.formatText(this, mTotalSize)));
        mStateIv.setVisibility(View.GONE);// 转圈 去掉

        // The state line switches to full width and centered text once the spinner beside it is
        // gone.
        ViewGroup.LayoutParams lp = mStateTv.getLayoutParams();
        if (lp != null) {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            mStateTv.setLayoutParams(lp);
            mStateTv.setGravity(Gravity.CENTER_HORIZONTAL);
        }

        mProgressButton.setProgress(100f);
        if (null != mOneKeyCleanAsyncTask) {
            mOneKeyCleanAsyncTask.cancelTask();
        }
        mProgressButton.setText(getResources().getString(R.string.clean_button_clean));

        // 已勾选的安装包排在前面
        Collections.sort(mScanResultItems
                .get(3).apks, new Comparator<Object>() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareByChecked((AccountInfo) lhs,
                        (AccountInfo) rhs);
            }

            private int compareByChecked(AccountInfo lhs, AccountInfo rhs) {
                if (lhs.checked && rhs.checked) {
                    return 0;
                } else if (lhs.checked) {
                    return -1;
                } else if (rhs.checked) {
                    return 1;
                }
                return 0;
            }
        });

        notifyItemAllScanFinished();
        // Posted rather than started here, so the panel shrink begins on a later turn of the main
        // loop, after the changes made in this method.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null != mPanelAnimator) {
                    mPanelAnimator.start();
                }
            }
        });
    }

    /**
     * The header shows the checked total, not everything found, and its color follows that checked
     * size.
     */
    private void updatePageState(int groupType, int size, long totalSize) {

        fileSize = CleanSizeFormatter.format(this, mTotalCheckedSize);
        mTotalSizeTv.setText(fileSize.value);
        mSuffixTv.setText(fileSize.suffix);

        updateBgColor(mTotalCheckedSize);
        updateItemInfo(groupType, size, totalSize);
    }


    /**
     * Less than 0.5 MB gives level 1, 0.5 MB up to 1 MB gives 3, and 1 MB or more gives 4.
     * Example: 700 KB is 716,800 bytes, between 524,288 and 1,048,576, so level 3. Level 2 is set
     * only when cleaning starts.
     */
    private void updateBgColor(long textSize) {
        if (textSize < 0.5f * mUnitMB) {
            mColorGradual.setColorLevel(1);
        } else if (textSize < 1 * mUnitMB && textSize >= 0.5f * mUnitMB) {
            mColorGradual.setColorLevel(3);
        } else {
            mColorGradual.setColorLevel(4);
        }
    }

    /**
     * Writes a group's count and size into its table entry, which the adapter draws.
     */
    private void updateItemInfo(int groupType, int countNum, long groupSize) {
        mScanResultItems.get(Integer.valueOf(groupType)).count = countNum;
        mScanResultItems.get(Integer.valueOf(groupType)).size = groupSize;
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Marks a single group as finished as its own scan ends.
     */
    private void notifyItemScanFinished(int groupType) {
        mScanResultItems.get(Integer.valueOf(groupType)).scanFinished = true;
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Marks every group as fully finished once the whole scan is over, whether it completed or was
     * stopped.
     */
    private void notifyItemAllScanFinished() {
        mScanResultItems.get(Integer.valueOf(3)).allScanFinished = true;
        mScanResultItems.get(Integer.valueOf(1)).allScanFinished = true;
        mScanResultItems.get(Integer.valueOf(2)).allScanFinished = true;
        mScanResultItems.get(Integer.valueOf(0)).allScanFinished = true;
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Zeroes every counter and size, clears the finished flags, sets isRunning, shows the spinner,
     * and resets each group's contents.
     */
    private void resetState() {
        mApkCountNum = 0;
        mCacheCountNum = 0;
        mFileCountNum = 0;
        mProcessCountNum = 0;

        mCacheCheckedCount = 0;
        mFileCheckedCount = 0;
        mApkCheckedCount = 0;

        mTotalSize = 0;
        mTotalCheckedSize = 0;
        mProcessCheckedSize = 0;
        mCacheCheckedSize = 0;
        mFileCheckedSize = 0;
        mApkCheckedSize = 0;

        mApkSize = 0;
        mCacheSize = 0;
        mFileSize = 0;
        mProcessSize = 0;

        isCacheScanFinished = false;
        isFileScanFinished = false;
        isProcessScanFinished = false;
        isRunning = true;
        mDeleteingGroupNum = 0;
        if (mStateIv != null) {
            mStateIv.setVisibility(View.VISIBLE);
        }
        if (null != mScanResultItems) {
            for (ScanResultGroup item : mScanResultItems.values()) {
                item.reset();
            }
        }
    }

    /**
     * True as soon as any child in any group is checked; the group-level checked flags are not
     * consulted.
     */
    private boolean isSelectedCleanItem() {
        boolean selected = false;
        for (Integer groupType : mScanResultItems.keySet()) {
            if (selected) {
                break;
            }
            switch (groupType) {
                case 0:
                    for (ProcessInfo app : mScanResultItems.get(0).processes) {
                        if (app.checked) {
                            selected = true;
                        }
                        if (selected) {
                            break;
                        }
                    }
                    break;
                case 1:
                    for (CacheInfo app : mScanResultItems.get(1).caches) {
                        if (app.checked) {
                            selected = true;
                        }
                        if (selected) {
                            break;
                        }
                    }
                    break;
                case 2:
                    for (FileInfo app : mScanResultItems.get(2).files) {
                        if (app.checked) {
                            selected = true;
                        }
                        if (selected) {
                            break;
                        }
                    }
                    break;
                case 3:
                    for (AccountInfo app : mScanResultItems.get(3).apks) {
                        if (app.checked) {
                            selected = true;
                        }
                        if (selected) {
                            break;
                        }
                    }
                    break;
            }
        }
        return selected;
    }

    /**
     * Runs on its own thread. Under 0.1 MB it skips the animation and finishes at once; otherwise
     * it starts the row slide-out and counts the header down.
     */
    private void deleteJunkProcess() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (mTotalCheckedSize < 0.1 * mUnitMB) {//扫描出的文件垃圾小于最小值
                    mHandler.obtainMessage(MSG_HANDLER_CLEAN_FINISHED).sendToTarget();
                    return;
                }
                mHandler.sendEmptyMessage(MSG_HANDLER_CLEAN_LIST_ANIMATE);
                SizeText clean;

                // start is a local copy, so mTotalCheckedSize keeps the pre-clean total that
                // cleanReport sends as CLEAN_SIZE.
                long start = mTotalCheckedSize;
                // Steps of one fiftieth every 30 ms. Example: 10 MB drops 0.2 MB per step and
                // falls under 0.1 MB after about 50 steps, near 1.5 s.
                long delta = mTotalCheckedSize / 50;
                for (int i = 1; i <= 100; i++) {
                    if (start < 0.1 * mUnitMB) {//扫描出的文件垃圾小于最小值
                        break;
                    }
                    start -= delta;
                    fileSize = CleanSizeFormatter.format(CleanCacheActivity.this, start);
                    Message msg = mHandler.obtainMessage(MSG_HANDLER_UPDATE_CLEANNING_SIZE);
                    if (i < 30) {
                        msg.arg1 = 3;
                    }
                    msg.arg1 = 0;
                    msg.obj = fileSize;
                    msg.sendToTarget();
                    try {
                        Thread.sleep(30);
                    } catch (InterruptedException e) {

                    }
                }

                // Ends with a 0 size and arg1 of 1 for the finished title, then posts the message
                // that opens the report.
                clean = CleanSizeFormatter.format(CleanCacheActivity.this, 0);
                Message msg = mHandler.obtainMessage(MSG_HANDLER_UPDATE_CLEANNING_SIZE);
                msg.arg1 = 1;
                msg.obj = clean;
                msg.sendToTarget();
                mHandler.sendEmptyMessage(MSG_HANDLER_CLEAN_FINISHED);
            }
        }).start();
    }

    /**
     * Posts the clean-start message, then on a background thread acts on checked items only: it
     * kills checked processes by package name and deletes the paths of checked caches, files and
     * packages.
     */
    private void clearAll() {
        mHandler.sendEmptyMessage(MSG_HANDLER_CLEAN_START);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Works on copies of the group lists, so changes to the originals cannot disturb
                // these loops.
                List<ScanResultGroup> groupItems = new ArrayList<ScanResultGroup>(
                        mScanResultItems.values());
                for (ScanResultGroup groupItem : groupItems) {
                    switch (groupItem.type) {
                        case 0:
                            List<ProcessInfo> items = new ArrayList<ProcessInfo>(
                                    groupItem.processes);
                            for (ProcessInfo item : items) {
                                if (!item.checked) {
                                    continue;
                                }
                                CleanSizeFormatter.killProcess(CleanCacheActivity.this, item.packageName);
                            }
                            break;
                        case 1:
                            // Each checked cache item is deleted by its path; this app's own
                            // cache (type 0) also counts its external cache folder.
                            List<CacheInfo> cacheItems = new ArrayList<CacheInfo>(
                                    groupItem.caches);
                            for (CacheInfo item : cacheItems) {
                                if (!item.checked) {
                                    continue;
                                }
                                if (item.getType() == 0 && getExternalCacheDir() != null) {
                                    FileSizeUtil.deleteFile(getExternalCacheDir().getPath());
                                }
                                FileSizeUtil.deleteFile(item.getPath());
                            }
                            break;
                        case 2:
                            List<FileInfo> fileItems = new ArrayList<FileInfo>(
                                    groupItem.files);
                            for (FileInfo item : fileItems) {
                                if (!item.checked) {
                                    continue;
                                }
                                FileSizeUtil.deleteFile(item.path);
                            }
                            break;
                        case 3:
                            List<AccountInfo> apkItems = new ArrayList<AccountInfo>(
                                    groupItem.apks);
                            for (AccountInfo item : apkItems) {
                                if (!item.checked) {
                                    continue;
                                }
                                FileSizeUtil.deleteFile(item.getPath());
                            }
                            break;
                    }
                }
            }
        }).start();
    }

    /**
     * Takes a screen-bright wake lock with no timeout only if none is held, so the screen stays on
     * at full brightness while scanning.
     */
    private void acquireWakeLock() {
        try {
            if (mWakeLock == null) {
                PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
                mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                                | PowerManager.ON_AFTER_RELEASE,
                        getClass().getCanonicalName());
                mWakeLock.acquire();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Releases only a held lock and then drops it, so the next scan takes a fresh one.
     */
    private void releaseWakeLock() {
        try {
            if (mWakeLock != null) {
                if (mWakeLock.isHeld()) {
                    mWakeLock.release();
                    mWakeLock = null;
                }
            }
        } catch (Exception e) {
            try {
                if (mWakeLock != null) {
                    if (mWakeLock.isHeld()) {
                        mWakeLock.release();
                        mWakeLock = null;
                    }
                }
            } catch (Exception e1) {
            }
        }
    }

    /**
     * While a scan runs, asks to stop instead of closing. Otherwise it sends the leave pingback
     * for nonzero entry flags, and for flags 1 to 5, 9 and 10 goes back to the home page instead
     * of plain finish.
     */
    @Override
    public void finish() {
        if (isRunning) {
            stopScanConfirm();
        } else {
            // Flag 9 returns to home but has no type in handlePingback, so no event is sent for
            // it.
            if (mIntentFlag != 0) {
                handlePingback(getIntent(), 2);
            }
            if (mIntentFlag == 1 || mIntentFlag == 2
                || mIntentFlag == 3 || mIntentFlag == 4
                    // 返回首页。
                || mIntentFlag == 5 || mIntentFlag == 10 || mIntentFlag == 9) {
                super.finishWithoutRetrunCheck();
                MobileTools.backToMarketHomePage("CleanCache");
            } else {
                super.finish();
            }
        }
    }

    @Override
    protected void onSafeStop() {
        super.onSafeStop();
        releaseWakeLock();
    }

    /**
     * Removes every pending message and callback, including a delayed scan start and the watchdog,
     * so none run after destroy, then cancels the scan task.
     */
    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        isStartScan = false;
        releaseWakeLock();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }

        if (mOneKeyCleanAsyncTask != null) {
            mOneKeyCleanAsyncTask.cancelTask();
        }

    }


    /**
     * Opens the report with the entry flags, the checked process size and the pre-clean checked
     * total, then leaves through the base class method, skipping this class's finish override and
     * its home-page return.
     */
    private void cleanReport() {

        Intent intent = new Intent(this, CleanReportActivity.class);
        int from = getIntent().getIntExtra("from", 0);
        intent.putExtra("from_inner", mIntentFlag);
        intent.putExtra("from", from);
        intent.putExtra("from_voice_assistant", isFromVoiceAssistant);
        intent.putExtra("REPORT_TYPE", 0);
        intent.putExtra("PROCESS_SIZE", mProcessCheckedSize);
        intent.putExtra("CLEAN_SIZE", mTotalCheckedSize);
        if (AccountManager.INSTANCE.isLoggedIn() && !AccountManager.INSTANCE.isBound()) {
            isTask = true;
        }
        intent.putExtra(EXTRA_IS_TASK, isTask);
        startActivity(intent);

        super.finishWithoutRetrunCheck();
    }

    /**
     * Goes to the report instead when CleanStateManager says a clean already happened, a state set
     * when cleaning starts.
     */
    public static void intent2CleanCache(Activity activity) {

        if (!CleanStateManager.getInstance().isCleaned()) {
            activity.startActivity(new Intent(activity, CleanCacheActivity.class));
        } else {
            activity.startActivity(new Intent(activity, CleanReportActivity.class));
        }
    }

    /**
     * Same choice as intent2CleanCache, with the voice-assistant extra that is later passed on to
     * the report.
     */
    public static void intent2CleanCacheFromVoiceAssistant(Activity activity) {

        Intent intent;
        if (!CleanStateManager.getInstance().isCleaned()) {
            intent = new Intent(activity, CleanCacheActivity.class);
        } else {
            intent = new Intent(activity, CleanReportActivity.class);
        }
        intent.putExtra("from_voice_assistant", true);
        activity.startActivity(intent);
    }

    /**
     * Marks a task entry on the account, then always opens the scan screen.
     */
    public static void intent2CleanCacheFromTask(Activity activity) {
        AccountManager.INSTANCE.markTaskEntry();
        activity.startActivity(new Intent(activity, CleanCacheActivity.class));

    }

    /**
     * The same sums that onChildCheckChanged keeps by applying a toggle's size to the checked
     * total and the group's checked size alike.
     */
    private void reCalcTotalSize() {
        mTotalSize = mApkSize + mCacheSize + mFileSize + mProcessSize;
        mTotalCheckedSize = mApkCheckedSize + mCacheCheckedSize + mFileCheckedSize + mProcessCheckedSize;
    }

    /**
     * Stops once every group has gone or no row view exists at that index.
     */
    private void deleteListProcess() {
        if (mDeleteingGroupNum >= mAdapter.getGroupCount()) {
            return;
        }
        int delay = CLEAN_ANIM_DURATION / mAdapter.getGroupCount();
        // Skips the header when one is present. Example: with the ad or placeholder header, group
        // rows are children 1 to 4.
        int deleteChild = mList.getHeaderViewsCount() > 0 ? mDeleteingGroupNum + 1 : mDeleteingGroupNum;
        mDeleteingListItem = mList.getChildAt(deleteChild);
        if (mDeleteingListItem == null) {
            return;
        }
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.passport_push_left_out);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The row is hidden, not removed, so the indices of the rows still to slide stay
                // the same.
                mDeleteingListItem.setVisibility(View.INVISIBLE);
                mHandler.sendEmptyMessage(MSG_HANDLER_CLEAN_LIST_ANIMATE);
            }
        });
        animation.setDuration(delay);
        mDeleteingListItem.startAnimation(animation);
        mDeleteingGroupNum++;
    }

    /**
     * Shows the stop dialog if it exists and always sends the stop-scan pingback.
     */
    private void stopScanConfirm() {
        if (mStopDialog != null) {
            mStopDialog.show();
        }

        Map<String, String> statMap = new HashMap<>();
        statMap.put("button", "stop_scan");
        PingbackSender.send("clean_related_button_click", statMap);
    }

    /**
     * Type 1 is sent on open and on a new intent, type 2 on leaving for the home page; a null
     * intent sends nothing.
     */
    private void handlePingback(Intent intent, int type) {
        if (intent == null) {
            return;
        }
        switch (type) {
            case 1:
                if (mIntentFlag == 1 && mPbFlag == 0) {
                    Map<String, String> statMap = new HashMap<>();
                    statMap.put("type", String.valueOf(2));
                    if (7 == mShowType) {
                        statMap.put("sub_type", String.valueOf(1));
                    } else if (8 == mShowType) {
                        statMap.put("sub_type", String.valueOf(2));
                    }
                    statMap.put("permission", NotificationPermissionUtil.permission + "");
                    PingbackSender.send("clean_trash_notify", statMap);
                }
                if (mIntentFlag == 4) {
                    Map<String, String> statMap = new HashMap<>();
                    statMap.put("type", String.valueOf(2));
                    statMap.put("permission", NotificationPermissionUtil.permission + "");
                    PingbackSender.send("low_battery_notify", statMap);
                }
                if (mIntentFlag == 10) {
                    Map<String, String> statMap = new HashMap<>();
                    statMap.put("type", String.valueOf(6));
                    PingbackSender.send("weather_notification_click", statMap);
                }
                break;
            // Entry flags 1 to 5 and 10 map to the same type number; any other flag leaves the map
            // empty and no event is sent.
            case 2:
                Map<String, String> statMap = new HashMap<>();
                if (mIntentFlag == 1) {
                    statMap.put("type", String.valueOf(1));
                } else if (mIntentFlag == 2) {
                    statMap.put("type", String.valueOf(2));
                } else if (mIntentFlag == 3) {
                    statMap.put("type", String.valueOf(3));
                } else if (mIntentFlag == 4) {
                    statMap.put("type", String.valueOf(4));
                } else if (mIntentFlag == 5) {
                    statMap.put("type", String.valueOf(5));
                } else if (mIntentFlag == 10) {
                    statMap.put("type", String.valueOf(10));
                }
                if (statMap.size() > 0) {
                    PingbackSender.send("enter_main_from_clean_trash", statMap);
                }
                break;
        }
    }


    /**
     * Builds an animator from 1 to 0.7 over 200 ms that scales the panel height, the size text's
     * margin and font size, and the suffix padding from their values when built. Example: a 470 px
     * panel shrinks to 329 px.
     */
    private void intSizePanelAnim() {
        final int origPageHeight = mSizePanelLayout.getLayoutParams().height;
        final float origDesTextSize = mTotalSizeTv.getTextSize();
        final float origPadding = mSuffixTv.getPaddingTop();
        final int origShareTopMargin = ((RelativeLayout.LayoutParams) mTotalSizeTv.getLayoutParams()).topMargin;
        mPanelAnimator = ValueAnimator.ofFloat(1f, 0.7f);
        mPanelAnimator.setDuration(200);
        mPanelAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mPanelAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                ViewGroup.LayoutParams panelLp = mSizePanelLayout.getLayoutParams();
                RelativeLayout.LayoutParams desLp = (RelativeLayout.LayoutParams) mTotalSizeTv.getLayoutParams();

                panelLp.height = (int) (origPageHeight * value);
                desLp.setMargins(0, (int) (origShareTopMargin * value), 0, 0);
                mSizePanelLayout.setLayoutParams(panelLp);
                mTotalSizeTv.setLayoutParams(desLp);
                mTotalSizeTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, origDesTextSize * value);
                mSuffixTv.setPadding(0, (int) (origPadding * value), 0, 0);
            }
        });
    }

    private boolean isSdkEnable() {
        // API level 22 or higher.
        return Build.VERSION.SDK_INT >= 22;//5.1.1
    }

    /**
     * True on API 22 and later when usage access is not allowed and the prompt was last shown at
     * least 7 days ago, which is 604,800,000 ms.
     */
    private boolean isShowPermissionConfirmDialog() {
        if (!isSdkEnable()) {//5.1.1以前不显示权限申请弹窗
            return false;
        }
        boolean isOpen = checkPermissionStatus() == 0;
        long lastShowTime = PreferenceUtil.getLastPermissionConfirmDialogShowTime(this);
        return !isOpen && System.currentTimeMillis() - lastShowTime >= 7 * 24 * 60 * 60 * 1000;
    }

    //获取查看权限的状态，已打开为0
    private int checkPermissionStatus() {
        AppOpsManager appOps = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
        int mode = 0;
        // Below API 19 the mode stays 0, the value of AppOpsManager.MODE_ALLOWED, so access counts
        // as granted.
        if (Build.VERSION.SDK_INT >= 19) {
            mode = appOps.checkOpNoThrow("android:get_usage_stats",
                    android.os.Process.myUid(), getPackageName());
        }
        return mode;
    }

    /**
     * Does nothing while the activity is finishing, or on API 17 and later also once destroyed.
     * The dialog is built once; pressing back cancels it and starts the scan.
     */
    private void showPermissionConfirmDialog() {
        if (Build.VERSION.SDK_INT >= 17) {
            if (isDestroyed() || isFinishing()) {
                return;
            }
        } else {
            if (isFinishing()) {
                return;
            }
        }
        // The scan can start only after the prompt is answered, so the extra start delay is
        // dropped.
        mStartDelayTime = 0;
        if (mPermissionConfirmDialog == null) {
            mPermissionConfirmDialog = new ConfirmDialog(this, this);
            mPermissionConfirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    startClean();
                    if (mPermissionConfirmDialog != null) {
                        mPermissionConfirmDialog.dismiss();
                    }
                    Map<String, String> statMap = new HashMap<>();
                    statMap.put("type", "2");  // 返回
                    PingbackSender.send("clean_permission_confirm_dialog_click", statMap);
                }
            });
            mPermissionConfirmDialog.setTexts(getString(R.string.dialog_notice),
                    getString(R.string.clean_cache_permission_check_dialog_content),
                    getString(R.string.cancel),
                    getString(R.string.manage_open_permission));
        }
        PingbackSender.send("clean_permission_confirm_dialog_showed");
        mPermissionConfirmDialog.show();
        // Records the show time that isShowPermissionConfirmDialog uses for its seven-day rule.
        PreferenceUtil.setLastPermissionConfirmDialogShowTime(this, System.currentTimeMillis());
    }

    /**
     * Does nothing below API 22. When usage access is already allowed it opens nothing and starts
     * no scan here.
     */
    private void checkUsagePermission() {
        if (!isSdkEnable()) {//5.1.1以前不显示权限申请弹窗
            return;
        }
        AppOpsManager appOps = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
        int mode = 0;
        if (Build.VERSION.SDK_INT >= 19) {
            mode = appOps.checkOpNoThrow("android:get_usage_stats",
                    android.os.Process.myUid(), getPackageName());
        }
        boolean granted = (mode == AppOpsManager.MODE_ALLOWED);
        if (!granted) {
            // Opens the usage-access settings screen with request code 1. onActivityResult then
            // starts the scan. If no activity handles the intent, the scan starts right away.
            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            try {
                startActivityForResult(intent, 1);
            } catch (Exception e) {
                startClean();
            }
        }
    }

    /**
     * Schedules a scan only if none has begun yet.
     */
    private void startClean() {
        if (!isStartScan) {
            startScanAfterDelay();
        }
    }

    /**
     * The decline button: the scan still starts, with a pingback type of 0.
     */
    @Override
    public void onLeftBtnClick() {
        startClean();
        if (mPermissionConfirmDialog != null) {
            mPermissionConfirmDialog.dismiss();
        }
        Map<String, String> statMap = new HashMap<>();
        statMap.put("type", "0");  //取消
        PingbackSender.send("clean_permission_confirm_dialog_click", statMap);
    }

    /**
     * The accept button: opens usage-access settings through checkUsagePermission, with a pingback
     * type of 1.
     */
    @Override
    public void onRightBtnClick() {
        checkUsagePermission();
        if (mPermissionConfirmDialog != null) {
            mPermissionConfirmDialog.dismiss();
        }
        Map<String, String> statMap = new HashMap<>();
        statMap.put("type", "1"); //确定
        PingbackSender.send("clean_permission_confirm_dialog_click", statMap);
    }

    /**
     * Request code 1 comes from checkUsagePermission; the scan starts whatever the result, and the
     * current usage-access mode is reported.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            startClean();
            Map<String, String> statMap = new HashMap<>();
            statMap.put("type", String.valueOf(checkPermissionStatus()));
            PingbackSender.send("clean_permission_status_result", statMap);
        }
    }
}
