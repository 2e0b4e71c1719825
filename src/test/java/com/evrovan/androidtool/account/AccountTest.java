package com.evrovan.androidtool.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evrovan.androidtool.AppRun;
import com.evrovan.androidtool.R;
import com.evrovan.androidtool.util.PreferenceUtil;
import com.mobiletool.appserver.AppServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

/** Sign-in from the personal center, binding a phone, the personal center's coins and tasks, the mall. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class AccountTest {

    private Application app;

    @BeforeClass
    public static void startServer() {
        AppRun.server();
    }

    /** The account singletons of a new process: nobody signed in, no login running, no earlier screen on the event bus. */
    @Before
    public void freshState() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppRun.consented();
        set(AccountManager.INSTANCE, "account", null);
        set(AccountManager.INSTANCE, "loaded", false);
        ((List<?>) get(AccountManager.INSTANCE, "listeners")).clear();
        set(AccountLogin.INSTANCE, "loggingIn", false);
        Field bus = de.greenrobot.event.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    private static Field field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static void set(Object o, String name, Object value) throws Exception {
        field(o, name).set(o, value);
    }

    private static Object get(Object o, String name) throws Exception {
        return field(o, name).get(o);
    }

    /** Taps the personal center's avatar and starts the login screen it asks for. */
    private ActivityController<PassportEntranceActivity> openLogin(PersonalCenterActivity pc) {
        pc.findViewById(R.id.personal_center_avatar).performClick();
        Intent login = shadowOf(pc).getNextStartedActivityForResult().intent;
        assertEquals(PassportEntranceActivity.class.getName(), login.getComponent().getClassName());
        return Robolectric.buildActivity(PassportEntranceActivity.class, login).setup();
    }

    /** On the passport's phone page: the number, the code sent to it (or another), confirm. */
    private Dialog enterPhone(String phone, boolean rightCode) throws Exception {
        AppRun.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 15000);
        Dialog page = ShadowDialog.getLatestDialog();
        View root = page.getWindow().getDecorView();
        ((EditText) root.findViewWithTag("phone")).setText(phone);
        String before = AppServer.smsCode(phone);
        root.findViewWithTag("send").performClick();
        // The page has the send's reply too, so it cannot arrive after the confirm's.
        assertTrue(AppRun.idleUntil(() -> AppServer.smsCode(phone) != null && AppServer.smsCode(phone) != before
                && "code sent".equals(((TextView) root.findViewWithTag("message")).getText().toString()), 15000));
        String code = AppServer.smsCode(phone);
        ((EditText) root.findViewWithTag("code")).setText(rightCode ? code : String.valueOf(99999 - Integer.parseInt(code) + 10000));
        root.findViewWithTag("confirm").performClick();
        return page;
    }

    @Test
    public void signInByPhoneAndCodeFromThePersonalCenter() throws Exception {
        PersonalCenterActivity pc = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        ActivityController<PassportEntranceActivity> login = openLogin(pc);
        // A wrong code is refused on the page, which stays open.
        Dialog page = enterPhone("13812345678", false);
        TextView message = (TextView) page.getWindow().getDecorView().findViewWithTag("message");
        assertTrue(AppRun.idleUntil(() -> message.getText().toString().contains("验证码错误"), 15000));
        assertTrue(page.isShowing());
        assertNull(AccountManager.INSTANCE.getUser());
        // The code sent to the number signs in; the server accepts the account.
        enterPhone("13812345678", true);
        assertTrue(AppRun.idleUntil(() -> login.get().isFinishing(), 15000));
        AccountInfo user = AccountManager.INSTANCE.getUser();
        assertEquals("sg13812345678", user.sgid);
        assertEquals("13812345678", user.nickname);
        assertEquals(5, user.loginType);
        assertEquals(Activity.RESULT_OK, shadowOf(login.get()).getResultCode());
        List<java.util.Map<String, String>> checks = AppServer.received("login");
        assertEquals("sg13812345678", checks.get(checks.size() - 1).get("sgid"));
        // The personal center shows the user, the phone masked.
        TextView nickname = pc.findViewById(R.id.personal_center_nickname_text);
        assertTrue(AppRun.idleUntil(() -> "138****5678".equals(nickname.getText().toString()), 15000));
    }

    @Test
    public void anAccountWithoutPhoneBindsOneOrIsSignedOut() throws Exception {
        PersonalCenterActivity pc = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        // 13900000002's account has no phone bound: the bind screen follows the sign-in.
        ActivityController<PassportEntranceActivity> login = openLogin(pc);
        enterPhone("13900000002", true);
        assertTrue(AppRun.idleUntil(() -> shadowOf(login.get()).peekNextStartedActivityForResult() != null, 15000));
        Intent bind = shadowOf(login.get()).getNextStartedActivityForResult().intent;
        assertEquals(BindPhoneActivity.class.getName(), bind.getComponent().getClassName());
        // Leaving the bind page without binding signs the user out: listeners are told, no user is returned.
        ActivityController<BindPhoneActivity> bindScreen = Robolectric.buildActivity(BindPhoneActivity.class, bind).setup();
        AppRun.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 15000);
        ShadowDialog.getLatestDialog().dismiss();
        assertTrue(AppRun.idleUntil(() -> bindScreen.get().isFinishing(), 15000));
        assertNull(AccountManager.INSTANCE.getUser());
        shadowOf(login.get()).receiveResult(bind, shadowOf(bindScreen.get()).getResultCode(), null);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(login.get()).getResultCode());
        TextView nickname = pc.findViewById(R.id.personal_center_nickname_text);
        assertTrue(AppRun.idleUntil(() -> pc.getString(R.string.account_activity_nickname_not_login)
                .equals(nickname.getText().toString()), 15000));

        // Again, binding a number with the code sent to it: signed in, bound.
        pc.onActivityResult(PersonalCenterActivity.LOGIN_REQUEST_CODE, Activity.RESULT_CANCELED, null);
        ActivityController<PassportEntranceActivity> again = openLogin(pc);
        enterPhone("13900000002", true);
        assertTrue(AppRun.idleUntil(() -> shadowOf(again.get()).peekNextStartedActivityForResult() != null, 15000));
        Intent bind2 = shadowOf(again.get()).getNextStartedActivityForResult().intent;
        ActivityController<BindPhoneActivity> bindScreen2 = Robolectric.buildActivity(BindPhoneActivity.class, bind2).setup();
        enterPhone("13900000003", true);
        assertTrue(AppRun.idleUntil(() -> bindScreen2.get().isFinishing(), 15000));
        assertEquals(Activity.RESULT_OK, shadowOf(bindScreen2.get()).getResultCode());
        shadowOf(again.get()).receiveResult(bind2, Activity.RESULT_OK, null);
        assertTrue(AppRun.idleUntil(() -> again.get().isFinishing(), 15000));
        assertEquals(Activity.RESULT_OK, shadowOf(again.get()).getResultCode());
        assertNotNull(AccountManager.INSTANCE.getUser());
        assertTrue(AccountManager.INSTANCE.isBound());
    }

    /** Signs the number in from the personal center, the code sent to it entered. */
    private void signIn(PersonalCenterActivity pc, String phone) throws Exception {
        ActivityController<PassportEntranceActivity> login = openLogin(pc);
        enterPhone(phone, true);
        assertTrue(AppRun.idleUntil(() -> login.get().isFinishing(), 15000));
        pc.onActivityResult(PersonalCenterActivity.LOGIN_REQUEST_CODE, shadowOf(login.get()).getResultCode(), null);
    }

    private static boolean shows(Activity a, int id, String text) {
        return text.equals(((TextView) a.findViewById(id)).getText().toString());
    }

    @Test
    public void personalCenterCoinsSignInRewardedAppsEnvelopeAndLogout() throws Exception {
        PersonalCenterActivity pc = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        // Four of the server's five rewarded apps; the sign-in's coins.
        assertTrue(AppRun.idleUntil(() -> ((android.view.ViewGroup) pc.findViewById(R.id.pc_app_list)).getChildCount() == 4, 15000));
        assertTrue(shows(pc, R.id.pc_sign_warning, "+10个金币"));
        // Logged out, the daily sign-in goes to the local coins, once a day.
        pc.findViewById(R.id.pc_user_sign_btn).performClick();
        assertTrue(shows(pc, R.id.personal_center_coin_count, "10个金币"));
        assertTrue(!pc.findViewById(R.id.pc_user_sign_btn).isEnabled());
        // Signing in moves the local coins to the account; the total comes from the server.
        signIn(pc, "13700000001");
        assertTrue(AppRun.idleUntil(() -> !AppServer.received("account/credits").isEmpty(), 15000));
        assertTrue(AppRun.idleUntil(() -> shows(pc, R.id.personal_center_coin_count, "10个金币"), 15000));
        assertEquals("push_cache", lastCredit().get("action"));
        assertEquals("10", lastCredit().get("credit"));
        assertEquals(0, AccountManager.INSTANCE.getCredits());
        assertTrue(AppRun.idleUntil(() -> ((TextView) pc.findViewById(R.id.tv_red_envelope)).getText().toString().contains("1.50"), 15000));
        // The task pages.
        pc.findViewById(R.id.pc_daily_task_coin).performClick();
        assertEquals(com.evrovan.androidtool.credit.activity.DailyTaskActivity.class.getName(),
                shadowOf(pc).getNextStartedActivity().getComponent().getClassName());
        // Logout, confirmed: the local coins again.
        pc.findViewById(R.id.personal_center_title_bar_menu_bt).performClick();
        ((android.widget.PopupWindow) get(pc, "mMenu")).getContentView().performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_right).performClick();
        assertTrue(AppRun.idleUntil(() -> shows(pc, R.id.personal_center_coin_count, "0个金币"), 15000));
        assertNull(AccountManager.INSTANCE.getUser());
    }

    @Test
    public void signedInTheDailySignInCreditsTheAccountOnce() throws Exception {
        PersonalCenterActivity pc = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        signIn(pc, "13700000002");
        assertTrue(AppRun.idleUntil(() -> shows(pc, R.id.pc_sign_warning, "+10个金币"), 15000));
        pc.findViewById(R.id.pc_user_sign_btn).performClick();
        assertTrue(AppRun.idleUntil(() -> shows(pc, R.id.personal_center_coin_count, "10个金币"), 15000));
        assertTrue(!pc.findViewById(R.id.pc_user_sign_btn).isEnabled());
        // The server takes one sign-in a day.
        set(AccountManager.INSTANCE, "loaded", true);
        android.content.SharedPreferences prefs = app.getSharedPreferences("account_manager", 0);
        prefs.edit().remove("sign_date").commit();
        PersonalCenterActivity again = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        AppRun.idleUntil(() -> shows(again, R.id.personal_center_coin_count, "10个金币"), 15000);
        again.findViewById(R.id.pc_user_sign_btn).performClick();
        assertTrue(AppRun.idleUntil(() -> "sg13700000002".equals(lastCredit().get("sgid")) && again.findViewById(R.id.pc_user_sign_btn).getTag() == null, 15000));
        assertTrue(shows(again, R.id.personal_center_coin_count, "10个金币"));
    }

    @Test
    public void theDailyTaskPagesSignInItemSignsInOnceADay() throws Exception {
        PersonalCenterActivity pc = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        signIn(pc, "13700000004");
        assertTrue(AppRun.idleUntil(() -> shows(pc, R.id.pc_sign_warning, "+10个金币"), 15000));
        pc.findViewById(R.id.pc_daily_task_coin).performClick();
        Intent tasks = shadowOf(pc).getNextStartedActivity();
        Activity task = Robolectric.buildActivity(com.evrovan.androidtool.credit.activity.DailyTaskActivity.class, tasks).setup().get();
        android.widget.ListView list = task.findViewById(R.id.list_view);
        list.performItemClick(null, 0, 0);
        assertTrue(task.isFinishing());
        // The personal center's sign-in: the server credits the account, the page shows it.
        assertTrue(AppRun.idleUntil(() -> shows(pc, R.id.personal_center_coin_count, "10个金币"), 15000));
        assertEquals("user_sign", lastCredit().get("action"));
        assertEquals("sg13700000004", lastCredit().get("sgid"));
        assertEquals("签到成功 +10", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(!pc.findViewById(R.id.pc_user_sign_btn).isEnabled());
        // Signed today: the item sends no second sign-in.
        Activity again = Robolectric.buildActivity(com.evrovan.androidtool.credit.activity.DailyTaskActivity.class, tasks).setup().get();
        ((android.widget.ListView) again.findViewById(R.id.list_view)).performItemClick(null, 0, 0);
        assertNull(pc.findViewById(R.id.pc_user_sign_btn).getTag());
    }

    @Test
    public void withdrawPaysOutTheAccountsEnvelopeOnce() throws Exception {
        ActivityController<PersonalCenterActivity> screen = Robolectric.buildActivity(PersonalCenterActivity.class).setup();
        PersonalCenterActivity pc = screen.get();
        signIn(pc, "13700000005");
        assertTrue(AppRun.idleUntil(() -> ((TextView) pc.findViewById(R.id.tv_red_envelope)).getText().toString().contains("1.50"), 15000));
        pc.findViewById(R.id.tv_withdraw_cash).performClick();
        Intent withdraw = shadowOf(pc).getNextStartedActivity();
        ActivityController<?> detailScreen = Robolectric.buildActivity(com.evrovan.androidtool.redenvelope.RedEnvelopesDetailActivity.class, withdraw).setup();
        Activity detail = (Activity) detailScreen.get();
        assertTrue(AppRun.idleUntil(() -> shows(detail, R.id.red_envelope_hint, "提现成功"), 15000));
        assertTrue(shows(detail, R.id.red_envelope_sum, "0.00"));
        // Turning the screen shows the balance again and withdraws nothing more.
        int asked = AppServer.received("red/envelope").size();
        Bundle saved = new Bundle();
        detailScreen.saveInstanceState(saved).pause().stop().destroy();
        Activity turned = Robolectric.buildActivity(com.evrovan.androidtool.redenvelope.RedEnvelopesDetailActivity.class, new Intent(withdraw)).setup(saved).get();
        assertTrue(AppRun.idleUntil(() -> AppServer.received("red/envelope").size() > asked, 15000));
        AppRun.idleUntil(() -> false, 1000);
        assertTrue(shows(turned, R.id.red_envelope_sum, "0.00"));
        assertFalse(shows(turned, R.id.red_envelope_hint, "提现失败"));
        // Nothing is left to withdraw.
        Activity again = Robolectric.buildActivity(com.evrovan.androidtool.redenvelope.RedEnvelopesDetailActivity.class, withdraw).setup().get();
        assertTrue(AppRun.idleUntil(() -> shows(again, R.id.red_envelope_hint, "提现失败"), 15000));
        // Back in the personal center, the balance left.
        screen.pause().resume();
        assertTrue(((TextView) pc.findViewById(R.id.tv_red_envelope)).getText().toString().contains("0.00"));
    }

    private static String page(String url) throws Exception {
        return new String(new java.net.URL(url).openStream().readAllBytes(), "UTF-8");
    }

    private static java.util.Map<String, String> lastCredit() {
        List<java.util.Map<String, String>> all = AppServer.received("credit");
        return all.get(all.size() - 1);
    }

    @Test
    public void theMallSignsInThroughThePassportAndReloadsWithTheReturnedUrl() throws Exception {
        PersonalCenterActivity pc = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        pc.findViewById(R.id.pc_mall_entry).performClick();
        assertTrue(AppRun.idleUntil(() -> shadowOf(pc).peekNextStartedActivity() != null
                && CreditActivity.class.getName().equals(shadowOf(pc).peekNextStartedActivity().getComponent().getClassName()), 15000));
        Intent mall = shadowOf(pc).getNextStartedActivity();
        assertEquals(AppServer.baseUrl() + "mall?uid=", mall.getStringExtra("url"));
        assertTrue(page(mall.getStringExtra("url")).contains("mallBridge.login()"));
        CreditActivity credit = Robolectric.buildActivity(CreditActivity.class, mall).setup().get();
        android.webkit.WebView web = credit.findViewById(R.id.web_view);
        // A mall link that needs login: the page's script calls the bridge.
        Object bridge = shadowOf(web).getJavascriptInterface("mallBridge");
        java.lang.reflect.Method loginCall = bridge.getClass().getMethod("login");
        loginCall.setAccessible(true);
        loginCall.invoke(bridge);
        assertTrue(AppRun.idleUntil(() -> shadowOf(credit).peekNextStartedActivityForResult() != null, 15000));
        Intent passport = shadowOf(credit).getNextStartedActivityForResult().intent;
        ActivityController<PassportEntranceActivity> login = Robolectric.buildActivity(PassportEntranceActivity.class, passport).setup();
        enterPhone("13600000001", true);
        assertTrue(AppRun.idleUntil(() -> login.get().isFinishing(), 15000));
        assertEquals(Activity.RESULT_OK, shadowOf(login.get()).getResultCode());
        Intent back = shadowOf(login.get()).getResultIntent();
        String expected = AppServer.baseUrl() + "mall?uid=sg13600000001&redirect="
                + java.net.URLEncoder.encode(AppServer.baseUrl() + "mall?uid=", "UTF-8");
        assertEquals(expected, back.getStringExtra("url"));
        assertTrue("the signed-in mall shows the coins", page(expected).contains("Coins: "));
        shadowOf(credit).receiveResult(passport, Activity.RESULT_OK, back);
        assertEquals(expected, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void financeEntryDownloadsTheApkLinksItsPageMeetsAndTheAgreementPagesFollowTheBaseUrl() throws Exception {
        AppRun.newProcess();
        com.evrovan.androidtool.serverconfig.ServerConfig.requestServerConfig();
        assertTrue(AppRun.idleUntil(() -> !com.evrovan.androidtool.serverconfig.ServerConfig
                .getFinancePromoteUrl4PersonalCenter(app).isEmpty(), 15000));
        PersonalCenterActivity pc = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        assertEquals(View.VISIBLE, pc.findViewById(R.id.layout_finance_promote).getVisibility());
        assertTrue("the finance row has its label", ((TextView) pc.findViewById(R.id.tv_finance_promote)).length() > 0);
        pc.findViewById(R.id.tv_finance_promote).performClick();
        Intent finance = shadowOf(pc).getNextStartedActivity();
        assertEquals(AppServer.baseUrl() + "html/finance.html", finance.getStringExtra("url_key"));
        Activity browser = Robolectric.buildActivity(com.evrovan.androidtool.PromoteWebBrowserActivity.class, finance).setup().get();
        android.webkit.WebView web = browser.findViewById(R.id.web_view);
        assertEquals(AppServer.baseUrl() + "html/finance.html", shadowOf(web).getLastLoadedUrl());
        // The page's first .apk link: the download of the package it names starts.
        String apk = AppServer.baseUrl() + "apk/com.example.quickscan.apk";
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, apk));
        assertNotNull(com.evrovan.androidtool.downloads.DownloadManager.getInstance().queryDownloadByPkgName("com.example.quickscan"));
        assertTrue(browser.isFinishing());

        // The agreement and privacy pages, served at the base URL.
        Activity terms = Robolectric.buildActivity(com.evrovan.androidtool.activity.UserProtocalActivity.class).setup().get();
        terms.findViewById(R.id.protocal_1).performClick();
        assertEquals(AppServer.baseUrl() + "html/license_game.html", shadowOf(terms).getNextStartedActivity().getStringExtra("url"));
        terms.findViewById(R.id.protocal_2).performClick();
        String privacy = shadowOf(terms).getNextStartedActivity().getStringExtra("url");
        assertEquals(AppServer.baseUrl() + "html/private_game.html", privacy);
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(privacy).openConnection();
        assertTrue(c.getContentType().startsWith("text/html"));
        assertTrue(new String(c.getInputStream().readAllBytes(), "UTF-8").contains("隐私保护声明"));
    }
}
