/*
 * Builds three device tokens once per instance and adds them to gift-service GET requests.
 * initTokens DES-encodes the Android ID and the MAC held by PBManager with a fixed key, derives a
 * combined token from both, and URL-encodes all three. The request methods build query strings
 * around these tokens and pass Volley results to a GiftRequestCallback. getInstance shares one
 * instance built from the application context.
 */
package com.evrovan.androidtool.shortcut;

import android.content.Context;
import android.provider.Settings;

import com.evrovan.androidtool.classic.pingback.PBManager;
import com.evrovan.androidtool.home.branch.GiftAppEntry;
import com.evrovan.androidtool.home.branch.GiftListData;
import com.evrovan.androidtool.interfaces.NonProguard;
import com.evrovan.androidtool.util.Constants;
import com.evrovan.androidtool.util.NetworkRequest;
import com.evrovan.androidtool.util.Utils;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.net.URLEncoder;
import java.util.Map;

public class GiftWareRequset {

    private String token;
    private String androidIdToken;
    private String macToken;
    private Context context;
    private static volatile GiftWareRequset instance;

    public GiftWareRequset(Context context) {
        this.context = context;
        initTokens();
    }

    public String getAndroidIdToken() {
        return androidIdToken;
    }


    public String getMacToken() {
        return macToken;
    }


    public String getToken() {
        return token;
    }


    /**
     * Double-checked locking on the volatile field creates the shared instance once, always from
     * the application context; the public constructor still allows separate instances.
     */
    public static GiftWareRequset getInstance(Context context) {
        if (instance == null) {
            synchronized (GiftWareRequset.class) {
                if (instance == null) {
                    instance = new GiftWareRequset(context.getApplicationContext());
                }
            }
        }
        return instance;
    }


    private void initTokens() {

        PBManager pbManager = PBManager.getInstance();
        // Fields start empty, so an exception leaves the remaining tokens empty; e.g. a failure
        // while encoding the MAC leaves macToken and token empty and androidIdToken as raw, not
        // URL-encoded, DES output.
        token = "";
        androidIdToken = "";
        macToken = "";
        try {
            androidIdToken = Utils.desEncode("YOUR_KEY", Settings.Secure
                    .getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID).getBytes());
            macToken = Utils.desEncode("YOUR_KEY", pbManager.mMac.getBytes());
            // The combined token is computed from the raw encodings before they are URL-encoded
            // below; doing it after would change the token.
            token = URLEncoder.encode(
                    Utils.desEncode("YOUR_KEY", (new StringBuilder(androidIdToken).append(macToken).toString()
                            .getBytes())), "utf-8");
            androidIdToken = URLEncoder.encode(androidIdToken, "utf-8");
            macToken = URLEncoder.encode(macToken, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void loadGiftPage(int pagecount,final GiftRequestCallback callback) {
        // "iv=" follows the URL constant directly, so the constant must already end with the query
        // separator; pagecount is sent unchanged as offset with a limit of 10, e.g. 20 gives
        // &offset=20&limit=10.
        com.evrovan.androidtool.util.NetworkRequest.get(
                (new StringBuilder(Constants.GIFT_LIST_URL)).append("iv=").append(10).append("&etoken=").append(androidIdToken)
                        .append("&mtoken=").append(macToken).append("&token=").append(token).append("&offset=")
                        .append(pagecount).append("&limit=").append(10).toString(), GiftListData.class, new Response.Listener<GiftListData>() {
                    @Override
                    public void onResponse(GiftListData response) {
                        callback.onResponse(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The VolleyError is dropped; callers only learn that the request failed.
                        callback.onErrorResponse();
                    }
                }, false);
    }


    /**
     * Response shape parsed by NetworkRequest.get for requestPresentKey.
     */
    public class PresentKey implements NonProguard {
        public String key;
        public int ret;
    }


    public interface GiftRequestCallback<T>{
         void onResponse(T response);
         void onErrorResponse();
    }

    /**
     * Here the Android ID token is sent as imei and the MAC token as mac, alongside the combined
     * token.
     */
    public void requestPresentKey(String appid, String pid,final GiftRequestCallback callback) {
        com.evrovan.androidtool.util.NetworkRequest.get(
                (new StringBuilder(Constants.GIFT_KEY_URL)).append("iv=").append(10).append("&appid=").append(appid)
                        .append("&pid=").append(pid).append("&imei=").append(androidIdToken).append("&mac=")
                        .append(macToken).append("&token=").append(token).toString(), PresentKey.class, new Response.Listener<PresentKey>() {
                    @Override
                    public void onResponse(PresentKey response) {
                        callback.onResponse(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onErrorResponse();
                    }
                }, false);
    }

    public void requestGiftApps(String url, Map<String,String> params, final GiftRequestCallback callback){
        // Writes into the caller's map, overwriting any imei, mac or token entries, so the map
        // must be non-null and mutable.
        params.put("imei", androidIdToken);
        params.put("mac", macToken);
        params.put("token", token);
        NetworkRequest.get(Utils.getUrl(url, params),GiftAppEntry.class,new Response.Listener<GiftAppEntry>(){
            @Override
            public void onResponse(GiftAppEntry response) {
                callback.onResponse(response);
            }
        },new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onErrorResponse();
            }
        },false);
    }

}
