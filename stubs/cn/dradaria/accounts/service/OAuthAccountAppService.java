// Stand-in for the account app's bound service NBService (cn.dradaria.accounts): its binder 0 serves the OAuth SDK's IOAuthAccountService.
package cn.dradaria.accounts.service;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;

import cn.dradaria.binder.IBinderService;
import cn.dradaria.oauthsdk.aidl.IOAuthAccountService;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The account app signs in the device's account of its type with the account's password at the
 * OAuth server (grant_type password) and hands that session token to the SDK, which turns it into
 * a code for the client; no account or a refused password gives no token. Tokens by the service
 * and web sync login are not offered.
 */
public class OAuthAccountAppService extends IBinderService.Stub {

    private final Context mContext;

    public OAuthAccountAppService(Context context) {
        mContext = context.getApplicationContext();
    }

    @Override
    public IBinder queryBinder(int binderCode) {
        return binderCode != 0 ? null : new IOAuthAccountService.Stub() {
            @Override
            public void getCode(Bundle in, Bundle out) {
                out.putString("oauth_access_token", sessionToken());
            }

            @Override
            public void getToken(Bundle in, Bundle out) {
                out.putString("error", "not supported");
            }

            @Override
            public void appWebSynlogin(Bundle in, Bundle out) {
                out.putString("error", "not supported");
            }
        };
    }

    private String sessionToken() {
        AccountManager am = AccountManager.get(mContext);
        Account[] accounts = am.getAccountsByType("cn.dradaria.accounts");
        if (accounts.length == 0) {
            return "";
        }
        try {
            String form = "grant_type=password&username=" + URLEncoder.encode(accounts[0].name, "UTF-8")
                    + "&password=" + URLEncoder.encode(String.valueOf(am.getPassword(accounts[0])), "UTF-8");
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("appstore.base.url")
                    + "asdk/oauth2/token").openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream o = c.getOutputStream()) {
                o.write(form.getBytes("UTF-8"));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream i = c.getInputStream()) {
                for (int b; (b = i.read()) != -1; ) {
                    body.write(b);
                }
            }
            JSONObject data = new JSONObject(body.toString("UTF-8")).optJSONObject("data");
            return data == null ? "" : data.optString("access_token");
        } catch (Exception e) {
            return "";
        }
    }
}
