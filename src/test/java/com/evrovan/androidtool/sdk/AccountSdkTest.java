package com.evrovan.androidtool.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import cn.dradaria.accounts.AccountAppService;
import cn.dradaria.accountsdk.aidl.IAppWebSynLoginListener;
import cn.dradaria.accountsdk.aidl.ICheckPasswordListener;
import cn.dradaria.accountsdk.aidl.IGetAccountInfoListener;
import cn.dradaria.accountsdk.aidl.IGetThirdBindInfoListener;
import cn.dradaria.accountsdk.aidl.SystemAccountInfo;
import cn.dradaria.accountsdk.aidl.ThirdAccountBindInfo;
import cn.dradaria.accountsdk.common.SDKConfiguration;
import cn.dradaria.accountsdk.fullclient.AccountFullClient;
import cn.dradaria.accountsdk.http.NetResponseListener;
import cn.dradaria.accountsdk.http.model.CommonResponse;
import cn.dradaria.accountsdk.http.model.ValueResponse;
import cn.dradaria.accountsdk.http.util.HttpApis;
import cn.dradaria.accountsdk.service.ServiceErrorCode;
import cn.dradaria.accountsdk.simpleclient.AccountSimpleClient;

import com.evrovan.androidtool.AppRun;
import com.mobiletool.appserver.AppServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/** The account SDK as a caller uses it: over HTTP against the stand-in account server, and through the account app's service. */
@RunWith(RobolectricTestRunner.class)
public class AccountSdkTest {

    private static final String APP_ID = "demo-app";
    private static final String APP_SECRET = "demo-secret";

    private Application app;

    @BeforeClass
    public static void startServer() {
        AppRun.server();
    }

    /** The SDK's singletons of a new process. */
    @Before
    public void newProcess() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AccountFullClient.release();
        Field f = AccountSimpleClient.class.getDeclaredField("sInstance");
        f.setAccessible(true);
        f.set(null, null);
    }

    private AccountFullClient client(String secret) {
        return AccountFullClient.get(app, APP_ID, secret, null, HttpApis.ServerEnvType.RELEASE, false,
                HttpApis.CustomType.COMMON);
    }

    /** Runs one call and waits for the reply its listener gets on the main thread. */
    private static <T> T call(Consumer<NetResponseListener<T>> request) throws Exception {
        AtomicReference<T> reply = new AtomicReference<T>();
        request.accept(reply::set);
        AppRun.idleUntil(() -> reply.get() != null, 30000);
        assertNotNull("no reply", reply.get());
        return reply.get();
    }

    @Test
    public void registerSignInProfileBindAndTokenOverHttp() throws Exception {
        AccountFullClient client = client(APP_SECRET);
        String mobile = "13800000077";
        assertEquals(0, this.<CommonResponse>call(l -> client.fetchRegisterSmsCode(mobile, l)).getCode());
        String code = AppServer.accountSmsCode(mobile, 1);
        CommonResponse created = call(l -> client.createPhoneAccount(mobile, code, "first-pw", l));
        assertEquals(0, created.getCode());
        assertNotNull(created.get("token_id"));

        CommonResponse login = call(l -> client.loginOrCheckAccount(mobile, "first-pw", l));
        assertEquals(0, login.getCode());
        String token = (String) login.get("token_id");
        assertEquals(0, this.<CommonResponse>call(l -> client.changeAccountPassword(token, "first-pw", "second-pw", l)).getCode());
        assertEquals(1002, this.<CommonResponse>call(l -> client.loginOrCheckAccount(mobile, "first-pw", l)).getCode());
        assertEquals("Neo", this.<CommonResponse>call(l -> client.changeUserInfo(token, "Neo", 1, l)).get("nickname"));

        // a third-party account bound while signed in signs in to this account afterwards
        assertEquals(0, this.<CommonResponse>call(l -> client.bindThirdAccontWhenLoggedIn(token, "", "open-7",
                "wx-token", "NeoWx", "union-7", 2, l)).getCode());
        assertEquals("open-7", this.<CommonResponse>call(l -> client.getThirdAccountBindRelation(token, l))
                .getData().optJSONArray("bindings").optJSONObject(0).optString("open_id"));
        assertEquals(mobile, this.<CommonResponse>call(l -> client.thirdAccountLogin("union-7", "", "open-7",
                "wx-token", "NeoWx", 2, l)).get("username"));

        // token by the account's password, then the user's info by the token
        ValueResponse signin = call(l -> client.oauthSignin(mobile, "second-pw", "basic", l));
        assertEquals(0, signin.getCode());
        CommonResponse token2 = call(l -> client.getAccessTokenByCode(APP_ID, APP_SECRET, signin.getValue(), l));
        String accessToken = (String) token2.get("access_token");
        assertNotNull(accessToken);
        assertEquals("Neo", this.<CommonResponse>call(l -> client.getInfoByAccessToken(accessToken, l)).get("nickname"));
    }

    @Test
    public void wrongCodeAndBadSignatureAreRefused() throws Exception {
        AccountFullClient client = client(APP_SECRET);
        String mobile = "13800000001";
        assertEquals(0, this.<CommonResponse>call(l -> client.fetchRetrievePasswordSmsCode(mobile, l)).getCode());
        String code = AppServer.accountSmsCode(mobile, 0);
        String wrong = code.equals("123456") ? "654321" : "123456";
        assertEquals(1004, this.<CommonResponse>call(l -> client.resetPassword(mobile, "reset-pw", wrong, l)).getCode());
        assertEquals(0, this.<CommonResponse>call(l -> client.resetPassword(mobile, "reset-pw", code, l)).getCode());
        assertEquals(0, this.<CommonResponse>call(l -> client.loginOrCheckAccount(mobile, "reset-pw", l)).getCode());

        // a caller holding another secret signs every request wrongly
        AccountFullClient.release();
        AccountFullClient forged = client("not-the-secret");
        assertEquals(1001, this.<CommonResponse>call(l -> forged.loginOrCheckAccount(mobile, "reset-pw", l)).getCode());
    }

    /** Registers the account app: a system package whose service answers the SDK's action, bound to the stand-in. */
    private void installAccountApp(AccountAppService service) throws Exception {
        PackageInfo pkg = AppRun.packageInfo(SDKConfiguration.ACCOUNT_PACKAGE, 0);
        pkg.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        shadowOf(app.getPackageManager()).installPackage(pkg);
        ComponentName name = new ComponentName(SDKConfiguration.ACCOUNT_PACKAGE,
                "cn.dradaria.accounts.nbaccountservice.NBAccountService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(name);
        shadowOf(app.getPackageManager()).addIntentFilterForService(name,
                new IntentFilter(SDKConfiguration.NEW_SERVICE_ACTION));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(SDKConfiguration.NEW_SERVICE_ACTION).setComponent(name), name, service);
    }

    private static <T> T await(AtomicReference<T> ref) throws Exception {
        AppRun.idleUntil(() -> ref.get() != null, 30000);
        assertNotNull("no answer", ref.get());
        return ref.get();
    }

    @Test
    public void systemAccountThroughTheAccountApp() throws Exception {
        ThirdAccountBindInfo bound = new ThirdAccountBindInfo();
        bound.putBinding(2, "NeoWx");
        installAccountApp(new AccountAppService(new SystemAccountInfo("tok-sys", "13800000001", "key",
                "Demo", "13800000001", "", "0", "", ""), "pass1234", bound, "3.5G/50G"));
        AccountSimpleClient accounts = AccountSimpleClient.get(app);
        assertTrue(accounts.isSurportNewApi());

        AtomicReference<Object> info = new AtomicReference<Object>();
        accounts.getSystemAccountInfo(new AccountInfo(info));
        assertEquals("Demo", ((SystemAccountInfo) await(info)).getNickname());
        AtomicReference<Object> space = new AtomicReference<Object>();
        accounts.getCloudSpace(new AccountInfo(space));
        assertEquals("3.5G/50G", ((SystemAccountInfo) await(space)).getString(SystemAccountInfo.KEY_MY_CLOUD_SPACE));
        AtomicReference<ThirdAccountBindInfo> binds = new AtomicReference<ThirdAccountBindInfo>();
        accounts.getThirdBindInfo(new IGetThirdBindInfoListener.Stub() {
            @Override public void onComplete(ThirdAccountBindInfo i) { binds.set(i); }
            @Override public void onException(int code, String msg) { }
        });
        assertEquals("NeoWx", await(binds).getNickname(2));
        AtomicReference<Boolean> passed = new AtomicReference<Boolean>();
        accounts.checkPassword("wrong", new ICheckPasswordListener.Stub() {
            @Override public void onComplete(boolean ok) { passed.set(ok); }
            @Override public void onException(int code, String msg) { }
        });
        assertFalse(await(passed));
        AtomicReference<String> url = new AtomicReference<String>();
        accounts.appWebSynlogin("http://127.0.0.1/page", new IAppWebSynLoginListener.Stub() {
            @Override public void onComplete(String synUrl) { url.set(synUrl); }
            @Override public void onException(int code, String msg) { }
        });
        assertEquals("http://127.0.0.1/page?token_id=tok-sys", await(url));
    }

    @Test
    public void withoutTheAccountAppEachCallIsNotSupported() throws Exception {
        AtomicReference<Object> answer = new AtomicReference<Object>();
        AccountSimpleClient.get(app).getSystemAccountInfo(new AccountInfo(answer));
        assertEquals(ServiceErrorCode.SERVICE_NOT_SUPPORTED, answer.get());
    }

    /** Keeps the account info, or the error code. */
    private static final class AccountInfo extends IGetAccountInfoListener.Stub {
        private final AtomicReference<Object> out;

        AccountInfo(AtomicReference<Object> out) {
            this.out = out;
        }

        @Override
        public void onComplete(SystemAccountInfo info) {
            out.set(info);
        }

        @Override
        public void onException(int code, String exceptionInfo) {
            out.set(code);
        }
    }
}
