/*
 * Gives each screen a shared frame with a title bar, a status-bar tint, an optional loading
 * overlay and a download-count badge in the title's right view, and runs common lifecycle work.
 * onCreate registers the activity with EventBus and InstallWatcher and creates the StatusBarTint,
 * which setContentView later reads when it places the screen's layout under the title. onResume
 * refreshes the badge, replays pending APK installs after the first resume and opens post-install
 * recommendation screens. finish applies the chosen transition and may start
 * SliderTabPagerActivity, depending on extras in the launching intent. setDragToExit turns on the
 * swipe-to-close handling in dispatchTouchEvent.
 */
package com.evrovan.androidtool;

import android.content.ComponentCallbacks;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovan.androidtool.activity.AppAutoInstallSwitchActivityShell;
import com.evrovan.androidtool.activity.SetupRecOtherActivity;
import com.evrovan.androidtool.activity.SetupRecommActivity;
import com.evrovan.androidtool.activity.base.SuperBaseActivity;
import com.evrovan.androidtool.appmanage.LocalPackageManager;
import com.evrovan.androidtool.classic.pingback.PBManager;
import com.evrovan.androidtool.downloads.DownloadManager;
import com.evrovan.androidtool.downloads.ui.DownloadActivity;
import com.evrovan.androidtool.event.PackageAddEvent;
import com.evrovan.androidtool.event.QuitEvent;
import com.evrovan.androidtool.event.RunningDownloadEvent;
import com.evrovan.androidtool.home.HomeRequestManager;
import com.evrovan.androidtool.notification.NotificationUtil;
import com.evrovan.androidtool.setup.AppRecInfo;
import com.evrovan.androidtool.setup.InstallListener;
import com.evrovan.androidtool.setup.InstallWatcher;
import com.evrovan.androidtool.setup.SetupRecorder;
import com.evrovan.androidtool.shortcut.permission.PermissionHelper;
import com.evrovan.androidtool.statusbar.StatusBarTint;
import com.evrovan.androidtool.util.DataCacheHelper;
import com.evrovan.androidtool.util.LogUtil;
import com.evrovan.androidtool.view.LoadingView;
import com.evrovan.pingbacktool.PingbackSender;
import com.umeng.message.PushAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends SuperBaseActivity implements InstallListener, LoadingView.ReloadDataListener {
    /**
     * Design width in dp; the same 360 is written as a literal in setCustomDensity rather than
     * read from here.
     */
    public static final int DESIGN_SCREEN_WIDTH_DP_BENCHMARK = 360;
    public static final String INTENT_KEY_NOTIFY_ID = "notify_id";
    /**
     * Density and scaled density captured before any scaling; zero means they have not been
     * captured yet.
     */
    public static float sNonCompatDensity;
    public static float sNonCompatScaleDensity;
    /**
     * True from onCreate until the end of the first onResume, so that first resume can be told
     * apart from later ones.
     */
    protected boolean isFirst;
    private boolean isVisible;
    /**
     * Horizontal limit in pixels, set by setDragToExit to a quarter of the screen width; move
     * events at or right of it never close the screen.
     */
    private float mCenterX;
    protected FrameLayout mContentView;
    protected float mDensity;
    protected LayoutInflater mInflater;
    /**
     * Set on ACTION_DOWN when the scrollable view is a ViewPager, and read on later move events of
     * the same gesture.
     */
    private boolean mIsViewPager;
    private LoadingView mLoadingView;
    protected FrameLayout mRootView;
    private float mStartX;
    private float mStartY;
    private int mSwipeMinDistance;
    private int mSwipeThresholdVelocity;
    private VelocityTracker mVelocityTracker;
    private int scrollableViewId;
    private StatusBarTint statusBarManager;
    /**
     * -1 means use the default title layout base_title_layout.
     */
    protected int mTitleResId = -1;
    /**
     * Title height in dp, converted to pixels in setContentView; change it with setTitleHeight
     * before calling setContentView.
     */
    protected int mTitleHeight = 53;
    protected boolean mHideTitle = false;
    private boolean mReceiveDownloadCount = false;
    /**
     * Passed to overridePendingTransition in finish; setEnterExitAnim replaces both values.
     */
    private int mEnterAnim = R.anim.fade_forward;
    private int mExitAnim = R.anim.slide_out_right;
    private boolean isOpenUIAdapter = true;
    /**
     * Screen bounds of the scrollable view, filled on ACTION_DOWN and tested on later move events.
     */
    private Rect mRect = new Rect();
    private boolean mIsDragToExit = false;

    public void onReloadData() {
    }

    /**
     * The caller's layout is never the window content directly: base_layout is set first, then the
     * title and the caller's layout are added to the framework content frame. When the title is
     * shown, statusBarManager must already exist, so this has to run after onCreate.
     */
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.base_layout);
        this.mDensity = getResources().getDisplayMetrics().density;
        this.mInflater = LayoutInflater.from(this);
        this.mRootView = (FrameLayout) findViewById(16908290);
        if (!this.mHideTitle) {
            int titleLayout = -1 == this.mTitleResId ? R.layout.base_title_layout : this.mTitleResId;
            this.mInflater.inflate(titleLayout, this.mRootView);
        }
        // MATCH_PARENT in both directions with bottom gravity, so the top margin below pushes the
        // content under the title.
        android.widget.FrameLayout.LayoutParams lp = new android.widget.FrameLayout.LayoutParams(-1, -1, 80);
        // The title height in dp is converted to pixels and the status bar height is added; for
        // example 53dp at density 3 gives 159px, plus the status bar height.
        int marginTop = this.mHideTitle ? 0 : ((int) TypedValue.applyDimension(1, (float) this.mTitleHeight, getResources().getDisplayMetrics())) + this.statusBarManager.getStatusBarHeight();
        lp.setMargins(0, marginTop, 0, 0);
        if (this.mRootView != null && this.mInflater != null) {
            this.mRootView.addView(this.mInflater.inflate(layoutResID, null), lp);
            setStatusBarView();
        }
    }

    /**
     * The title layout and hide flag stay set for any later setContentView call on this activity.
     */
    protected void setContentView(int layoutResID, int titleResId) {
        this.mTitleResId = titleResId;
        setContentView(layoutResID);
    }

    protected void setContentView(int layoutResID, boolean hideTitle) {
        this.mHideTitle = hideTitle;
        setContentView(layoutResID);
    }

    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // Screens whose title layout has no title_text still get the window title from
        // super.setTitle.
        TextView textView = (TextView) findViewById(R.id.title_text);
        if (textView != null) {
            textView.setText(title);
        }
    }

    public void setTitle(int titleId) {
        setTitle(getString(titleId));
    }

    public void setTitleHeight(int height) {
        this.mTitleHeight = height;
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 2.75 is 27.5 + 0.5
     * = 28px. mDensity is only set in setContentView, so before that call this returns 0.
     */
    protected int dp2px(int dp) {
        return (int) ((((float) dp) * this.mDensity) + 0.5f);
    }

    protected void receiveCountUpdate(boolean receive) {
        this.mReceiveDownloadCount = receive;
        // Refreshing right away means the badge is correct without waiting for the next resume or
        // download event.
        if (this.mReceiveDownloadCount) {
            refreshDownloadCount();
        }
    }

    protected void onResume() {
        super.onResume();
        // Pending installs are skipped on the first resume after onCreate and replayed on each
        // later one.
        PermissionHelper.checkPermission();
        if (this.mReceiveDownloadCount) {
            refreshDownloadCount();
        }
        if (!this.isFirst) {
            UnknownGuideDialog.installApks();
            AppAutoInstallSwitchActivityShell.installApks();
        }
        // isVisible is set before onInstallfinish, which only opens recommendation screens while
        // the activity is visible.
        this.isFirst = false;
        this.isVisible = true;
        PBManager.getInstance().onResume();
        onInstallfinish();
    }

    protected void onPause() {
        super.onPause();
        this.isVisible = false;
        PBManager.getInstance().onPause(getClass().getSimpleName());
    }

    /**
     * EventBus delivers these on the main thread, so the badge views can be touched directly.
     */
    public void onEventMainThread(RunningDownloadEvent event) {
        if (this.mReceiveDownloadCount) {
            refreshDownloadCount();
        }
    }

    public void onEventMainThread(PackageAddEvent event) {
        if (this.mReceiveDownloadCount) {
            refreshDownloadCount();
        }
    }

    protected void setTitleBarBackground(int resID) {
        setTitleBarBackground(resID, null);
    }

    protected void setTitleBarBackground(Drawable background) {
        setTitleBarBackground(-1, background);
    }

    /**
     * Callers pass either a drawable or a resource id, never both; -1 and null mean "not given".
     * The bar is not null-checked, so the title layout must contain title_bar_layout.
     */
    private void setTitleBarBackground(int resID, Drawable background) {
        RelativeLayout bar = (RelativeLayout) findViewById(R.id.title_bar_layout);
        if (background != null) {
            // setBackground exists from API 16; older versions need the deprecated
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= 16) {
                bar.setBackground(background);
            } else {
                bar.setBackgroundDrawable(background);
            }
        }
        if (resID > 0) {
            bar.setBackgroundResource(resID);
        }
    }

    public void onLeftButtonClicked(View v) {
        finish();
    }

    /**
     * The default right view opens the download list and sends a pingback for the click.
     */
    public void onRightViewClicked(View v) {
        startActivity(new Intent(this, DownloadActivity.class));
        PingbackSender.send("home_entry_dl_page_click");
    }

    protected void setRightViewIcon(int resID) {
        ((ImageView) findViewById(R.id.right_icon)).setImageResource(resID);
        // 0 is View.VISIBLE; the icon alone would stay hidden if its container was gone.
        findViewById(R.id.right_view).setVisibility(0);
    }

    protected void setRightViewVisible(boolean visible) {
        View v = findViewById(R.id.right_view);
        if (v != null) {
            // 0 is VISIBLE and 8 is GONE, so a hidden right view takes no space in the title.
            v.setVisibility(visible ? 0 : 8);
        }
    }

    protected void setRightViewText(int resId) {
        setRightViewText(getString(resId));
    }

    /**
     * The download-count TextView is reused as a text button: its badge background is cleared, and
     * it is given white 16sp text with 4dp side padding. The right view becomes 48dp tall, aligned
     * to the parent's right, and its icon is hidden.
     */
    protected void setRightViewText(String text) {
        RelativeLayout right = (RelativeLayout) findViewById(R.id.right_view);
        // Same rounding as dp2px, for example density 2 gives 96.5, which truncates to 96px.
        RelativeLayout.LayoutParams rightLayoutParam = new RelativeLayout.LayoutParams(-2, (int) ((this.mDensity * 48.0f) + 0.5f));
        rightLayoutParam.addRule(11);
        right.setLayoutParams(rightLayoutParam);
        right.findViewById(R.id.right_icon).setVisibility(8);
        TextView count = (TextView) findViewById(R.id.download_count);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-2, -2);
        layoutParams.addRule(15);
        count.setTextColor(-1);
        count.setTextSize(2, 16.0f);
        count.setText(text);
        int padding = (int) ((this.mDensity * 4.0f) + 0.5f);
        count.setPadding(padding, 0, padding, 0);
        count.setLayoutParams(layoutParams);
        count.setBackgroundResource(0);
        count.setVisibility(0);
        right.setVisibility(0);
    }

    public void setEnterExitAnim(int enterAnim, int exitAnim) {
        this.mEnterAnim = enterAnim;
        this.mExitAnim = exitAnim;
    }

    /**
     * Each normal close can start the main tab activity through checkReturnToMain, after the
     * transition has been set.
     */
    public void finish() {
        super.finish();
        overridePendingTransition(this.mEnterAnim, this.mExitAnim);
        checkReturnToMain();
    }

    /**
     * Skips both the custom transition and checkReturnToMain, and clears the widget-requested flag
     * first.
     */
    public void finishWithoutRetrunCheck() {
        DataCacheHelper.getInstance().setWidgetRequested(false);
        super.finish();
    }

    /**
     * Only ids above 0 are looked up in dispatchTouchEvent.
     */
    protected void setScrollableViewId(int id) {
        this.scrollableViewId = id;
    }

    protected void setDragToExit(boolean toExit) {
        this.mIsDragToExit = toExit;
        // Set up here rather than in onCreate because mDensity comes from setContentView; called
        // before that, the velocity threshold is 0. Example: density 3 and width 1080 give 1200
        // px/s and a 270px limit.
        this.mSwipeMinDistance = ViewConfiguration.get(this).getScaledPagingTouchSlop() * 2;
        this.mSwipeThresholdVelocity = (int) (400.0f * this.mDensity);
        this.mCenterX = (((float) getResources().getDisplayMetrics().widthPixels) * 1.0f) / 4.0f;
    }

    // A fast rightward swipe starting in the left quarter of the screen finishes the activity.
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // With drag-to-exit off, every event goes straight to the normal dispatch.
        if (!this.mIsDragToExit) {
            return super.dispatchTouchEvent(ev);
        }
        int action = ev.getAction();
        // ACTION_UP or ACTION_CANCEL ends the gesture: the tracker is released, the ViewPager flag
        // is reset, and any exception from that is swallowed.
        if (action == 1 || action == 3) {
            try {
                if (this.mVelocityTracker != null) {
                    this.mVelocityTracker.clear();
                    this.mVelocityTracker.recycle();
                    this.mIsViewPager = false;
                }
            } catch (Exception e) {
            }
            return super.dispatchTouchEvent(ev);
        } else {
            View scrollableView = null;
            if (this.scrollableViewId > 0) {
                scrollableView = findViewById(this.scrollableViewId);
            }
            float disX;
            float disY;
            float x;
            float y;
            switch (action) {
                // ACTION_DOWN records the start point, starts velocity tracking and saves the
                // scrollable view's screen bounds for the move checks.
                case 0:
                    this.mStartX = ev.getX();
                    this.mStartY = ev.getY();
                    this.mVelocityTracker = VelocityTracker.obtain();
                    this.mVelocityTracker.addMovement(ev);
                    if (scrollableView != null) {
                        int[] l = new int[2];
                        scrollableView.getLocationOnScreen(l);
                        this.mRect.left = l[0];
                        this.mRect.top = l[1];
                        this.mRect.right = l[0] + scrollableView.getWidth();
                        this.mRect.bottom = l[1] + scrollableView.getHeight();
                        if (scrollableView instanceof ViewPager) {
                            this.mIsViewPager = true;
                        } else if (this.mRect.contains((int) ev.getX(), (int) ev.getY())) {
                            return super.dispatchTouchEvent(ev);
                        }
                    }
                    return super.dispatchTouchEvent(ev);
                // On ACTION_MOVE, a ViewPager that can still turn toward the drag direction keeps
                // the gesture while the finger is inside its bounds.
                case 2:
                    disX = ev.getX() - this.mStartX;
                    disY = ev.getY() - this.mStartY;
                    x = ev.getX();
                    y = ev.getY();
                    if (this.mIsViewPager && canViewPagerScroll((ViewPager) scrollableView, (int) disX) && this.mRect.contains((int) x, (int) y)) {
                        return super.dispatchTouchEvent(ev);
                    }
                    // The test uses the current x, not the start x, so the finger must still be in
                    // the left quarter when the swipe is judged.
                    if (x >= this.mCenterX) {
                        return super.dispatchTouchEvent(ev);
                    }
                    float xVelocity;
                    if (this.mVelocityTracker != null) {
                        this.mVelocityTracker.addMovement(ev);
                        this.mVelocityTracker.computeCurrentVelocity(1000);
                        xVelocity = this.mVelocityTracker.getXVelocity();
                    } else {
                        xVelocity = 0.0f;
                    }
                    // Closing needs every condition to hold: the drag goes right, it is mostly
                    // horizontal, it covers twice the paging touch slop, and it is faster than the
                    // velocity threshold. Velocity is computed in pixels per second from the
                    // 1000ms unit.
                    if (disX < 0.0f || Math.abs(disX) < Math.abs(disY) || Math.abs(disX) < this.mSwipeMinDistance || Math.abs(xVelocity) < this.mSwipeThresholdVelocity) {
                        return super.dispatchTouchEvent(ev);
                    }
                    finish();
                    return true;
                default:
                    return super.dispatchTouchEvent(ev);
            }
        }
    }

    /**
     * Returns true when the pager has a page to move to in the drag direction. For dx = 30 (finger
     * moving right), page 0 gives false, so the swipe may close the screen, while page 2 gives
     * true. For dx = -30, the last page gives false. A dx of 0 is always false.
     */
    private boolean canViewPagerScroll(ViewPager viewPager, int dx) {
        boolean z = false;
        if (dx == 0) {
            return false;
        }
        int currPage = viewPager.getCurrentItem();
        if (dx <= 0 || currPage > 0) {
            if (dx >= 0 || currPage < viewPager.getAdapter().getCount() - 1) {
                z = true;
            }
        }
        return z;
    }

    /**
     * Works only while the right view exists and is visible. For example, 150 downloads shows
     * "...", 5 shows "5", and 0 hides the count, possibly showing the uninstalled-app tip instead.
     */
    protected void refreshDownloadCount() {
        View rightView = findViewById(R.id.right_view);
        if (rightView != null && rightView.getVisibility() == 0) {
            int downloadCount = DownloadManager.getInstance().queryDownloadCount();
            TextView countView = (TextView) rightView.findViewById(R.id.download_count);
            View uninstallTipsView = rightView.findViewById(R.id.uninstall_tips);
            if (countView != null) {
                if (uninstallTipsView != null) {
                    // The tip is hidden first so it never shows beside a count.
                    uninstallTipsView.setVisibility(8);
                }
                if (downloadCount > 99) {
                    countView.setText("...");
                    countView.setVisibility(0);
                } else if (downloadCount > 0) {
                    countView.setText(String.valueOf(downloadCount));
                    countView.setVisibility(0);
                } else {
                    countView.setVisibility(8);
                    if (hasNoInstallApp() && uninstallTipsView != null) {
                        uninstallTipsView.setVisibility(0);
                    }
                }
            }
        }
    }

    /**
     * True when some task has status 110, its package is not installed, and its file still exists
     * on disk.
     */
    private boolean hasNoInstallApp() {
        List<DownloadManager.DownloadTask> allRuningDownloadTask = DownloadManager.getInstance().queryAll();
        List<DownloadManager.DownloadTask> noInstallDownloadedTask = new ArrayList();
        for (DownloadManager.DownloadTask task : allRuningDownloadTask) {
            if (task.status == 110 && !LocalPackageManager.getInstance().isInstalled(task.entry.getPname()) && new File(task.filePath).exists()) {
                noInstallDownloadedTask.add(task);
            }
        }
        return !noInstallDownloadedTask.isEmpty();
    }

    public void onEventMainThread(QuitEvent event) {
        finish();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks the coming first onResume, so that resume skips the pending-install replay.
        this.isFirst = true;
        AppInitializer.getInstance().init(getApplicationContext());
        // Feature 1 removes the window title; a window feature must be requested before any
        // content is set.
        requestWindowFeature(1);
        NotificationUtil.checkIntent(getIntent());
        // Registration for events and install callbacks is paired with unregister in onDestroy.
        EventBus.getDefault().register(this);
        InstallWatcher.getInstance(this).register(this);
        // HomeRequestManager is bound only when MobileTools.isMain is false.
        if (!MobileTools.isMain) {
            HomeRequestManager.getInstance(this).bindActivity(this);
        }
        initStatusBarManager();
        PushAgent.getInstance(this).onAppStart();
    }

    /**
     * The new intent's back_to_main_tab and from_f extras are copied into the stored intent, so
     * checkReturnToMain on the next finish sees the latest values. A missing from_f is stored as
     * null.
     */
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        NotificationUtil.checkIntent(intent);
        boolean fromMain = intent.getBooleanExtra("back_to_main_tab", false);
        String fromFlag = intent.getStringExtra("from_f");
        getIntent().putExtra("back_to_main_tab", fromMain);
        getIntent().putExtra("from_f", fromFlag);
    }

    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        InstallWatcher.getInstance(this).unregister(this);
    }

    protected void onStart() {
        super.onStart();
        // clearBadge is found and called statically by reflection, and each lookup or call failure
        // is ignored, so onStart never throws from here.
        try {
            Class.forName("com.evrovan.androidtool.badge.BadgeUtil").getMethod("clearBadge", new Class[0]).invoke(null, new Object[0]);
        } catch (ClassNotFoundException e) {
        } catch (NoSuchMethodException e2) {
        } catch (IllegalArgumentException e3) {
        } catch (IllegalAccessException e4) {
        } catch (InvocationTargetException e5) {
        }
    }

    public boolean isDazhushou() {
        return "com.mobiletool.appstore".equalsIgnoreCase(getPackageName());
    }

    /**
     * Checks from_f first, then the notification marker, then a "from" value containing "market".
     * The first match starts SliderTabPagerActivity in a new task, and if none matches nothing is
     * started.
     */
    protected void checkReturnToMain() {
        String notificationFrom;
        Intent intent = getIntent();
        if (intent != null) {
            boolean fromMain = intent.getBooleanExtra("back_to_main_tab", false);
            String fromFlag = intent.getStringExtra("from_f");
            if (TextUtils.isEmpty(fromFlag)) {
                notificationFrom = intent.getStringExtra("from_notification_extra");
                if (TextUtils.isEmpty(notificationFrom) || !notificationFrom.equals("from_notification")) {
                    String fromAct = intent.getStringExtra("from");
                    if (!TextUtils.isEmpty(fromAct) && fromAct.contains("market")) {
                        Intent marketIntent = new Intent();
                        marketIntent.setFlags(268435456);
                        marketIntent.setClassName(getPackageName(), "com.evrovan.androidtool.SliderTabPagerActivity");
                        marketIntent.putExtra("from", "classic");
                        startActivity(marketIntent);
                        return;
                    }
                    return;
                }
                Intent notificationIntent = new Intent();
                notificationIntent.setClassName(getPackageName(), "com.evrovan.androidtool.SliderTabPagerActivity");
                // This flag value adds clearing the existing task to the new-task flag, so a
                // screen opened from a notification returns to a fresh main activity.
                notificationIntent.setFlags(268468224);
                notificationIntent.putExtra("from", getClass().getSimpleName());
                startActivity(notificationIntent);
                return;
            }
            Intent bakcIntent = new Intent();
            bakcIntent.setFlags(268435456);
            bakcIntent.setClassName(getPackageName(), "com.evrovan.androidtool.SliderTabPagerActivity");
            bakcIntent.putExtra("from", fromFlag);
            bakcIntent.putExtra("intent_backtomain", fromMain);
            startActivity(bakcIntent);
        }
    }

    protected void showLoadingView() {
        showLoadingView(48, -1);
    }

    /**
     * One LoadingView is reused until hideLoadingView drops it, so bgColor only takes effect when
     * the view is created.
     */
    protected void showLoadingView(int marginTopDp, int bgColor) {
        if (this.mLoadingView == null) {
            this.mLoadingView = new LoadingView(this);
            this.mLoadingView.setReloadDataListener(this);
            this.mLoadingView.setBackgroundColor(bgColor);
        }
        android.widget.FrameLayout.LayoutParams lp = new android.widget.FrameLayout.LayoutParams(-1, -1);
        lp.topMargin = dp2px(marginTopDp);
        lp.gravity = 80;
        // A view that already has a parent cannot be added again, so it is detached first;
        // repeated calls move it back on top of mRootView.
        ViewParent parent = this.mLoadingView.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(this.mLoadingView);
        }
        this.mRootView.addView(this.mLoadingView, lp);
    }

    protected void setError(String message) {
        if (this.mLoadingView != null) {
            this.mLoadingView.setError(message);
        }
    }

    protected void hideLoadingView() {
        if (this.mLoadingView != null) {
            ViewParent parent = this.mLoadingView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(this.mLoadingView);
            }
            // Dropping the reference means the next showLoadingView builds a new view with its own
            // background color.
            this.mLoadingView = null;
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 3 is HOME; pending pingback data is reported when it goes down.
        if (keyCode == 3 && event.getAction() == 0) {
            PBManager.getInstance().getDataCenter().report(PBManager.getInstance().mPingbaBackReporter);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Status-bar tint needs statusBarManager from onCreate; a layout with a status_bar view gets
     * that view tinted, and otherwise the tint is only refreshed.
     */
    public void setStatusBarView() {
        View statusBarView = findViewById(R.id.status_bar);
        if (statusBarView != null) {
            this.statusBarManager.setTintView(statusBarView);
        } else {
            this.statusBarManager.refreshTint();
        }
    }

    public void initStatusBarManager() {
        this.statusBarManager = new StatusBarTint(this);
    }

    public StatusBarTint getStatusBarManager() {
        return this.statusBarManager;
    }

    /**
     * Also called from InstallWatcher; it does nothing unless the activity is visible and a new
     * install is flagged. The flag is cleared before the loop and the records are cleared after
     * it, so each recorded app opens one screen only once: the recommend screen if the download
     * manager knows its package, otherwise the other screen.
     */
    public void onInstallfinish() {
        if (this.isVisible && SetupRecorder.hasNewInstall) {
            SetupRecorder.hasNewInstall = false;
            for (AppRecInfo info : SetupRecorder.records) {
                if (DownloadManager.getInstance().queryDownloadByPkgName(info.pkgName) != null) {
                    SetupRecommActivity.open(this, info);
                    LogUtil.d("SetupRec", "SafeBaseActivity onInstallfinish setup_recommend");
                } else {
                    SetupRecOtherActivity.open(this, info);
                    LogUtil.d("SetupRec", "SafeBaseActivity onInstallfinish setup_other");
                }
            }
            SetupRecorder.records.clear();
        }
    }

    public void openUIAdapter(boolean openUIAdapter) {
        this.isOpenUIAdapter = openUIAdapter;
    }

    // Scales density so that the screen width maps to a 360dp design width.
    private void setCustomDensity() {
        DisplayMetrics appDisplayMetrics = getApplication().getResources().getDisplayMetrics();
        DisplayMetrics targetDisplayMetrics = getResources().getDisplayMetrics();
        // The unscaled metrics are saved once per process, the first time Original_Density is
        // zero, so they can be restored when the adapter is turned off.
        if (MainApplication.Original_Density == 0.0f) {
            MainApplication.Original_Density = appDisplayMetrics.density;
            MainApplication.Original_ScaledDensity = appDisplayMetrics.scaledDensity;
            MainApplication.Original_DensityDpi = appDisplayMetrics.densityDpi;
        }
        if (this.isOpenUIAdapter) {
            if (sNonCompatDensity == 0.0f) {
                sNonCompatDensity = appDisplayMetrics.density;
                sNonCompatScaleDensity = appDisplayMetrics.scaledDensity;
                // Keeps the unscaled scaled density in step with later font-size changes in system
                // settings.
                getApplication().registerComponentCallbacks(new ComponentCallbacks() {
                    public void onConfigurationChanged(Configuration newConfig) {
                        if (newConfig != null && newConfig.fontScale > 0.0f) {
                            BaseActivity.sNonCompatScaleDensity = BaseActivity.this.getApplication().getResources().getDisplayMetrics().scaledDensity;
                        }
                    }

                    public void onLowMemory() {
                    }
                });
            }
            // Example: 1080px wide gives density 3.0 and densityDpi 480. With base density 2.75
            // and scaled density 3.025 (font scale 1.1), scaledDensity becomes 3.0 × 1.1 = 3.3.
            float targetDensity = ((float) appDisplayMetrics.widthPixels) / 360.0f;
            float targetScaleDensity = (targetDensity * (sNonCompatScaleDensity / sNonCompatDensity)) + 0.0f;
            int targetDensityDpi = (int) ((160.0f * targetDensity) + 0.0f);
            appDisplayMetrics.density = targetDensity;
            appDisplayMetrics.scaledDensity = targetScaleDensity;
            appDisplayMetrics.densityDpi = targetDensityDpi;
            targetDisplayMetrics.density = targetDensity;
            targetDisplayMetrics.scaledDensity = targetScaleDensity;
            targetDisplayMetrics.densityDpi = targetDensityDpi;
            return;
        }
        // With the adapter off, both the application and activity metrics go back to the saved
        // values.
        appDisplayMetrics.density = MainApplication.Original_Density;
        appDisplayMetrics.scaledDensity = MainApplication.Original_ScaledDensity;
        appDisplayMetrics.densityDpi = MainApplication.Original_DensityDpi;
        targetDisplayMetrics.density = MainApplication.Original_Density;
        targetDisplayMetrics.scaledDensity = MainApplication.Original_ScaledDensity;
        targetDisplayMetrics.densityDpi = MainApplication.Original_DensityDpi;
    }
}
