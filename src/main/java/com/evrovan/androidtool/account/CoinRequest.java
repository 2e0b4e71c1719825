package com.evrovan.androidtool.account;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.evrovan.androidtool.classic.pingback.PBManager;
import com.evrovan.androidtool.util.AppConstants;
import com.google.gson.Gson;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/** Credits coins to the logged-in account (sign, speed-up, app reward, pushed local coins). */
public class CoinRequest extends Request<CoinResponse> {

    public enum CoinRequestType {
        user_sign,
        speed_up,
        quick_download,
        push_cache
    }

    private final Response.Listener<CoinResponse> listener;

    private final String sgid;

    private final Map<String, String> params = new HashMap<>();

    public CoinRequest(String url, Response.Listener<CoinResponse> listener,
            Response.ErrorListener errorListener, String sgid) {
        super(Method.POST, url, errorListener);
        this.listener = listener;
        this.sgid = sgid == null ? "" : sgid;
        setShouldCache(false);
    }

    public static String buildUrl(int type, int coins, String appid, String androidId) {
        StringBuilder url = new StringBuilder(AppConstants.creditUrl);
        url.append("type=").append(type).append("&credit=").append(coins);
        if (appid != null) {
            url.append("&appid=").append(appid);
        }
        if (androidId != null) {
            url.append("&aid=").append(androidId);
        }
        url.append("&").append(PBManager.getInstance().getRequestAppendStr());
        return url.toString();
    }

    public void setParams(int coins, String userId, int loginType, String appid, CoinRequestType type) {
        params.clear();
        params.put("credit", String.valueOf(coins));
        params.put("uid", userId == null ? "" : userId);
        params.put("login_type", String.valueOf(loginType));
        if (appid != null) {
            params.put("appid", appid);
        }
        if (type != null) {
            params.put("action", type.name());
        }
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> body = new HashMap<>(params);
        body.put("sgid", sgid);
        return body;
    }

    @Override
    protected Response<CoinResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data,
                    Charset.forName(HttpHeaderParser.parseCharset(response.headers, "UTF-8")));
            CoinResponse result = new Gson().fromJson(json, CoinResponse.class);
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(CoinResponse result) {
        if (listener != null) {
            listener.onResponse(result);
        }
    }
}
