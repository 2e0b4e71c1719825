/*
 * Gets a mall login URL by posting the user's sgid as a JSON body, opens that URL in
 * CreditActivity, and installs a MallCreditsHandler as CreditActivity's creditsListener. The two
 * public open methods differ in page colours, context type and whether a redirect query is
 * appended. The handler serves pages that are already open. It refreshes the cached coin total,
 * and on a mall URL request it either reloads the WebView with a newly fetched mall URL or sends a
 * logged-out user to the passport entrance. One shared instance comes from the lazy holder class.
 */
package com.evrovan.androidtool.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.WebView;

import com.google.gson.annotations.SerializedName;
import com.evrovan.androidtool.MobileTools;
import com.evrovan.androidtool.classic.pingback.PBManager;
import com.evrovan.androidtool.interfaces.NonProguard;
import com.evrovan.androidtool.util.AppConstants;
import com.evrovan.androidtool.util.DataCacheHelper;
import com.evrovan.androidtool.util.NetworkRequest;
import com.evrovan.androidtool.util.NetworkUtil;
import com.evrovan.androidtool.util.Utils;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class DuiBaMallHelper {

    /**
     * JSON field name under which buildSgidJson places the sgid in each request body.
     */
    public static final String SGID_KEY = "sgid";

    /**
     * Non-static inner class, so each handler is bound to the helper singleton. One is created
     * only after a mall URL has been opened.
     */
    private class MallCreditsHandler implements CreditActivity.CreditsCallback {

        @Override
        public void refreshCredits(WebView view, String url) {
            // Skipped when there is no user or no network. Errors go to an empty listener, so a
            // failed request leaves the cached total unchanged.
            if (AccountManager.INSTANCE.getUser() != null && NetworkUtil.isOnline(MobileTools.getInstance())) {
                String sgid = AccountManager.INSTANCE.getUser().sgid;
                AccountCreditsRequest request = new AccountCreditsRequest(AppConstants.ACCOUNT_CREDITS_URL
                        + PBManager.getInstance().getRequestAppendStr(),
                        new Response.Listener<AccountCreditsResponse>() {
                            @Override
                            public void onResponse(AccountCreditsResponse response) {
                                // The user is checked again because the account can be cleared
                                // while the request is in flight. Status 1 marks success, as it
                                // does in the mall replies.
                                if (response != null && response.status == 1 && AccountManager.INSTANCE.getUser() != null) {
                                    DataCacheHelper.getInstance().setPcTotalCoins(AccountManager.INSTANCE.getUser().userId, response.credits);
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }, sgid);
                NetworkRequest.getRequestQueue().add(request);
            }
        }


        @Override
        public void onMallUrlRequest(final WebView view, String url) {

            final Context context = view.getContext();
            // The page URL is encoded so that it fits intact into the redirect query parameter.
            // The charset-less encode uses the platform default encoding.
            String redirectUrl = URLEncoder.encode(url);

            if (AccountManager.INSTANCE.getUser() != null) {

                String sgid = AccountManager.INSTANCE.getUser().sgid;
                // Stays null when sgid is empty or building the body fails, and the null is passed
                // to the post as its body.
                byte[] bs = null;
                if (!TextUtils.isEmpty(sgid)){
                    StringEntity entity;
                    try {
                        // StringEntity encodes the JSON as UTF-8, and reading its content back
                        // yields those bytes for the request body.
                        entity = new StringEntity(buildSgidJson(sgid), "UTF-8");
                        bs = readStreamToBytes(entity.getContent());
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e){
                        e.printStackTrace();
                    }
                }

                Response.Listener<MallUrlInfo> listener = new Response.Listener<MallUrlInfo>() {
                    @Override
                    public void onResponse(MallUrlInfo response) {
                        handleMallInfo(response);
                    }

                    // Loads the result into the same WebView instead of starting a new
                    // CreditActivity. A status other than 1, or an empty mall_url, shows the retry
                    // toast.
                    void handleMallInfo(MallUrlInfo mallInfo){
                        if(mallInfo != null && mallInfo.status == 1){
                            String mallUrl = mallInfo.mallUrl;
                            if(!TextUtils.isEmpty(mallUrl)){
                                view.loadUrl(mallUrl);
                            } else {
                                Utils.showToast(context, "网络问题请重试");
                            }
                        } else {
                            Utils.showToast(context, "网络问题请重试");
                        }
                    }
                };

                Response.ErrorListener errorListener = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Utils.showToast(context, "网络问题请重试");
                    }
                };
                NetworkRequest.post(AppConstants.DUIBA_MALL_URL + "redirect="
                        + redirectUrl, bs, MallUrlInfo.class, listener, errorListener);
            } else {
                // With no user, the WebView's context is cast to Activity to start the login for a
                // result, passing the page URL. If the cast fails, the exception is caught and
                // printed and nothing is shown.
                try {
                    Activity activity = (Activity) view.getContext();
                    PassportEntranceActivity.startForResult(activity, PASSPORT_REQUEST_CODE, url);//需要登录
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }


        @Override
        public void onPageEvent(WebView view, String title, String url, String event, String params) {
        }


        @Override
        public void onPageDone(WebView view, String pageUrl) {
        }
    }

    /**
     * Holder idiom: the JVM initializes INSTANCE once, on the first getInstance call, without
     * explicit locking.
     */
    private static class SingletonHolder {
        public static final DuiBaMallHelper INSTANCE = new DuiBaMallHelper();
    }

    public static DuiBaMallHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }


    /**
     * Gson fills mallUrl from the mall_url field and status from status. A status of 1 is the only
     * value treated as success.
     */
    public class MallUrlInfo implements NonProguard  {
        @SerializedName("mall_url")
        public String mallUrl;
        @SerializedName("status")
        public int status;
    }

    /**
     * Request code used when a logged-out user is sent from a mall page to the passport entrance.
     */
    public static final int PASSPORT_REQUEST_CODE = 104;
    /**
     * Posts the sgid to the mall endpoint. On status 1 with a non-empty mall_url, it opens
     * CreditActivity with a white bar and a dark title. The static creditsListener is replaced
     * with a new handler on each successful open.
     */
    public void openMall(final Activity activity, String sgid) {
        byte[] bs = null;

        if(!TextUtils.isEmpty(sgid)){
            StringEntity entity;
            try {
                entity = new StringEntity(buildSgidJson(sgid), "UTF-8");
                bs = readStreamToBytes(entity.getContent());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e){
                e.printStackTrace();
            }
        }

        Response.Listener<MallUrlInfo> listener = new Response.Listener<MallUrlInfo>() {
            @Override
            public void onResponse(MallUrlInfo response) {
                handleMallInfo(response);
            }

            void handleMallInfo(MallUrlInfo info){
                if(info != null && info.status == 1){
                    String mallUrl = info.mallUrl;
                    if(!TextUtils.isEmpty(mallUrl)){
                        Intent intent = new Intent();
                        intent.setClass(activity, CreditActivity.class);
                        intent.putExtra("navColor", "#ffffff");
                        intent.putExtra("titleColor", "#111111");
                        intent.putExtra("url", mallUrl);
                        activity.startActivity(intent);
                        CreditActivity.creditsListener = new MallCreditsHandler();
                    } else {
                        Utils.showToast(activity, "网络问题请重试");
                    }
                } else {
                    Utils.showToast(activity, "网络问题请重试");
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Utils.showToast(activity, "网络问题请重试");
            }
        };

        NetworkRequest.post(AppConstants.DUIBA_MALL_URL, bs, MallUrlInfo.class, listener, errorListener);

    }


    /**
     * Same flow as openMall, but with a blue bar and white title, and it takes any Context.
     * redirect is appended after "&" without encoding, so the caller must pass it already encoded.
     */
    public void openMallWithRedirect(final Context context, final String redirect, String sgid){

        byte[] bs = null;
        if(!TextUtils.isEmpty(sgid)){
            StringEntity entity;
            try {
                entity = new StringEntity(buildSgidJson(sgid), "UTF-8");
                bs = readStreamToBytes(entity.getContent());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e){
                e.printStackTrace();
            }
        }

        Response.Listener<MallUrlInfo> listener = new Response.Listener<MallUrlInfo>() {
            @Override
            public void onResponse(MallUrlInfo response) {
                handleMallInfo(response);
            }

            void handleMallInfo(MallUrlInfo info){
                if(info != null && info.status == 1){
                    String mallUrl = info.mallUrl;
                    if(!TextUtils.isEmpty(mallUrl)){
                        Intent intent = new Intent();
                        intent.setClass(context, CreditActivity.class);
                        intent.putExtra("navColor", "#3291DC");
                        intent.putExtra("titleColor", "#ffffff");
                        intent.putExtra("url", mallUrl);
                        context.startActivity(intent);
                        CreditActivity.creditsListener = new MallCreditsHandler();
                    } else {
                        Utils.showToast(context, "网络问题请重试");
                    }
                } else {
                    Utils.showToast(context, "网络问题请重试");
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Utils.showToast(context, "网络问题请重试");
            }
        };
        NetworkRequest.post(AppConstants.DUIBA_MALL_URL + "&redirect=" + redirect, bs, MallUrlInfo.class, listener, errorListener);
    }

    /**
     * Example: an sgid of "abc" gives {"sgid":"abc"}. A null-safe JSON encoder escapes any quotes
     * in the value.
     */
    public static String buildSgidJson(String sgid) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put(SGID_KEY, sgid);
        return obj.toString();
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1, then closes both streams. For
     * example, a 2500-byte stream reads 1024, 1024, 452 and then -1. Any exception is printed and
     * null is returned, which callers then send as the body.
     */
    public static byte[] readStreamToBytes(InputStream is) {
        try {
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            int n;
            while (-1 != (n = is.read(buffer))) {
                output.write(buffer, 0, n);
            }
            is.close();
            output.close();

            return output.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
