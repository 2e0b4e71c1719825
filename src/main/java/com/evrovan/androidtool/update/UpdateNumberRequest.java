package com.evrovan.androidtool.update;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.evrovan.androidtool.MobileTools;
import com.evrovan.androidtool.activity.AboutActivity;
import com.evrovan.androidtool.model.AppEntry;
import com.evrovan.androidtool.self.SelfUpdateUtil;
import com.evrovan.androidtool.util.PreferenceUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/** Posts installed packages with version codes and answers how many have an update. */
public class UpdateNumberRequest extends Request<Integer> {

    private static final String KEY_VERSION_CODE = "vc";

    private final Response.Listener<Integer> listener;

    private final List<AppEntry> entries;

    public UpdateNumberRequest(String url, Response.Listener<Integer> listener,
            Response.ErrorListener errorListener, List<AppEntry> entries) {
        super(Method.POST, url, errorListener);
        this.listener = listener;
        this.entries = entries != null ? new ArrayList<>(entries) : new ArrayList<AppEntry>();
        setShouldCache(false);
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        JSONObject body = new JSONObject();
        try {
            for (AppEntry entry : entries) {
                if (entry == null || entry.packagename == null) {
                    continue;
                }
                JSONObject child = new JSONObject();
                child.put(KEY_VERSION_CODE, entry.versioncode);
                body.put(entry.packagename, child);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body.toString().getBytes(Charset.forName("UTF-8"));
    }

    @Override
    protected Response<Integer> parseNetworkResponse(NetworkResponse response) {
        try {
            String text = new String(response.data,
                    Charset.forName(HttpHeaderParser.parseCharset(response.headers, "UTF-8"))).trim();
            int count;
            if (text.startsWith("[")) {
                count = new JSONArray(text).length();
            } else {
                JSONObject json = new JSONObject(text);
                storeSelfUpdate(json);
                if (json.has("count")) {
                    count = json.getInt("count");
                } else {
                    JSONArray list = json.optJSONArray("list");
                    count = list != null ? list.length() : 0;
                }
            }
            return Response.success(count, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    /**
     * The reply names the store's own new version (nvc, nvs, nvd, nvu) when there is one: it is
     * kept for the main screen's update offer and the about screen, and the offer is marked ready
     * unless that version was skipped.
     */
    private static void storeSelfUpdate(JSONObject json) {
        String nvc = json.optString("nvc", "");
        if (nvc.length() == 0 || MobileTools.getInstance() == null) {
            return;
        }
        android.content.Context context = MobileTools.getInstance();
        PreferenceUtil.getPreferences(context).edit().putString("nvc", nvc)
                .putString("nvs", json.optString("nvs", "")).putString("nvd", json.optString("nvd", ""))
                .putString("nvu", json.optString("nvu", ""))
                .putString(AboutActivity.sNewVersion, json.optString("nvs", "")).commit();
        if (SelfUpdateUtil.isSelfUpdateEnabled(context)
                && !nvc.equals(PreferenceUtil.getString(context, "self_update_ignored_version", ""))) {
            PreferenceUtil.putBoolean(context, "is_data_ready_for_self_update", true);
        }
    }

    @Override
    protected void deliverResponse(Integer count) {
        if (listener != null) {
            listener.onResponse(count);
        }
    }
}
