/*
 * Hosts PersonalCenterFragment in fragment_container, passing the previous page name as its
 * PRE_PAGE argument, and shows a title-bar menu button when a user is logged in. The menu button
 * opens a popup, the popup opens a confirm dialog, and the dialog's confirm button logs out.
 * Account deletes from AccountManager, package events and the RefreshEvent posted after a login
 * all go through onPageEvent, which re-reads the user or updates the button. EventBus registration
 * is made in onCreate and removed in onDestroy.
 */
package com.evrovan.androidtool.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.evrovan.androidtool.BaseActivity;
import com.evrovan.androidtool.R;
import com.evrovan.androidtool.credit.CreditManager;
import com.evrovan.androidtool.event.PackageAddEvent;
import com.evrovan.androidtool.event.PackageRemoveEvent;
import com.evrovan.androidtool.model.PersonalCenterEntity;
import com.evrovan.androidtool.notification.permission.NotificationPermissionUtil;
import com.evrovan.androidtool.self.ConfirmDialog;
import com.evrovan.androidtool.self.DialogEntry;
import com.evrovan.androidtool.util.DataCacheHelper;
import com.evrovan.androidtool.util.PreferenceUtil;
import com.evrovan.androidtool.util.Utils;
import com.evrovan.pingbacktool.PingbackSender;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Personal Center Activity.
 * 个人中心 Activity
 */
public class PersonalCenterActivity extends BaseActivity implements View.OnClickListener,
        AccountManager.AccountListener {
    public static final String CUR_PAGE = "personal_center";
    /**
     * Intent extra naming the page that opened this screen; the same key carries it into the
     * fragment's arguments.
     */
    public static final String PRE_PAGE = "prepage";

    /**
     * Matched in onActivityResult to reset mLogin.
     */
    public static final int LOGIN_REQUEST_CODE = 100;

    Context mContext;

    /**
     * Last user read from AccountManager. It is null when logged out, which hides the menu button.
     */
    AccountInfo mAccInfo = null;

    /**
     * pre page.
     */
    String mPrePage = "";

    View mViewMenuButton;
    PopupWindow mMenu;
    boolean mLogin = false;

    List<PersonalCenterEntity.PersonalCenterData.PersonalCenterApp> mApps;

    /**
     * Events funnelled into onPageEvent. Only PAGE_RESUME, ACCOUNT_DELETE, LOAD_DATA_SUCCESS and
     * LOGIN_SUCCESS have cases there.
     */
    enum PageEvent {
        PAGE_RESUME,//页面显示
        ACCOUNT_DELETE,//账户删除

        LOAD_DATA_SUCCESS,//加载数据成功
        LOAD_TOTAL_COINS_SUCCESS,//加载总金币
        ADD_COINS_SUCCESS,//添加金币
        PACKAGE_EVENT,//package 事件
        LOGIN_SUCCESS,//登录成功
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CreditManager.recordEnter(this, System.currentTimeMillis());
        setContentView(R.layout.activity_personal_center, true);
        setDragToExit(true);
        mContext = this;

        Intent it = getIntent();
        if (it != null) {
            // PRE_PAGE takes priority. A notification extra alone gives "pc_coin_notify", and with
            // neither extra the prepage stays empty.
            if (it.hasExtra(PRE_PAGE)) {
                mPrePage = it.getStringExtra(PRE_PAGE);
            } else if (it.hasExtra("from_notification_extra")) {
                mPrePage = "pc_coin_notify";
            }
        }

        Bundle args = new Bundle();
        args.putString(PRE_PAGE, mPrePage);

        findViewById(R.id.personal_center_title_bar_back_bt).setOnClickListener(this);
        mViewMenuButton = findViewById(R.id.personal_center_title_bar_menu_bt);
        mViewMenuButton.setOnClickListener(this);
        FragmentManager fm = getSupportFragmentManager();
        Fragment fgPersonalCenter = Fragment.instantiate(this,
                PersonalCenterFragment.class.getName(), args);
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.fragment_container, fgPersonalCenter);
        ft.commit();
        // Registered so that logouts reported by AccountManager reach onAccountDeleted. The
        // EventBus check keeps register from being called twice.
        AccountManager.INSTANCE.addAccountListener(this);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (it != null) {
            // A non-empty value is sent as a click pingback, so "abc" sends "click_abc".
            String from_notify = it.getStringExtra("extra_from_notify");
            if (!TextUtils.isEmpty(from_notify)) {
                PingbackSender.send("click_" + from_notify);
            }
        }
        PreferenceUtil.setCoinEnterVersionCode(this);
        PreferenceUtil.setAccountEnterVersionCode(this);
        NotificationPermissionUtil.showNotificationPermission(this, 3);
    }

    @Override
    protected void onResume() {
        // Re-reading the user on every resume keeps the menu button in step with a login or logout
        // made on another screen.
        super.onResume();
        onPageEvent(PageEvent.PAGE_RESUME, 0, 0, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case LOGIN_REQUEST_CODE:
                mLogin = false;
                break;
        }

    }

    private void refreshAccountInfo() {
        mAccInfo = AccountManager.INSTANCE.getUser();
    }

    @Override
    public void onEventMainThread(PackageAddEvent event) {
        onPageEvent(PageEvent.PACKAGE_EVENT, 0, 0, null);
    }

    public void onEventMainThread(PackageRemoveEvent event) {
        onPageEvent(PageEvent.PACKAGE_EVENT, 0, 0, null);
    }

    private void updateUiLoginStatus(AccountInfo info) {
        if (info != null) {
            mViewMenuButton.setVisibility(View.VISIBLE);
        } else {
            mViewMenuButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.personal_center_title_bar_back_bt:
                finish();
                break;
            case R.id.personal_center_title_bar_menu_bt:
                showMenu();
                break;
        }
    }

    /**
     * The popup is built once and then reused, 100 by 35 dp in size. A background drawable,
     * together with focusable and outside-touchable, lets a touch outside dismiss it. It drops
     * down from the menu button, shifted 72 dp left and 10 dp up.
     */
    private void showMenu() {
        if (mMenu == null) {
            View layout = LayoutInflater.from(mContext).inflate(R.layout.activity_personal_center_logout, null);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The pingback records the logout click even if the dialog is then cancelled.
                    showLogoutConfirmDialog();
                    mMenu.dismiss();
                    Map<String, String> extraParams = new HashMap<String, String>();
                    extraParams.put("action", "out");
                    PingbackSender.send("pc_click_log_inout", extraParams);
                }
            });
            mMenu = new PopupWindow(layout, Utils.dp2px(this, 100), Utils.dp2px(this, 35));
            mMenu.setBackgroundDrawable(new BitmapDrawable());
            mMenu.setFocusable(true);
            mMenu.setOutsideTouchable(true);
        }
        mMenu.showAsDropDown(mViewMenuButton, Utils.dp2px(this, -72), Utils.dp2px(this, -10));
    }

    private void showLogoutConfirmDialog() {
        ConfirmDialog dialog = new ConfirmDialog(this);
        DialogEntry d = new DialogEntry();
        d.canceltext = getString(R.string.account_activity_logout_dialog_cancel);
        d.downloadtext = getString(R.string.account_activity_logout_dialog_logout);
        d.message = getString(R.string.account_activity_logout_dialog_message);
        d.title = getString(R.string.account_activity_logout_dialog_title);
        dialog.setEntry(d);

        // The dialog's download slot carries the logout label and the logout action.
        dialog.setDownloadClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });
        dialog.show();
    }

    /**
     * Unlike the login screen's logout, this neither blocks finishing nor adds a listener, since
     * onCreate already registered this screen. The delete callback then hides the menu button.
     */
    private void logout() {
        AccountLogin.INSTANCE.logout(this);
        AccountManager.INSTANCE.clearAccount();
        Map<String, String> extraParams = new HashMap<String, String>();
        extraParams.put("type", "4");
        PingbackSender.send("login", extraParams);
    }

    @Override
    public void onAccountAdded(AccountInfo info) {

    }

    @Override
    public void onAccountDeleted(AccountInfo info) {
        onPageEvent(PageEvent.ACCOUNT_DELETE, 0, 0, null);
    }

    @Override
    public void onAccountManagerLoaded(AccountInfo info) {

    }

    /**
     * update ui
     */
    private void onPageEvent(PageEvent type, int arg1, int arg2, Object param) {
        DataCacheHelper dataCacheHelper = DataCacheHelper.getInstance();
        switch (type) {
            case PAGE_RESUME:
                refreshAccountInfo();
                updateUiLoginStatus(mAccInfo);
                break;
            case ACCOUNT_DELETE:
                refreshAccountInfo();
                updateUiLoginStatus(mAccInfo);
                break;

            case LOAD_DATA_SUCCESS:
                refreshAccountInfo();
                break;
            case LOGIN_SUCCESS:
                mViewMenuButton.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Posted by PassportEntranceActivity.finalLoginSuccess when a login ends with an account.
     */
    public void onEventMainThread(PersonalCenterFragment.RefreshEvent mEvent) {
        onPageEvent(PageEvent.LOGIN_SUCCESS, 0, 0, null);
    }
}
