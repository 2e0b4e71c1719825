/*
 * Drives the personal-center page: a login header, the coin total, a daily sign-in button, the
 * daily-task coin count, up to four reward apps, a red-envelope sum, a finance promote entry and
 * an ad. onResume, onPageResume and RefreshEvent all funnel into onPageEvent(PAGE_RESUME), which
 * re-reads the account from AccountManager, fills views from values cached in DataCacheHelper, and
 * queues Volley requests. Static listener classes hold weak references and feed each result back
 * through onPageEvent under another event kind. Integer load flags and view tags stop duplicate
 * requests while one is in flight. Coins earned while logged out are credited locally and pushed
 * to the server after login.
 */
package com.evrovan.androidtool.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.androidtool.MobileTools;
import com.evrovan.androidtool.PromoteWebBrowserActivity;
import com.evrovan.androidtool.R;
import com.evrovan.androidtool.appmanage.LocalPackageManager;
import com.evrovan.androidtool.classic.pingback.PBManager;
import com.evrovan.androidtool.credit.activity.DailyTaskActivity;
import com.evrovan.androidtool.credit.activity.DownloadTaskActivity;
import com.evrovan.androidtool.downloads.DownloadManager;
import com.evrovan.androidtool.event.PackageAddEvent;
import com.evrovan.androidtool.event.PackageRemoveEvent;
import com.evrovan.androidtool.fragment.BaseFragment;
import com.evrovan.androidtool.home.DownloadProgressView;
import com.evrovan.androidtool.model.AppEntry;
import com.evrovan.androidtool.model.PersonalCenterEntity;
import com.evrovan.androidtool.notification.permission.NotificationPermissionUtil;
import com.evrovan.androidtool.redenvelope.RedEnvelopeData;
import com.evrovan.androidtool.redenvelope.RedEnvelopeManager;
import com.evrovan.androidtool.self.ConfirmDialog;
import com.evrovan.androidtool.self.DialogEntry;
import com.evrovan.androidtool.serverconfig.ServerConfig;
import com.evrovan.androidtool.util.AppConstants;
import com.evrovan.androidtool.util.DataCacheHelper;
import com.evrovan.androidtool.util.NetworkRequest;
import com.evrovan.androidtool.util.NetworkUtil;
import com.evrovan.androidtool.util.PreferenceUtil;
import com.evrovan.androidtool.util.Utils;
import com.evrovan.androidtool.view.AppStateButton;
import com.evrovan.androidtool.view.CleanAdItemView;
import com.evrovan.androidtool.view.PcAppStateButton;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.evrovan.androidtool.yyb.YybRequests;
import com.evrovan.pingbacktool.PingbackSender;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the account listener, the login-state listener and the callback for every app
 * button that addApps builds, so all of those calls arrive on this fragment.
 */
public class PersonalCenterFragment extends BaseFragment
        implements OnClickListener, AccountManager.AccountListener, AccountLogin.LoginStateListener, PcAppStateButton.Callback {
    public static final String TAG = "PersonalCenter";
    public static final String PRE_PAGE = "prepage";
    /**
     * Written into each AppEntry's curPage by newAppEntry; filterAndSort matches the same literal,
     * so downloads started from this page keep their row.
     */
    public static final String CUR_PAGE = "personal_center";

    /**
     * Toast texts shared by the sign and receive-coin result handlers; being static, the static
     * listener classes can use them without a fragment instance.
     */
    private static final String TOAST_ALREADY_DONE = "任务已完成";
    private static final String TOAST_BAD_TOKEN = "登录校验失败，请重新登录";
    private static final String TOAST_EXCEED_LIMIT = "今日领取金币已达上限";
    private static final String TOAST_EXCEPTION = "未知错误";
    private static final String TOAST_NOT_ONLINE = "网络不可用";
    private static final String TOAST_UNLOGIN = "请先登录帐号";
    /**
     * Argument key read in onCreate. When true, the top divider is hidden, the
     * notification-permission prompt is skipped, and the entrance and enter-tab pingbacks are
     * sent.
     */
    public static final String IS_FROM_HOME = "is_from_home";
    /**
     * Request code that gotoLogin passes to PassportEntranceActivity.startForResult.
     */
    public static final int LOGIN_REQUEST_CODE = 100;

    /**
     * 0x65 is 101. It is used with mActivity.startActivityForResult, so the bind-phone result is
     * delivered to the host activity, not to this fragment.
     */
    private static final int BIND_PHONE_REQUEST_CODE = 0x65;

    /**
     * Set in onAttach to the same object as mContext; both stay null until the fragment is
     * attached.
     */
    private Activity mActivity;
    TextView mViewNickName;
    TextView mViewLoginTip;
    ImageView mViewAvatarNoLogin;
    PortraitView mViewAvatar;
    TextView mViewTotalCoin;
    View mViewAvatarContainer;
    /**
     * Null means logged out. Re-read from AccountManager by refreshAccountInfo on every
     * PAGE_RESUME and ACCOUNT_DELETE, and most coin paths branch on it.
     */
    AccountInfo mAccInfo = null;
    /**
     * Copied into the prePage of every AppEntry that newAppEntry builds.
     */
    String mPrePage = "";
    TextView mViewUserSignCoin;
    Button mViewUserSignBtn;
    TextView mViewDailyTaskCoints;
    View mViewMoreAppRedPoint;
    View mViewDailyTaskRedPoint;
    private View listContainer;
    /**
     * Request state for the total-coins load: 1 while a request is in flight (loadTotalCoins then
     * returns early), 2 after a response, 0 when idle or after an error. Only 1 blocks a new
     * request, so each resume asks again once the last one has finished.
     */
    int mTotalCoinsLoadStatus = 0;
    /**
     * Same three states as mTotalCoinsLoadStatus, but for the page-data request that loadData
     * sends.
     */
    int mDataLoadStatus = 0;
    /**
     * The server's raw app list, kept unfiltered. It is null until the first LOAD_DATA_SUCCESS and
     * again after onDestroyView, and getAppSignCoins switches on that null. It is replaced only
     * when null or empty, so later loads do not rebuild the rows.
     */
    List<PersonalCenterEntity.PersonalCenterData.PersonalCenterApp> mApps;
    /**
     * App-derived part of the daily-task coin count, recomputed by getAppSignCoins on resume and
     * when the list is first built.
     */
    int mAppSignCoins = 0;

    /**
     * Maps each button on screen to its app. addApps clears and refills it, and every
     * PcAppStateButton.Callback method finds its app through this map.
     */
    Map<AppStateButton, PersonalCenterEntity.PersonalCenterData.PersonalCenterApp> mMapBtn2App = new HashMap<>();
    /**
     * Set to true by gotoLogin before the login page starts, so a second tap does not open another
     * one; updateUiLoginStatus then sets it from the real account state.
     */
    boolean mLogin = false;
    private long mLoginActionId = -1;
    private boolean mIsFinishAllowed = true;
    private String mFinishForbidMessage;

    /**
     * Copied from the IS_FROM_HOME argument in onCreate; false when there are no arguments.
     */
    private boolean isFromHome;
    TextView mFinancePromoteTv;

    View mFinancePromoteDivider;

    View mFinancePromoteLayout;


    TextView mRedEnvelopeSumTv;

    TextView mWithDrawCashTv;

    RelativeLayout mRedEnvelopeLayout;

    TextView mRedEnvelopeDetailTv;

    Context mContext;

    /**
     * Container that receives the ad view in initAdView's callback; it is shown when an ad is
     * prepared and hidden when one is dismissed or disliked.
     */
    private ViewGroup ad_layout;

    /**
     * Clickable cover over the header while logged out; updateUiLoginStatus hides it once an
     * account exists.
     */
    private View userOverlay;

    /**
     * Clickable cover over the mall entry while logged out; a tap opens the mall with an empty
     * sgid.
     */
    private View pcMallOverlay;

    /**
     * Returns a new list; the input is not changed. Apps are dropped by their download source,
     * claim status and last recorded date, and the survivors are ordered by
     * AccountManager.getPkgTime, newest first. Date checks compare strings, so they rely on the
     * Utils.getTime strings sorting in time order. A null input list fails on the loop.
     */
    public static List<PersonalCenterEntity.PersonalCenterData.PersonalCenterApp> filterAndSort(List<PersonalCenterEntity.PersonalCenterData.PersonalCenterApp> list) {
        List<PersonalCenterEntity.PersonalCenterData.PersonalCenterApp> filtered = new ArrayList<>();
        for (PersonalCenterEntity.PersonalCenterData.PersonalCenterApp app : list) {
            // Null entries in the server list are skipped rather than failing later on
            // packageName.
            if (app == null) continue;
            // No task, or a task with a null entry, keeps the app. Otherwise the app stays only
            // when the entry is an AppEntry whose curPage is personal_center or pc_download_task.
            DownloadManager.DownloadTask task = DownloadManager.getInstance().queryDownloadByPkgName(app.packageName);
            // Skip apps whose download was started from another page
            if (task != null && task.entry != null
                    && !(task.entry instanceof AppEntry
                    && ("personal_center".equals(((AppEntry) task.entry).curPage)
                    || "pc_download_task".equals(((AppEntry) task.entry).curPage)))) {
                continue;
            }
            String date = AccountManager.INSTANCE.getLastDate(app.packageName);
            int status = AccountManager.INSTANCE.getAppStatus(app.packageName);
            // An app whose status is 3 and whose last date is today is dropped.
            if (status == 3 && Utils.getTime(0).equals(date)) {
                continue;
            }
            // With no recorded date, the app is hidden only if it is already installed.
            if (TextUtils.isEmpty(date)) {
                if (LocalPackageManager.getInstance().isInstalled(app.packageName)) {
                    continue;
                }
            } else if (Utils.getTime(0).compareTo(date) > 0) {
                if (Utils.getTime(-10).compareTo(date) <= 0
                        || LocalPackageManager.getInstance().isInstalled(app.packageName)) {
                    continue;
                }
            }
            filtered.add(app);
        }
        // Zero or one app needs no ordering.
        if (filtered.size() > 1) {
            // Times are read once into a parallel array and swapped in step with the list, so each
            // comparison does not query AccountManager again.
            long[] times = new long[filtered.size()];
            for (int i = 0; i < filtered.size(); i++) {
                times[i] = AccountManager.INSTANCE.getPkgTime(filtered.get(i).packageName);
            }
            // Sort by time, latest first
            for (int i = filtered.size() - 1; i >= 1; i--) {
                for (int j = 0; j < i; j++) {
                    if (times[j] < times[j + 1]) {
                        long time = times[j];
                        times[j] = times[j + 1];
                        times[j + 1] = time;
                        PersonalCenterEntity.PersonalCenterData.PersonalCenterApp app = filtered.get(j);
                        filtered.set(j, filtered.get(j + 1));
                        filtered.set(j + 1, app);
                    }
                }
            }
        }
        return filtered;
    }

    /**
     * Reads the home flag from the arguments before onCreateView uses it.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            isFromHome = args.getBoolean(IS_FROM_HOME, false);
        }
    }

    /**
     * The Activity overload sets both context fields, which the view setup and the click handlers
     * need.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        mContext = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_personal_center, container, false);
        // Embedded in the home page, the top divider is dropped.
        if (isFromHome) {
            View dividerTop = view.findViewById(R.id.divider_top);
            dividerTop.setVisibility(View.GONE);
        }
        listContainer = view.findViewById(R.id.pc_app_list_container);
        mViewAvatarContainer = view.findViewById(R.id.personal_center_avatar);
        mViewAvatarContainer.setOnClickListener(this);

        mViewNickName = (TextView) view.findViewById(R.id.personal_center_nickname_text);
        mViewNickName.setOnClickListener(this);

        mViewLoginTip = (TextView) view.findViewById(R.id.personal_center_login_tip);
        mViewAvatarNoLogin = (ImageView) view.findViewById(R.id.personal_center_default_image);
        mViewAvatar = (PortraitView) view.findViewById(R.id.personal_center_portrait_image);
        // 30 dp corner radius on the logged-in avatar.
        mViewAvatar.setCornerRadius(Utils.dp2px(30.0f));

        mViewTotalCoin = (TextView) view.findViewById(R.id.personal_center_coin_count);
        view.findViewById(R.id.pc_mall_entry).setOnClickListener(this);

        mViewUserSignCoin = (TextView) view.findViewById(R.id.pc_sign_warning);

        TextView moreAppTag = (TextView) view.findViewById(R.id.pc_more_app_tag);
        moreAppTag.setText(Html.fromHtml("更多<font color=\"#ff8a00\">有奖应用</font>"));

        mViewUserSignBtn = (Button) view.findViewById(R.id.pc_user_sign_btn);
        mViewUserSignBtn.setOnClickListener(this);
        mViewDailyTaskCoints = (TextView) view.findViewById(R.id.pc_daily_task_coin_text);
        view.findViewById(R.id.pc_daily_task_coin).setOnClickListener(this);
        mViewDailyTaskRedPoint = view.findViewById(R.id.pc_receive_coin_point);
        view.findViewById(R.id.pc_more_app).setOnClickListener(this);
        mViewMoreAppRedPoint = view.findViewById(R.id.pc_more_app_point);

        mFinancePromoteTv = (TextView) view.findViewById(R.id.tv_finance_promote);
        mFinancePromoteLayout = view.findViewById(R.id.layout_finance_promote);
        mFinancePromoteDivider = view.findViewById(R.id.divider_finance_promote);
        mFinancePromoteTv.setOnClickListener(this);
        mRedEnvelopeSumTv = (TextView) view.findViewById(R.id.tv_red_envelope);
        mWithDrawCashTv = (TextView) view.findViewById(R.id.tv_withdraw_cash);
        mWithDrawCashTv.setOnClickListener(this);

        mRedEnvelopeLayout = (RelativeLayout) view.findViewById(R.id.layout_red_envelopes);
        mRedEnvelopeDetailTv = (TextView) view.findViewById(R.id.tv_red_envelope_detail);
        mRedEnvelopeDetailTv.setOnClickListener(this);

        ad_layout = (ViewGroup) view.findViewById(R.id.ad_container);
        // Requires ad_layout to be assigned first, because the ad callbacks add into it.
        initAdView();

        AccountManager.INSTANCE.addAccountListener(this);
        // A recreated view would otherwise register this fragment again, which EventBus rejects
        // for a subscriber that is already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        sendOldPingbackLow65();
        PingbackSender.send("pc_page_show");
        // Records the current version code as seen for both the coin and account entries.
        PreferenceUtil.setCoinEnterVersionCode(mActivity);
        PreferenceUtil.setAccountEnterVersionCode(mActivity);
        // The notification-permission prompt is shown only when the page is opened on its own, not
        // inside home.
        if(!isFromHome){
            NotificationPermissionUtil.showNotificationPermission(mActivity, 3);
        }

        // updateUiLoginStatus toggles both overlays, so they must be bound before the first
        // PAGE_RESUME, which arrives from onResume after this method returns.
        userOverlay = view.findViewById(R.id.personal_center_avatar_overlay);
        userOverlay.setOnClickListener(this);
        pcMallOverlay = view.findViewById(R.id.pc_mall_overlay);
        pcMallOverlay.setOnClickListener(this);
        return view;
    }

    @Deprecated
    private void sendOldPingbackLow65() {
        if (isFromHome) {
            Map<String, String> params = new HashMap<>();
            params.put("type", "coin");
            PingbackSender.send("buss_entrance_click", params);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        NetworkRequest.getRequestQueue().cancelAll(this);
        mTotalCoinsLoadStatus = 0;
        mDataLoadStatus = 0;
        mApps = null;
        mMapBtn2App.clear();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public boolean onPageResume() {
        super.onPageResume();
        onPageEvent(PersonalCenterActivity.PageEvent.PAGE_RESUME, 0, 0, null);
        sendEnterPingback();
        return true;
    }

    /**
     * Sent only when embedded in home, tagging the page as the coin tab.
     */
    private void sendEnterPingback() {
        if (isFromHome) {
            Map<String, String> params = new HashMap<>();
            params.put("page", "jp.coin");
            PingbackSender.send("enter_tab", params);
        }
    }

    @Override
    public void onResume() {
        onPageEvent(PersonalCenterActivity.PageEvent.PAGE_RESUME, 0, 0, null);
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.personal_center_avatar:
            case R.id.personal_center_nickname_text:
            case R.id.personal_center_avatar_overlay:
                gotoLogin();
                break;
            case R.id.personal_center_title_bar_menu_bt:
                showMenu();
                break;
            case R.id.pc_user_sign_btn:
                onClickUserSignBtn();
                break;
            case R.id.pc_more_app:
                PingbackSender.send("pc_click_more_app");
                DownloadTaskActivity.intent2DownloadTaskActivity(mActivity, "personal_center", isFromHome);
                break;
            case R.id.pc_daily_task_coin:
                PingbackSender.send("pc_click_daily_task");
                DailyTaskActivity.intent2DailyTaskActivity(mActivity, isFromHome);
                break;
            case R.id.pc_mall_entry:
            case R.id.pc_mall_overlay:
                // A logged-out user opens the mall with an empty sgid.
                DuiBaMallHelper.getInstance().openMall(mActivity,
                        mAccInfo == null ? "" : mAccInfo.sgid);
                Utils.showToast(mActivity, "正在进入商城...");
                PingbackSender.send("pc_click_mall");
                break;
            case R.id.tv_finance_promote:
                // An empty configured URL makes the tap do nothing; showFinancePromoteItem hides
                // the entry in that case anyway.
                String financePromoteUrl = ServerConfig.getFinancePromoteUrl4PersonalCenter(mContext);
                if (!TextUtils.isEmpty(financePromoteUrl)) {
                    Intent intent = new Intent(mContext, PromoteWebBrowserActivity.class);
                    intent.putExtra("url_key", financePromoteUrl);
                    intent.putExtra("if_show_title_bar", false);
                    startActivity(intent);
                    PingbackSender.send("personal_center_finance_promote_entrance_click");
                }
                break;
            case R.id.tv_red_envelope_detail:
                PingbackSender.send("user_center_check_detail_account");
                RedEnvelopeManager.openDetail(mContext);
                break;
            case R.id.tv_withdraw_cash:
                PingbackSender.send("user_center_withdraw_deposit");
                RedEnvelopeManager.openWithdraw(mContext, "personal_center");
                break;
            default:
                break;
        }
    }

    /**
     * Logout popup, created lazily by showMenu and then reused.
     */
    PopupWindow mMenu;

    @Override
    public void onAccountManagerLoaded(AccountInfo info) {
    }

    /**
     * Builds the logout popup on the first call only, sized 100 by 35 dp. Its tap opens the logout
     * confirmation, dismisses the popup and sends the logout pingback.
     */
    private void showMenu(){
        if(mMenu == null){
            View menuView = LayoutInflater.from(mContext).inflate(R.layout.activity_personal_center_logout, null);
            menuView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLogoutConfirmDialog();
                    mMenu.dismiss();
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("action", "out");
                    PingbackSender.send("pc_click_log_inout", params);
                }
            });
            mMenu = new PopupWindow(menuView, Utils.dp2px(mActivity, 100.0f), Utils.dp2px(mActivity, 35.0f));
        }
    }

    /**
     * The confirm label goes into DialogEntry's downloadtext field, and the matching
     * download-click listener is the one that runs logout.
     */
    private void showLogoutConfirmDialog() {
        ConfirmDialog dialog = new ConfirmDialog(mActivity);
        DialogEntry entry = new DialogEntry();
        entry.canceltext = getString(R.string.account_activity_logout_dialog_cancel);
        entry.downloadtext = getString(R.string.account_activity_logout_dialog_logout);
        entry.message = getString(R.string.account_activity_logout_dialog_message);
        entry.title = getString(R.string.account_activity_logout_dialog_title);
        dialog.setEntry(entry);
        dialog.setDownloadClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });
        dialog.show();
    }

    /** Shows the finance promote entry only while the server config carries its url. */
    private void showFinancePromoteItem() {
        if (mFinancePromoteLayout == null) {
            return;
        }
        // The layout and its divider share one visibility, so no stray divider is left when the
        // entry hides.
        int visibility = TextUtils.isEmpty(ServerConfig.getFinancePromoteUrl4PersonalCenter(mContext))
                ? View.GONE : View.VISIBLE;
        mFinancePromoteLayout.setVisibility(visibility);
        if (mFinancePromoteDivider != null) {
            mFinancePromoteDivider.setVisibility(visibility);
        }
    }

    /**
     * Logs out of the login provider, clears the stored account, then sends a login pingback with
     * type 4.
     */
    private void logout() {
        AccountLogin.INSTANCE.logout(mActivity);
        AccountManager.INSTANCE.clearAccount();
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "4");
        PingbackSender.send("login", params);
    }

    @Override
    public void onAccountDeleted(AccountInfo info) {
        onPageEvent(PersonalCenterActivity.PageEvent.ACCOUNT_DELETE, 0, 0, null);
    }

    @Override
    public void onAccountAdded(AccountInfo info) {
    }

    /**
     * Central handler for page state. Argument use differs by event: LOAD_TOTAL_COINS_SUCCESS
     * takes the server total in arg1; ADD_COINS_SUCCESS takes the request kind in arg1 (1 for
     * sign-in, 3 for an app reward), the new total in arg2 and the app button in obj;
     * LOAD_DATA_SUCCESS takes the PersonalCenterEntity in obj. Other events ignore the arguments.
     */
    private void onPageEvent(PersonalCenterActivity.PageEvent event, int arg1, int arg2, Object obj) {
        DataCacheHelper cache = DataCacheHelper.getInstance();
        switch (event) {
            case PAGE_RESUME:
                // The account must be re-read before the header is redrawn, since every later
                // branch depends on mAccInfo.
                refreshAccountInfo();
                updateUiLoginStatus(mAccInfo);
                mAppSignCoins = getAppSignCoins();
                // Red point shows when app coins are waiting and the daily-task page has not been
                // visited today.
                if (mAppSignCoins > 0 && !Utils.getTime(0).equals(PreferenceUtil.getLastDateInDailyTask(mActivity))) {
                    mViewDailyTaskRedPoint.setVisibility(View.VISIBLE);
                } else {
                    mViewDailyTaskRedPoint.setVisibility(View.INVISIBLE);
                }
                // Logged in: request a fresh total and show the per-user cached value until it
                // arrives. Logged out: show the locally held credits.
                if (mAccInfo != null) {
                    loadTotalCoins();
                    updateTotalCoins(cache.getPcTotalCoins(mAccInfo.userId));
                } else {
                    updateTotalCoins(AccountManager.INSTANCE.getCredits());
                }
                // Speed-up coins count only while the task is not done. Example: 30 app coins and
                // 20 cached speed-up coins show 50 before the task is done and 30 after.
                updateViewDailyTaskCoins(AccountManager.INSTANCE.isTaskDone() ?
                        mAppSignCoins : mAppSignCoins + cache.getPcSpeedUpCoins());
                updateSignBtnStatus(AccountManager.INSTANCE.isUserSigned());
                updateUiUserSignCoins(cache.getPcUserSignCoins());
                // The more-app red point defaults to shown when no preference is stored.
                if(PreferenceUtil.getShowPcMoreAppPoint(mContext, true)){
                    mViewMoreAppRedPoint.setVisibility(View.VISIBLE);
                }else{
                    mViewMoreAppRedPoint.setVisibility(View.INVISIBLE);
                }
                // loadData may rebuild rows later; updateAppButtons meanwhile refreshes the rows
                // already on screen.
                loadData();
                updateAppButtons();
                showFinancePromoteItem();
                break;
            // Redraw only; nothing is requested from the server after an account is removed.
            case ACCOUNT_DELETE:
                refreshAccountInfo();
                updateUiLoginStatus(mAccInfo);
                updateTotalCoins(AccountManager.INSTANCE.getCredits());
                updateUiUserSignCoins(cache.getPcUserSignCoins());
                updateViewDailyTaskCoins(AccountManager.INSTANCE.isTaskDone() ?
                        mAppSignCoins : mAppSignCoins + cache.getPcSpeedUpCoins());
                break;
            case LOAD_TOTAL_COINS_SUCCESS:
                // The total is cached per user id. If the account disappeared while the request
                // was pending, local credits are shown instead.
                if (mAccInfo != null){
                    cache.setPcTotalCoins(mAccInfo.userId, arg1);
                    updateTotalCoins(arg1);
                }else{
                    updateTotalCoins(AccountManager.INSTANCE.getCredits());
                }

                break;
            case ADD_COINS_SUCCESS:
                // The new total is cached only for a logged-in user, but is always shown.
                if (mAccInfo != null) {
                    cache.setPcTotalCoins(mAccInfo.userId, arg2);
                }
                updateTotalCoins(arg2);
                // Kind 1 refreshes the sign button. Kind 3 refreshes only the button passed in
                // obj, which can be null once the button was collected.
                if (arg1 == 1) {
                    updateSignBtnStatus(AccountManager.INSTANCE.isUserSigned());
                } else if (arg1 == 3 && obj != null) {
                    ((PcAppStateButton) obj).refreshState();
                }
                break;
            case LOAD_DATA_SUCCESS:
                // Sign-in and speed-up coin values are cached on every successful load, so later
                // resumes show them before the network answers.
                if (obj != null) {
                    PersonalCenterEntity entity = (PersonalCenterEntity) obj;
                    if (entity.data != null) {
                        cache.setPcUserSignCoins(entity.data.userSignCoins);
                        cache.setPcSpeedUpCoins(entity.data.speedUpCoins);
                        updateUiUserSignCoins(entity.data.userSignCoins);
                        // Rows are built only when none exist yet; a reload refreshes the coin
                        // numbers but keeps the current rows.
                        if(mApps == null || mApps.isEmpty()){
                            addApps(entity.data.apps);
                            mAppSignCoins = getAppSignCoins();
                            if (mAppSignCoins > 0 && !Utils.getTime(0).equals(PreferenceUtil.getLastDateInDailyTask(mActivity))) {
                                mViewDailyTaskRedPoint.setVisibility(View.VISIBLE);
                            } else {
                                mViewDailyTaskRedPoint.setVisibility(View.INVISIBLE);
                            }
                        }
                        // The fresh speed-up value from the response is used here instead of the
                        // cache.
                        updateViewDailyTaskCoins(AccountManager.INSTANCE.isTaskDone() ?
                                mAppSignCoins : entity.data.speedUpCoins + mAppSignCoins);
                    }
                }
                break;
            case PACKAGE_EVENT:
                // Installs and removals change what each app button should show.
                updateAppButtons();
                break;
            default:
                break;
        }
    }

    private void refreshAccountInfo() {
        // Reads the current account from AccountManager into mAccInfo; null when logged out.
        mAccInfo = AccountManager.INSTANCE.getUser();
    }

    /**
     * Posted when the server answers 400 to a coin request; this class posts it but has no handler
     * for it.
     */
    public static class ReloginEvent {
    }

    /**
     * Posted by finalLoginSuccess; handled here as a full PAGE_RESUME.
     */
    public static class RefreshEvent {
    }

    /** The daily task page's sign-in item: the same sign-in as the button, unless signed today. */
    public static class SignEvent {
    }

    /**
     * EventBus calls this on the main thread, so views can be touched directly.
     */
    public void onEventMainThread(PackageAddEvent event) {
        onPageEvent(PersonalCenterActivity.PageEvent.PACKAGE_EVENT, 0, 0, null);
    }

    public void onEventMainThread(PackageRemoveEvent event) {
        onPageEvent(PersonalCenterActivity.PageEvent.PACKAGE_EVENT, 0, 0, null);
    }

    public void onEventMainThread(RefreshEvent event) {
        onPageEvent(PersonalCenterActivity.PageEvent.PAGE_RESUME, 0, 0, null);
    }

    /**
     * Ignored once signed today, so a repeated event cannot sign twice.
     */
    public void onEventMainThread(SignEvent event) {
        if (!AccountManager.INSTANCE.isUserSigned()) {
            onClickUserSignBtn();
        }
    }

    /**
     * Draws the header for the given account, or for no account when null, and then refreshes the
     * red-envelope area either way.
     */
    private void updateUiLoginStatus(AccountInfo info) {
        if (info != null) {
            mLogin = true;
            mViewAvatarNoLogin.setVisibility(View.GONE);
            mViewAvatar.setVisibility(View.VISIBLE);
            mViewAvatar.setDefaultImageResId(R.drawable.default_head_img);
            mViewAvatar.setErrorImageResId(R.drawable.default_head_img);
            // Volley's image loader fetches the avatar; the default head image shows while loading
            // and on error.
            mViewAvatar.setImageUrl(info.avatarUrl, NetworkRequest.getImageLoader());
            String nickname = info.nickname;
            // Only nicknames that Utils.isPhone accepts are rewritten. The pattern keeps three
            // leading and four trailing digits of an eleven-digit run, so 12345678901 becomes
            // 123****8901.
            if (Utils.isPhone(info.nickname)) {
                // Mask the middle digits of a phone number
                nickname = nickname.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
            }
            mViewNickName.setText(nickname);
            // Once logged in, the header no longer starts login.
            mViewAvatarContainer.setOnClickListener(null);
            mViewNickName.setOnClickListener(null);
            mViewLoginTip.setText(getLoginRandomTip());
            userOverlay.setVisibility(View.GONE);
            pcMallOverlay.setVisibility(View.GONE);
        } else {
            mLogin = false;
            mViewAvatarNoLogin.setVisibility(View.VISIBLE);
            mViewAvatar.setVisibility(View.GONE);
            mViewNickName.setText(R.string.account_activity_nickname_not_login);
            mViewNickName.setOnClickListener(this);
            mViewAvatarContainer.setOnClickListener(this);
            // The tip depends on local credits: 500 or more shows the first fixed tip, 100 to 499
            // the second, and less than 100 the random tip. Example: 250 credits shows the second
            // tip.
            int credits = AccountManager.INSTANCE.getCredits();
            if (credits >= 500) {
                mViewLoginTip.setText("登录存入金币，每次最多500");
            } else if (credits >= 100) {
                mViewLoginTip.setText("金币即将失效，请登录存入");
            } else {
                mViewLoginTip.setText(getLoginRandomTip());
            }
            userOverlay.setVisibility(View.VISIBLE);
            pcMallOverlay.setVisibility(View.VISIBLE);
        }
        requestRedEnvelopeData(info);
    }

    /**
     * A logged-in user with a cached sum other than "0" sees the cached value, and no request is
     * sent. Otherwise the sgid is posted as JSON to the red-envelope URL. Logged out, the area
     * hides and the cached sum is reset to "0", so the next login fetches again.
     */
    private void requestRedEnvelopeData(AccountInfo info) {
        if (info != null) {
            if (!RedEnvelopeManager.getInstance().getSum().equals ("0")) {
                isShowRedEnvelopeLayout (View.VISIBLE, RedEnvelopeManager.getInstance().getSum());
                return;
            }
            byte[] params = null;
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("sgid",info.sgid);
                params = jsonObject.toString().getBytes();
            }catch (JSONException e){}

            // The URL gets a fresh random uuid and the common parameters. The sign is computed
            // over everything built so far and must be appended last, because it covers the
            // preceding string.
            StringBuilder httpUrl = new StringBuilder(AppConstants.redEnvelopeUrl);
            httpUrl.append("&uuid=").append(UUID.randomUUID().toString()).append("&");
            httpUrl.append(PBManager.getInstance().getRequestAppendStr());
            String sign = PBManager.getInstance().getSignMd5(httpUrl.toString());
            httpUrl.append("&").append("sign=").append(sign);
            NetworkRequest.postWithoutCommonPara(httpUrl.toString(), params,
                    RedEnvelopeData.class,
                    new Response.Listener<RedEnvelopeData>() {
                        @Override
                        public void onResponse(RedEnvelopeData data) {
                            // The area is shown only for a non-null result with status "0"; any
                            // other reply and every error leave it as it was.
                            if (data != null && data.result != null ) {
                                if (data.status.equals("0")) {
                                    isShowRedEnvelopeLayout (View.VISIBLE, data.result.account);
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    }
            );
        } else {
            isShowRedEnvelopeLayout (View.GONE, "0");
        }
    }

    /**
     * Sets the area's visibility, its click listeners and the formatted sum, then stores the sum
     * in RedEnvelopeManager as the cache that requestRedEnvelopeData checks.
     */
    private void isShowRedEnvelopeLayout(int visibility, String str) {
        mRedEnvelopeLayout.setVisibility(visibility);
        mRedEnvelopeDetailTv.setVisibility(visibility);
        mRedEnvelopeLayout.setOnClickListener(visibility == View.VISIBLE ? this : null);
        mRedEnvelopeDetailTv.setOnClickListener(visibility == View.VISIBLE ? this : null);
        mRedEnvelopeSumTv.setText(mContext.getString(R.string.red_envelope_sum, str));
        RedEnvelopeManager.getInstance().setSum(str);
    }

    /**
     * One of three tips is picked at random, each with about a one-in-three chance, and stored in
     * the tip view's tag. Later calls reuse it, so the tip stays fixed across resumes until a new
     * view is created.
     */
    private String getLoginRandomTip() {
        String tip;
        if (mViewLoginTip.getTag() != null) {
            tip = (String) mViewLoginTip.getTag();
        } else {
            double rand = Math.random();
            if(rand < 0.33){
                tip = "好礼已上线，领金币免费兑换";
            } else if (rand < 0.66) {
                tip = "下载有奖应用，赚更多金币";
            } else {
                tip = "做任务领金币，兑换超值好礼";
            }
            mViewLoginTip.setTag(tip);
        }
        return tip;
    }

    private void updateTotalCoins(int num) {
        mViewTotalCoin.setText(String.format("%d个金币", num));
    }

    private void updateUiUserSignCoins(int num) {
        mViewUserSignCoin.setText(String.format("+%d个金币", num));
    }

    private void updateViewDailyTaskCoins(int num) {
        mViewDailyTaskCoints.setText(Html.fromHtml(String.format("今日可领取<font color=\"#ff8a00\">%d个金币</font>", num)));
    }

    /**
     * Only the signed branch changes the background and the white text; setBackground requires API
     * 16, so older devices keep their background.
     */
    private void updateSignBtnStatus(boolean sign) {
        mViewUserSignBtn.setEnabled(!sign);
        mViewUserSignBtn.setText(sign ? "已签到" : "签到");
        if (sign) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mViewUserSignBtn.setBackground(getResources().getDrawable(R.drawable.personal_center_signed_bg));
            }
            mViewUserSignBtn.setTextColor(Color.parseColor("#ffffff"));
        }
    }

    /**
     * Each mapped button recomputes its own state, which calls back into getRelatedAppStatus.
     */
    private void updateAppButtons() {
        if (mMapBtn2App.isEmpty()) return;
        Set<AppStateButton> buttons = mMapBtn2App.keySet();
        for (AppStateButton btn : buttons) {
            btn.refreshState();
        }
    }

    /**
     * Skipped while a request is in flight. The request is tagged with this fragment so
     * onDestroyView can cancel it, and the listeners hold only weak references.
     */
    private void loadTotalCoins() {
        if (mTotalCoinsLoadStatus == 1) return;
        mTotalCoinsLoadStatus = 1;
        AccountCreditsRequest request = new AccountCreditsRequest(AppConstants.accountCreditsUrl
                + PBManager.getInstance().getRequestAppendStr(),
                new CoinsLoadListener(this), new CoinsLoadErrorListener(this), mAccInfo != null ? mAccInfo.sgid : "");
        request.setTag(this);
        NetworkRequest.getRequestQueue().add(request);
    }

    /**
     * A weak reference keeps a late response from holding a destroyed fragment. Any response ends
     * the in-flight state, but only status 1 updates the total.
     */
    private static class CoinsLoadListener implements Response.Listener<AccountCreditsResponse> {
        WeakReference<PersonalCenterFragment> fragmentRef;

        public CoinsLoadListener(PersonalCenterFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onResponse(AccountCreditsResponse response) {
            onCoinsLoaded(response);
        }

        public void onCoinsLoaded(AccountCreditsResponse response) {
            PersonalCenterFragment fragment = fragmentRef.get();
            if (fragment == null) return;
            fragment.mTotalCoinsLoadStatus = 2;
            if (response != null && response.status == 1) {
                fragment.onPageEvent(PersonalCenterActivity.PageEvent.LOAD_TOTAL_COINS_SUCCESS, response.credits, 0, null);
            }
        }
    }

    /**
     * Resetting to 0 lets the next resume try again.
     */
    private static class CoinsLoadErrorListener implements Response.ErrorListener {
        WeakReference<PersonalCenterFragment> fragmentRef;

        public CoinsLoadErrorListener(PersonalCenterFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            PersonalCenterFragment fragment = fragmentRef.get();
            if (fragment == null) return;
            fragment.mTotalCoinsLoadStatus = 0;
        }
    }

    /**
     * Before any server list arrives, the locally stored sign coins are used. After that, each
     * integral app whose package appears in mApps (the unfiltered list) adds its coins once; the
     * break stops duplicates in mApps from counting twice. Example: integral apps A=10, B=20, C=5
     * with mApps holding A and C gives 15. An empty mApps gives 0.
     */
    private int getAppSignCoins() {
        int ret = 0;
        if (mApps == null) {
            ret = AccountManager.INSTANCE.getLocalSignCoins();
        } else {
            List<IntegralAppData> list = AccountManager.INSTANCE.getIntegralApps();
            if (list != null && !list.isEmpty()) {
                for (int i = 0; i < list.size(); i++) {
                    IntegralAppData ia = list.get(i);
                    for (int j = 0; j < mApps.size(); j++) {
                        if (ia.packageName.equals(mApps.get(j).packageName)) {
                            ret += AccountManager.INSTANCE.getIntegralCoins(ia);
                            break;
                        }
                    }
                }
            }
        }
        return ret;
    }

    /**
     * mLogin is set before the login page starts, so repeated taps while it opens do nothing.
     */
    private void gotoLogin() {
        if (!mLogin) {
            mLogin = true;
            PassportEntranceActivity.startForResult(mActivity, LOGIN_REQUEST_CODE, true);
            Map<String, String> params = new HashMap<String, String>();
            params.put("type", "8");
            PingbackSender.send("login", params);
        }
    }

    private void loadData() {
        // Offline, nothing is sent and the flag stays unchanged, so the next resume retries.
        if (mDataLoadStatus == 1 || !NetworkUtil.isOnline(mActivity)) {
            return;
        }
        mDataLoadStatus = 1;
        DataRequest request = new DataRequest(AppConstants.personalCenterDataUrl + PBManager.getInstance().getRequestAppendStr(),
                new DataLoadListener(this), new DataLoadErrorListener(this), mAccInfo != null ? mAccInfo.sgid : "");
        request.setTag(this);
        NetworkRequest.getRequestQueue().add(request);
    }

    /**
     * Stores the raw list, filters and sorts it, then rebuilds at most four rows from scratch.
     * Each row's button is mapped to its app, uses this fragment as its callback and is bound to
     * its progress view. A pingback is sent for each row, and the shown apps are reported at the
     * end.
     */
    private void addApps(List<PersonalCenterEntity.PersonalCenterData.PersonalCenterApp> list) {
        mApps = list;
        final List<PersonalCenterEntity.PersonalCenterData.PersonalCenterApp> filtered =
                filterAndSort(mApps);
        final List<AppEntry> entries = new ArrayList<>();
        ViewGroup layout = (ViewGroup) listContainer.findViewById(R.id.pc_app_list);
        // Old rows and their map entries are dropped together, so no stale button stays mapped.
        layout.removeAllViews();
        mMapBtn2App.clear();
        if (filtered != null && filtered.size() > 0) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            for (int i = 0; i < filtered.size() && i < 4; i++) {
                final PersonalCenterEntity.PersonalCenterData.PersonalCenterApp app = filtered.get(i);
                View container = inflater.inflate(R.layout.item_personal_center, null);
                NetworkImageView icon = (NetworkImageView) container.findViewById(R.id.ic_app);
                icon.setImageUrl(app.icon, NetworkRequest.getImageLoader());
                icon.setDefaultImageResId(R.drawable.app_placeholder);
                ((TextView) container.findViewById(R.id.app_name)).setText(app.name);
                ((TextView) container.findViewById(R.id.gold_coin)).setText(String.format("+%d金币", app.coins));
                ((TextView) container.findViewById(R.id.app_size)).setText(app.size);
                ((TextView) container.findViewById(R.id.downloadtime)).setText(Utils.formatDownloadCount(getActivity(), app.downloadCount));
                DownloadProgressView progress = (DownloadProgressView) container.findViewById(R.id.download_progress_view);
                TextView desc = (TextView) container.findViewById(R.id.desc);
                desc.setText(app.description);
                // The progress view is given the description view as its opposite.
                progress.setOpposite(desc);
                final PcAppStateButton appButton = (PcAppStateButton) container.findViewById(R.id.pc_app_button);
                mMapBtn2App.put(appButton, app);
                appButton.setCallback(this);
                final AppEntry entry = newAppEntry(app);
                appButton.bindApp(entry, progress);
                layout.addView(container);
                container.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap on the row forwards to the button only for download statuses 121
                        // and 100; other taps on the row do nothing.
                        int status = DownloadManager.getInstance().queryDownloadStatus(entry);
                        if (status == 121 ||
                                status == 100) {
                            appButton.onClick(appButton);
                        }
                    }
                });
                Map<String, String> params = new HashMap<>();
                params.put("type", "1");
                params.put("appid", app.appid);
                PingbackSender.send("pc_show_receive_app", params);

                // The report gets its own AppEntry, separate from the one bound to the button.
                entries.add(newAppEntry(app));
            }
        }
        // The whole list area hides when no app passes the filter.
        listContainer.setVisibility(filtered.isEmpty() ? View.GONE : View.VISIBLE);
        YybRequests.reportUninstalledApps(entries, AppConstants.personalCenterDataUrl);
    }

    /**
     * Mirrors CoinsLoadListener for the page data: any response ends the in-flight state, and only
     * status 1 is handed to onPageEvent.
     */
    private static class DataLoadListener implements Response.Listener<PersonalCenterEntity> {
        WeakReference<PersonalCenterFragment> fragmentRef;

        public DataLoadListener(PersonalCenterFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onResponse(PersonalCenterEntity data) {
            onDataLoaded(data);
        }

        public void onDataLoaded(PersonalCenterEntity response) {
            PersonalCenterFragment fragment = fragmentRef.get();
            if (fragment == null) return;
            fragment.mDataLoadStatus = 2;
            if (response != null && response.status == 1) {
                fragment.onPageEvent(PersonalCenterActivity.PageEvent.LOAD_DATA_SUCCESS, 0, 0, response);
            }
        }
    }

    /**
     * Resetting to 0 lets the next resume reload the page data.
     */
    private static class DataLoadErrorListener implements Response.ErrorListener {
        WeakReference<PersonalCenterFragment> fragmentRef;

        public DataLoadErrorListener(PersonalCenterFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            PersonalCenterFragment fragment = fragmentRef.get();
            if (fragment == null) return;
            fragment.mDataLoadStatus = 0;
        }
    }

    private void onClickUserSignBtn() {
        // A tag of 1 means a sign request is in progress
        if (mViewUserSignBtn.getTag() != null && 1 == (Integer) mViewUserSignBtn.getTag()) return;
        // Logged in, the sign-in goes to the server; logged out, it is credited locally at once.
        boolean isLogin = mAccInfo != null;
        if (isLogin) {
            if (!NetworkUtil.isOnline(mContext)) {
                Utils.showToast(mContext, TOAST_NOT_ONLINE, Toast.LENGTH_SHORT);
                Map<String, String> params = new HashMap<>();
                params.put("type", "net");
                PingbackSender.send("pc_click_user_sign", params);
                return;
            }
            // A cached limit date equal to today stops the request before it is sent.
            String limit = DataCacheHelper.getInstance().getPcExceedLimitDate(mAccInfo.userId);
            if (Utils.getTime(0).equals(limit)) {
                Utils.showToast(mContext, TOAST_EXCEED_LIMIT, Toast.LENGTH_SHORT);
                return;
            }
            // Tag 1 marks the request as in flight; SignListener or SignErrorListener clears it.
            // The request carries no tag, so onDestroyView does not cancel it.
            mViewUserSignBtn.setTag(1);
            String uri = CoinRequest.buildUrl(1, DataCacheHelper.getInstance().getPcUserSignCoins(), null,
                    PBManager.getInstance().mAndroidId);
            CoinRequest request = new CoinRequest(uri, new SignListener(this), new SignErrorListener(this), mAccInfo.sgid);
            request.setParams(DataCacheHelper.getInstance().getPcUserSignCoins(), mAccInfo.userId,
                    mAccInfo.loginType, null, CoinRequest.CoinRequestType.user_sign);
            NetworkRequest.getRequestQueue().add(request);
        } else {
            // The local path credits the cached sign-in coins, marks today as signed and reports
            // kind 1 with the new local total, which also disables the button.
            int coins = DataCacheHelper.getInstance().getPcUserSignCoins();
            AccountManager.INSTANCE.addCoins(coins, CoinRequest.CoinRequestType.user_sign);
            AccountManager.INSTANCE.markUserSigned();
            onPageEvent(PersonalCenterActivity.PageEvent.ADD_COINS_SUCCESS, 1, AccountManager.INSTANCE.getCredits(), null);
            String toast = "签到成功 +" + String.valueOf(coins);
            Utils.showToast(mContext, toast, Toast.LENGTH_SHORT);
            Map<String, String> params = new HashMap<>();
            params.put("type", "logout");
            PingbackSender.send("pc_click_user_sign", params);
        }
    }

    /**
     * Handles the server's sign-in answer. Code 1 marks the user signed and updates the page; -1
     * means the limit was reached; -2 means already done; 400 resets the account and posts
     * ReloginEvent. A null response shows TOAST_EXCEPTION and sends the pingback without a type.
     */
    private static class SignListener implements Response.Listener<CoinResponse> {
        WeakReference<PersonalCenterFragment> fragmentRef;

        public SignListener(PersonalCenterFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onResponse(CoinResponse coinResponse) {
            onSignResult(coinResponse);
        }

        public void onSignResult(CoinResponse response) {
            PersonalCenterFragment fragment = fragmentRef.get();
            Map<String, String> params = new HashMap<>();
            String msg = TOAST_EXCEPTION;
            if (response != null) {
                if (response.code == 1) {
                    AccountManager.INSTANCE.markUserSigned();
                    if (fragment != null) {
                        fragment.onPageEvent(PersonalCenterActivity.PageEvent.ADD_COINS_SUCCESS, 1, response.credits, null);
                    }
                    msg = "签到成功 +" + String.valueOf(DataCacheHelper.getInstance().getPcUserSignCoins());
                    params.put("type", "success");
                } else if (response.code == -1) {
                    msg = TOAST_EXCEED_LIMIT;
                    params.put("type", "limit");
                } else if (response.code == -2) {
                    msg = TOAST_ALREADY_DONE;
                    params.put("type", "done");
                } else if (response.code == 400) {
                    msg = TOAST_BAD_TOKEN;
                    AccountManager.INSTANCE.resetAccountState();
                    EventBus.getDefault().post(new ReloginEvent());
                    params.put("type", "relogin");
                } else {
                    msg = TOAST_EXCEPTION;
                    params.put("type", "unknown");
                }
            }
            // The toast uses the application instance, so it still shows after the fragment is
            // gone.
            Utils.showToast(MobileTools.getInstance(), msg, Toast.LENGTH_SHORT);
            if (fragment != null) {
                // The in-flight tag is cleared whatever the result, re-enabling taps.
                fragment.mViewUserSignBtn.setTag(null);
            }
            PingbackSender.send("pc_click_user_sign", params);
        }
    }

    /**
     * Network failure: shows the generic toast, clears the in-flight tag and sends an unknown-type
     * pingback.
     */
    private static class SignErrorListener implements Response.ErrorListener {
        WeakReference<PersonalCenterFragment> fragmentRef;

        public SignErrorListener(PersonalCenterFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            Utils.showToast(MobileTools.getInstance(), TOAST_EXCEPTION, Toast.LENGTH_SHORT);
            PersonalCenterFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.mViewUserSignBtn.setTag(null);
            }
            Map<String, String> params = new HashMap<>();
            params.put("type", "unknown");
            PingbackSender.send("pc_click_user_sign", params);
        }
    }

    @Override
    public int getRelatedAppStatus(PcAppStateButton btn) {
        PersonalCenterEntity.PersonalCenterData.PersonalCenterApp related = mMapBtn2App.get(btn);
        int status = AccountManager.INSTANCE.getAppStatus(related.packageName);
        int ret = status;
        if (status == 3 || status == 2) {
            String date = AccountManager.INSTANCE.getLastDate(related.packageName);
            if (!TextUtils.isEmpty(date)) {
                // Older than ten days and no longer installed: treat as not owned
                boolean isWrongStatus = Utils.getTime(-10).compareTo(date) > 0 &&
                        !LocalPackageManager.getInstance().isInstalled(related.packageName);
                if (isWrongStatus) {
                    ret = 0;
                }
            }
        }
        return ret;
    }

    @Override
    public void onOpenAppSuccess(PcAppStateButton btn) {
        PersonalCenterEntity.PersonalCenterData.PersonalCenterApp app = mMapBtn2App.get(btn);
        if (app == null) return;
        AccountManager.INSTANCE.setAppStatus(app, 2);
        btn.refreshState();
        Map<String, String> params = new HashMap<>();
        params.put("appid", app.appid);
        PingbackSender.send("pc_click_open_app", params);
    }

    @Override
    public void onClickReceiveCoinBtn(PcAppStateButton btn) {
        PersonalCenterEntity.PersonalCenterData.PersonalCenterApp app = mMapBtn2App.get(btn);
        if (app == null) return;
        int id = btn.getId();
        // A tag of 1 means a receive request is in progress
        if (btn.getTag(id) != null && 1 == (Integer) btn.getTag(id)) return;
        Map<String, String> params = new HashMap<>();
        params.put("appid", app.appid);
        if (mAccInfo != null) {
            if (!NetworkUtil.isOnline(mContext)) {
                Utils.showToast(mContext, TOAST_NOT_ONLINE, Toast.LENGTH_SHORT);
                params.put("type", "net");
                PingbackSender.send("pc_click_receive_app_coin", params);
                return;
            }
            // Cleared by ReceiveCoinListener or ReceiveCoinErrorListener.
            btn.setTag(id, 1);
            int coins = app.coins;
            String uri = CoinRequest.buildUrl(3, coins, app.appid, PBManager.getInstance().mAndroidId);
            CoinRequest request = new CoinRequest(uri, new ReceiveCoinListener(this, btn, app),
                    new ReceiveCoinErrorListener(btn, app), mAccInfo.sgid);
            request.setParams(coins, mAccInfo.userId, mAccInfo.loginType, app.appid, CoinRequest.CoinRequestType.quick_download);
            NetworkRequest.getRequestQueue().add(request);
        } else {
            // Logged out: the coins are credited locally, the status is set to 3, and kind 3 with
            // the button makes that one row redraw.
            AccountManager.INSTANCE.addCoins(app.coins, CoinRequest.CoinRequestType.quick_download, app.appid);
            AccountManager.INSTANCE.setAppStatus(app, 3);
            onPageEvent(PersonalCenterActivity.PageEvent.ADD_COINS_SUCCESS, 3, AccountManager.INSTANCE.getCredits(), btn);
            String toast = "领取成功 +" + app.coins;
            Utils.showToast(mContext, toast, Toast.LENGTH_SHORT);
            params.put("type", "logout");
            PingbackSender.send("pc_click_receive_app_coin", params);
        }
    }

    /**
     * Keeps the app strongly but the fragment and the button weakly. On success, status 3 is
     * stored even when the fragment is gone; only the page update needs the fragment.
     */
    private static class ReceiveCoinListener implements Response.Listener<CoinResponse> {
        WeakReference<PersonalCenterFragment> fragmentRef;
        WeakReference<PcAppStateButton> buttonRef;
        PersonalCenterEntity.PersonalCenterData.PersonalCenterApp app;

        @Override
        public void onResponse(CoinResponse coinResponse) {
            onReceiveResult(coinResponse);
        }

        public ReceiveCoinListener(PersonalCenterFragment fragment, PcAppStateButton button,
                                   PersonalCenterEntity.PersonalCenterData.PersonalCenterApp app) {
            fragmentRef = new WeakReference<>(fragment);
            buttonRef = new WeakReference<>(button);
            this.app = app;
        }

        public void onReceiveResult(CoinResponse response) {
            Map<String, String> params = new HashMap<>();
            params.put("appid", app.appid);
            PcAppStateButton button = buttonRef.get();
            String msg = TOAST_EXCEPTION;
            if (response != null) {
                if (response.code == 1) {
                    AccountManager.INSTANCE.setAppStatus(app, 3);
                    PersonalCenterFragment fragment = fragmentRef.get();
                    if (fragment != null) {
                        fragment.onPageEvent(PersonalCenterActivity.PageEvent.ADD_COINS_SUCCESS, 3, response.credits, button);
                    }
                    msg = "领取成功 +" + String.valueOf(app.coins);
                    params.put("type", "success");
                } else if (response.code == -1) {
                    msg = TOAST_EXCEED_LIMIT;
                    params.put("type", "limit");
                } else if (response.code == -2) {
                    msg = TOAST_ALREADY_DONE;
                    params.put("type", "done");
                } else if (response.code == 400) {
                    msg = TOAST_BAD_TOKEN;
                    AccountManager.INSTANCE.resetAccountState();
                    EventBus.getDefault().post(new ReloginEvent());
                    params.put("type", "relogin");
                } else {
                    msg = TOAST_EXCEPTION;
                    params.put("type", "unknown");
                }
            }
            Utils.showToast(MobileTools.getInstance(), msg, Toast.LENGTH_SHORT);
            if (button != null) {
                button.setTag(button.getId(), null);
            }
            PingbackSender.send("pc_click_receive_app_coin", params);
        }
    }

    /**
     * Needs no fragment; it only clears the button flag, shows a toast and sends a pingback.
     */
    private static class ReceiveCoinErrorListener implements Response.ErrorListener {
        WeakReference<PcAppStateButton> buttonRef;
        PersonalCenterEntity.PersonalCenterData.PersonalCenterApp app;

        public ReceiveCoinErrorListener(PcAppStateButton button,
                                        PersonalCenterEntity.PersonalCenterData.PersonalCenterApp app) {
            buttonRef = new WeakReference<>(button);
            this.app = app;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            Utils.showToast(MobileTools.getInstance(), TOAST_EXCEPTION, Toast.LENGTH_SHORT);
            PcAppStateButton button = buttonRef.get();
            if (button != null) {
                button.setTag(button.getId(), null);
            }
            Map<String, String> params = new HashMap<>();
            params.put("appid", app.appid);
            params.put("type", "unknown");
            PingbackSender.send("pc_click_receive_app_coin", params);
        }
    }

    @Override
    public boolean tryDownload(PcAppStateButton btn) {
        List<String> todayDownloadPkgs = AccountManager.INSTANCE.getTodayTaskPkgs();
        if(todayDownloadPkgs != null && todayDownloadPkgs.size() >= ServerConfig.getPcDldLimit(mActivity)
                && !todayDownloadPkgs.contains(mMapBtn2App.get(btn).packageName)){
            Utils.showToast(mContext, "今日有奖任务已达上限", Toast.LENGTH_SHORT);
            return false;
        }
        PersonalCenterEntity.PersonalCenterData.PersonalCenterApp app = mMapBtn2App.get(btn);
        if(app != null){
            AccountManager.INSTANCE.recordDownload(app);
        }
        return true;
    }

    @Override
    public void onSaveClickTime(PcAppStateButton btn) {
        PersonalCenterEntity.PersonalCenterData.PersonalCenterApp app = mMapBtn2App.get(btn);
        if (app == null) return;
        AccountManager.INSTANCE.saveClickTime(app);
    }

    /**
     * Account from the latest login, used by finalLoginSuccess; nulled when the union-id request
     * fails.
     */
    private AccountInfo mCurAccountInfo;

    @Override
    public void onLoginSuccess(AccountInfo accountInfo) {
        mIsFinishAllowed = true;
        mLoginActionId = -1;
        mCurAccountInfo = accountInfo;
        if(TextUtils.isEmpty(PreferenceUtil.getString(mActivity, AccountLogin.getSgUnionIdKey(),null))) {
            AccountLogin.INSTANCE.requestSgUnionId(mActivity, new AccountLogin.SgUnionIdCallback() {
                @Override
                public void onFail(int errorCode, String msg) {
                    Utils.showToast(mActivity,msg);
                    AccountManager.INSTANCE.resetAccountState();
                    PreferenceUtil.putString(mActivity, AccountLogin.getSgUnionIdKey(), null);
                    mCurAccountInfo = null;
                    finalLoginSuccess();
                }

                @Override
                public void onSuccess(){
                    finalLoginSuccess();
                }

                @Override
                public void onNeedBind() {
                    PreferenceUtil.putString(mActivity, AccountLogin.getSgUnionIdKey(), null);
                    Intent intent = new Intent();
                    intent.setClass(mActivity, BindPhoneActivity.class);
                    mActivity.startActivityForResult(intent, BIND_PHONE_REQUEST_CODE);
                }
            });
        }else{
           finalLoginSuccess();
        }
    }

    void finalLoginSuccess(){
        // pushCacheCoins reads the local credits while building its request, so it must run before
        // resetCredits. The credits are zeroed as soon as the request is queued, whatever the push
        // later returns.
        if (mCurAccountInfo != null) {
            if (AccountManager.INSTANCE.getCredits() > 0) {
                pushCacheCoins(mCurAccountInfo);
                AccountManager.INSTANCE.resetCredits();
            }
            EventBus.getDefault().post(new RefreshEvent());
            Map<String, String> params = new HashMap<String, String>();
            // Login type maps to a pingback type: 0 or 2 gives 3, 1 gives 6, 4 gives 7 and 5 gives
            // 9; any other type sends empty params.
            if (mCurAccountInfo.loginType == 0 || mCurAccountInfo.loginType == 2) {
                params.put("type", "3");
            } else if (mCurAccountInfo.loginType == 1) {
                params.put("type", "6");
            } else if (mCurAccountInfo.loginType == 4) {
                params.put("type", "7");
            } else if (mCurAccountInfo.loginType == 5) {
                params.put("type", "9");
            }
            PingbackSender.send("login", params);
        }
    }

    /**
     * Builds type=51&credit=N and the common parameters directly after coinPushUrl. Example: 120
     * local credits give type=51&credit=120&... A null account falls back to an empty sgid and
     * user id and login type 0.
     */
    private void pushCacheCoins(AccountInfo accountInfo) {
        StringBuilder builder = new StringBuilder(AppConstants.coinPushUrl);
        builder.append("type=").append(51)
                .append("&credit=").append(AccountManager.INSTANCE.getCredits()).append("&")
                .append(PBManager.getInstance().getRequestAppendStr());
        CoinRequest request = new CoinRequest(builder.toString(), new PushCacheListener(), new PushCacheErrorListener(),
                accountInfo != null ? accountInfo.sgid : "");
        request.setParams(AccountManager.INSTANCE.getCredits(), accountInfo != null ? accountInfo.userId : "",
                accountInfo != null ? accountInfo.loginType : 0, null,
                CoinRequest.CoinRequestType.push_cache);
        NetworkRequest.getRequestQueue().add(request);
    }

    private static class PushCacheListener implements Response.Listener<CoinResponse> {
        @Override
        public void onResponse(CoinResponse coinResponse) {
            onPushResult(coinResponse);
        }

        /**
         * Code 1 reports success; 0 reports today's cap; 400 reports an expired login and resets
         * the account. Any other code, or a null response, keeps the failure text.
         */
        public void onPushResult(CoinResponse response) {
            String msg = "金币存入失败";
            if (response != null) {
                if (response.code == 1) {
                    msg = "金币存入成功";
                } else if (response.code == 0) {
                    msg = "今日登录存入金币已达上限";
                } else if (response.code == 400) {
                    msg = "登录失效，请重新登录";
                    AccountManager.INSTANCE.resetAccountState();
                }
            }
            Utils.showToast(MobileTools.getInstance(), msg, Toast.LENGTH_SHORT);
        }
    }

    private static class PushCacheErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            Utils.showToast(MobileTools.getInstance(), "金币存入失败", Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onAddingStarted() {
    }

    @Override
    public void onThirdpartyActivityStarted() {
    }

    @Override
    public void onVerifyingStarted() {
    }

    @Override
    public void onLoginFail(int errorCode) {
    }

    /**
     * Copies the server app fields into a download entry. curPage is set to CUR_PAGE, which
     * filterAndSort recognises, so a download started here keeps its row.
     */
    private AppEntry newAppEntry(PersonalCenterEntity.PersonalCenterData.PersonalCenterApp data) {
        AppEntry entry = new AppEntry();
        entry.appid = data.appid;
        entry.appmd5 = data.appmd5;
        entry.description = data.description;
        entry.downloadCount = data.downloadCount;
        entry.downloadurl = data.downloadUrl;
        entry.icon = data.icon;
        entry.name = data.name;
        entry.packagename = data.packageName;
        entry.score = data.score;
        entry.size = data.size;
        entry.version = data.version;
        entry.versioncode = data.versionCode;
        entry.prePage = mPrePage;
        entry.curPage = CUR_PAGE;
        return entry;
    }

    private void initAdView() {
        // The ad is requested at once, and views are added only when the callback reports it
        // ready. Each callback returns early once the fragment manager is gone or destroyed;
        // isDestroyed needs API 17, hence the annotations.
        final CleanAdItemView adView = new CleanAdItemView(getActivity(), "PersonalCenter");
        adView.requestAd3();
        adView.setOnAdDataCallback(new com.evrovan.androidtool.view.CleanAdItemView.AdDataCallback() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            public void onAdPrepared() {
                if (getFragmentManager() == null || getFragmentManager().isDestroyed())
                    return;
                ad_layout.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // An 8 dp bottom margin separates the ad from the content below it.
                params.setMargins(0, 0, 0, Utils.dp2px(8.0f));
                ad_layout.addView(adView, params);
            }

            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            public void onAdDismissed() {
                if (getFragmentManager() == null || getFragmentManager().isDestroyed())
                    return;
                ad_layout.setVisibility(View.GONE);
                // A dismissed or disliked ad is removed, and the container collapses.
                ad_layout.removeView(adView);
            }

            @Override
            public void onAdDisliked() {
                if (getFragmentManager() == null || getFragmentManager().isDestroyed())
                    return;
                ad_layout.setVisibility(View.GONE);
                ad_layout.removeView(adView);
            }
        });
    }
}
