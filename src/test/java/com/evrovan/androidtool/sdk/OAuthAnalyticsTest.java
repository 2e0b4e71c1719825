package com.evrovan.androidtool.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.dradaria.accounts.service.OAuthAccountAppService;
import cn.dradaria.nbaccount.NbAccountNative;
import cn.dradaria.nbaccount.Singleton;
import cn.dradaria.oauthsdk.OAuthError;
import cn.dradaria.oauthsdk.OAuthInfo;
import cn.dradaria.oauthsdk.OAuthManager;
import cn.dradaria.oauthsdk.OAuthToken;
import cn.dradaria.oauthsdk.UserInfo;
import cn.dradaria.oauthsdk.js.IJsProxy;
import cn.dradaria.oauthsdk.js.SsoWebOAuthAdapter;
import cn.dradaria.oauthsdk.response.OAuthResponse;
import cn.dradaria.oauthsdk.response.OAuthTokenCallBack;
import cn.dradaria.oauthsdk.response.OAuthUseInfoCallBack;
import cn.dradaria.oauthsdk.ui.WebOAuthActivity;

import com.dradaria.da.common.EventDatabase;
import com.dradaria.da.sdk.PointTracker;
import com.dradaria.da.sdk.PointTrackerAgent;
import com.dradaria.da.sdk.PointTrackerFactory;
import com.dradaria.da.sdk.TrackerSettings;
import com.evrovan.androidtool.AppRun;
import com.mobiletool.appserver.AppServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** The OAuth SDK (web page, account app, user info, the page's JavaScript) and the analytics SDK, as a caller uses them. */
@RunWith(RobolectricTestRunner.class)
public class OAuthAnalyticsTest {

    private static final String CLIENT = "demo.reader";
    private static final String KEY = "demo-reader-key";
    private static final String REDIRECT = "https://reader.demo.example/oauth/callback";
    private static final String USER = "13800000001";
    private static final String PASSWORD = "pass1001";

    private Application app;
    private Activity caller;

    @BeforeClass
    public static void startServer() {
        AppRun.server();
    }

    /** The analytics singletons of a new process: no tracker started (an old one's timer stopped). */
    @Before
    public void newProcess() throws Exception {
        app = RuntimeEnvironment.getApplication();
        caller = Robolectric.buildActivity(Activity.class).setup().get();
        if (TrackerSettings.getInstance() != null) {
            TrackerSettings.getInstance().finishQuit();
        }
        set(PointTrackerAgent.getInstance(), "mTracker", null);
        set(PointTrackerAgent.getInstance(), "mSettings", null);
        set(null, TrackerSettings.class, "sInstance", null);
        set(null, EventDatabase.class, "sInstance", null);
        set(get(NbAccountNative.class, "gDefault"), Singleton.class, "mInstance", null);
    }

    /** Token and code by the web page, user info and open info, an unknown token refused. */
    @Test
    public void oauthByWebPage() throws Exception {
        OAuthManager oauth = new OAuthManager(caller, info());
        Got got = new Got();
        oauth.webOAuthImplicitToken(got, caller);
        WebOAuthActivity page = page();
        signIn(page);
        assertTrue(page.isFinishing());
        assertEquals("s1", got.token.getState());
        Got user = new Got();
        oauth.getUserInfo(CLIENT, got.token.getAccessToken(), user);
        assertTrue(AppRun.idleUntil(() -> user.done(), 20000));
        assertEquals("Lin", user.user.getNickName());
        assertEquals("lin@mail.example", user.user.getEmail());

        Got code = new Got();
        oauth.webOAuthorizationCode(code, caller);
        signIn(page());
        Got open = new Got();
        oauth.getUserOpenInfo(CLIENT, exchange(code.token.getCode()), open);
        assertTrue(AppRun.idleUntil(() -> open.done(), 20000));
        assertEquals("op-1001", open.user.getOpenid());
        assertNull(open.user.getEmail());

        Got refused = new Got();
        oauth.getUserInfo(CLIENT, "at-unknown", refused);
        assertTrue(AppRun.idleUntil(() -> refused.done(), 20000));
        assertEquals("1001", refused.error.getErrorType());
    }

    /** A code through the signed-in account app's service, for a caller and for a page's JavaScript. */
    @Test
    public void oauthByAccountApp() throws Exception {
        installAccountApp();
        AccountManager.get(app).addAccountExplicitly(new Account(USER, "cn.dradaria.accounts"), PASSWORD, null);
        Got got = new Got();
        new OAuthManager(caller, info()).ssOAuthCode(got, caller);
        assertTrue(AppRun.idleUntil(() -> got.done(), 20000));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(exchange(got.token.getCode()).startsWith("at"));

        List<String> scripts = new ArrayList<>();
        IJsProxy web = new IJsProxy() {
            public void webViewLoadJsMethod(String script) {
                scripts.add(script);
            }

            public void sSoOneKeyWebLoginBefore() {
            }

            public void sSoOneKeyWebLoginDone(boolean success) {
            }
        };
        new SsoWebOAuthAdapter(caller, web).getCode("onCode",
                "{\"clientId\":\"" + CLIENT + "\",\"redirectUri\":\"" + REDIRECT + "\",\"scope\":\"basic\"}");
        assertTrue(AppRun.idleUntil(() -> !scripts.isEmpty(), 20000));
        assertTrue(scripts.get(0), scripts.get(0).startsWith("javascript:onCode({\"code\":0,\"data\":\"c"));
    }

    /** Nobody signed in: the account app's sign-in screen opens, and the token it hands back reaches the caller. */
    @Test
    public void accountAppSignInHandsBackToken() throws Exception {
        installAccountApp();
        Got got = new Got();
        OAuthManager oauth = new OAuthManager(caller, info());
        oauth.ssOAuthCode(got, caller);
        Intent signIn = shadowOf(app).getNextStartedActivity();
        assertEquals("cn.dradaria.accounts.AccountIntroActivity", signIn.getComponent().getClassName());
        String token = json(post(AppServer.baseUrl() + "asdk/oauth2/token", "grant_type=password&client_id="
                + CLIENT + "&username=" + USER + "&password=" + PASSWORD)).getJSONObject("data").getString("access_token");
        Bundle back = new Bundle();
        back.putString("access_token", token);
        back.putString("state", "s1");
        ((OAuthResponse) signIn.getParcelableExtra("oauth_response")).onToken(back);
        assertTrue(AppRun.idleUntil(() -> got.done(), 20000));
        assertEquals(token, got.token.getAccessToken());
    }

    /** Account events go out encrypted by the fetched interval policy, with the signed-in account. */
    @Test
    public void analyticsEvents() throws Exception {
        NbAccountNative.getDefault().init(app, CLIENT, KEY);
        assertTrue(AppRun.idleUntil(() -> TrackerSettings.hasPolicy(16), 20000));
        NbAccountNative.getDefault().appStartEvent(null);
        NbAccountNative.getDefault().appLoginedEvent("op-1001", null);
        assertTrue(AppRun.idleUntil(() -> !uploaded("app_logined").isEmpty(), 30000));
        assertEquals("com.mobiletool.appstore", uploaded("app_start").get(0).getString("app_package_name"));
        assertEquals("op-1001", uploaded("app_logined").get(0).getString("account_id"));
    }

    /** A tracker whose policy is fetched again keeps uploading by interval; a command name read at run time is a command. */
    @Test
    public void trackerRefetchedPolicyAndCommandsByValue() throws Exception {
        NbAccountNative.getDefault().init(app, CLIENT, KEY);
        NbAccountNative.getDefault().appStartEvent(null);
        assertTrue(AppRun.idleUntil(() -> !uploaded("app_start").isEmpty(), 30000));
        TrackerSettings.getInstance().finishQuit(); // the first tracker's interval uploads stop
        PointTracker tracker = PointTrackerFactory.create(TrackerSettings.getInstance());
        tracker.track("fetchpolicy", null);
        tracker.track("fetchpolicy", null);
        tracker.track("reader_open", new JSONObject().put("book", "b1"));
        assertTrue(AppRun.idleUntil(() -> !uploaded("reader_open").isEmpty(), 30000));

        String batch = new JSONObject("{\"command\":\"batch\"}").getString("command");
        tracker.track("reader_close", new JSONObject().put("book", "b1"));
        tracker.track(batch, null);
        assertTrue(AppRun.idleUntil(() -> !uploaded("reader_close").isEmpty(), 30000));
        tracker.release();
    }

    // ---- the caller, the browser and the system ----

    private static OAuthInfo info() {
        OAuthInfo info = new OAuthInfo();
        info.setClientId(CLIENT);
        info.setClientKey(KEY);
        info.setRedirectUri(REDIRECT);
        info.setScope("basic");
        info.setState("s1");
        return info;
    }

    /** What a caller's callbacks receive. */
    static final class Got extends OAuthTokenCallBack implements OAuthUseInfoCallBack {
        volatile OAuthToken token;
        volatile OAuthError error;
        volatile UserInfo user;

        @Override
        public void onSuccess(OAuthToken t) {
            token = t;
        }

        @Override
        public void onError(OAuthError e) {
            error = e;
        }

        @Override
        public void onUserInfo(UserInfo u) {
            user = u;
        }

        boolean done() {
            return token != null || error != null || user != null;
        }
    }

    /** The sign-in page the call opened. */
    private WebOAuthActivity page() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(WebOAuthActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(WebOAuthActivity.class, intent).setup().get();
    }

    /** The browser's part: the user posts the loaded page's sign-in form, and the page is sent to its redirect. */
    private static void signIn(Activity page) throws Exception {
        WebView web = (WebView) ((ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        String url = shadowOf(web).getLastLoadedUrl();
        HttpURLConnection form = (HttpURLConnection) new URL(url).openConnection();
        assertTrue(read(form.getInputStream()).contains("Sign in to authorize"));
        HttpURLConnection sent = post(url, "account=" + USER + "&password=" + PASSWORD);
        assertEquals(302, sent.getResponseCode());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, sent.getHeaderField("Location"));
    }

    /** The caller's server trades a code for a token. */
    private static String exchange(String code) throws Exception {
        return json(post(AppServer.baseUrl() + "asdk/oauth2/token", "grant_type=authorization_code&client_id="
                + CLIENT + "&client_secret=" + KEY + "&code=" + code)).getJSONObject("data").getString("access_token");
    }

    /** The system's part: the account app is installed, its service bindable, and the permission granted. */
    private void installAccountApp() {
        ResolveInfo screen = new ResolveInfo();
        screen.activityInfo = new ActivityInfo();
        screen.activityInfo.packageName = "cn.dradaria.accounts";
        screen.activityInfo.name = "cn.dradaria.accounts.AccountIntroActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent("cn.dradaria.account.OAUTH_ACTION").setPackage("cn.dradaria.accounts"), screen);
        ResolveInfo service = new ResolveInfo();
        service.serviceInfo = new ServiceInfo();
        service.serviceInfo.packageName = "cn.dradaria.accounts";
        service.serviceInfo.name = "cn.dradaria.accounts.service.NBService";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent("android.intent.action.NBService").setPackage("cn.dradaria.accounts"), service);
        ComponentName nb = new ComponentName("cn.dradaria.accounts", "cn.dradaria.accounts.service.NBService");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("android.intent.action.NBService").setComponent(nb), nb, new OAuthAccountAppService(app));
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
    }

    /** The events of that name the analytics server received, decrypted with the key sent along. */
    private static List<JSONObject> uploaded(String name) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (Map<String, String> batch : AppServer.received("da/api/batch")) {
            JSONArray records = new JSONArray(batch.get("data"));
            for (int i = 0; i < records.length(); i++) {
                if (name.equals(records.getJSONObject(i).getString("what"))) {
                    byte[] value = Base64.getDecoder().decode(records.getJSONObject(i).getString("value"));
                    Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
                    aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(batch.get("key")), "AES"),
                            new IvParameterSpec(value, 0, 16));
                    out.add(new JSONObject(new String(aes.doFinal(value, 16, value.length - 16), "UTF-8")));
                }
            }
        }
        return out;
    }

    private static HttpURLConnection post(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setInstanceFollowRedirects(false);
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(form.getBytes("UTF-8"));
        return c;
    }

    private static JSONObject json(HttpURLConnection c) throws Exception {
        return new JSONObject(read(c.getInputStream()));
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != -1; ) {
            out.write(b);
        }
        return out.toString("UTF-8");
    }

    private static Object get(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    private static void set(Object target, String name, Object value) throws Exception {
        set(target, target.getClass(), name, value);
    }

    private static void set(Object target, Class<?> type, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }
}
