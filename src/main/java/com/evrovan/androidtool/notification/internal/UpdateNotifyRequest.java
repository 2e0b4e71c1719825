/*
 * Volley request that posts the device's installed packages to an update-notification endpoint and
 * parses the reply as a NotificationResponse. The constructor drops packages whose install source
 * was recorded in the last day. getUrl appends the SDK version, the recent flag and pingback
 * parameters. getBody sends the JSON from buildPostEntity, which has one child per package, keyed
 * by package name. Each child holds the version code, a system flag, a local MD5 and, for recent
 * requests, a rank by start count. Replies are decoded as UTF-8 JSON by Gson and delivered to the
 * listener.
 */
package com.evrovan.androidtool.notification.internal;

import android.os.Build;
import android.text.TextUtils;

import com.evrovan.androidtool.MobileTools;
import com.evrovan.androidtool.appmanage.AppManagerController;
import com.evrovan.androidtool.appmanage.Diff;
import com.evrovan.androidtool.appmanage.ForbidenPackage;
import com.evrovan.androidtool.appmanage.LocalPackageManager;
import com.evrovan.androidtool.appmanage.PatchManageDao;
import com.evrovan.androidtool.appmanage.PatchManager;
import com.evrovan.androidtool.classic.pingback.PBManager;
import com.evrovan.androidtool.db.InstallAppSourceDatabase;
import com.evrovan.androidtool.db.dao.InstallAppSource;
import com.evrovan.androidtool.model.LocalPackageInfo;
import com.evrovan.androidtool.rest.GsonUtils;
import com.evrovan.androidtool.rest.ParseResponseListener;
import com.evrovan.androidtool.service.AppFrequencyDatabaseDAO;
import com.evrovan.androidtool.util.LogUtil;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateNotifyRequest extends Request<NotificationResponse> {
    public static final String REQUEST_TIME = "key_request_time";

    public static final String KEY_APPID = "appId";
    public static final String KEY_VERSION_CODE = "vc";
    public static final String KEY_SYSTEM_APP = "sys";
    public static final String KEY_LIST = "list";
    public static final String KEY_LOCAL_MD5 = "fmd5";
    public static final String KEY_ORDER = "o";

    private String mUrl;
    private ArrayList<LocalPackageInfo> mEntities;
    private Response.Listener<NotificationResponse> mListner;
    private AppManagerController mController = AppManagerController.getInstance();
    /**
     * When true, the URL carries recent=1 and each child gets an o rank. Unranked packages are
     * then dropped unless mIncludeAll is set or no start counts exist.
     */
    private boolean mIsRecent = false;
    private boolean mIncludeAll = false;

    public static final String KEY_TIP = "tip";
    public static final String KEY_NAME = "name";
    public static final String KEY_ID = "id";
    public static final String KEY_ICON = "icon";
    public static final String KEY_SCORE = "score";
    public static final String KEY_SIZE = "size";
    public static final String KEY_DOWNLOADCOUNT = "downloadCount";
    public static final String KEY_SOSOID = "sosoid";
    public static final String KEY_DATE = "date";

    public UpdateNotifyRequest(String url, int method,
                               Response.Listener<NotificationResponse> listener,
                               Response.ErrorListener errorListener,
                               ArrayList<LocalPackageInfo> entities,
                               boolean isRecent, boolean all) {
        // Passes an empty URL, because Volley reads the address through the getUrl override.
        super(method, "", errorListener);
        mUrl = url;
        mListner = listener;

        // skip packages whose install source was recorded during the last day
        long oneDayAgoMillis = System.currentTimeMillis() - 24 * 60 * 60 * 1000;
        List<InstallAppSource> pkgs = InstallAppSourceDatabase.getInstance(MobileTools.getInstance()).queryInstallSourcesSince(oneDayAgoMillis);
        Set<String> pkgSet = new HashSet<>();
        if (pkgs != null) {
            for (InstallAppSource pkg : pkgs) {
                pkgSet.add(pkg.getPname());
            }
        }
        // Removes entries from the caller's list in place, so entities must be non-null and its
        // iterator must support remove.
        Iterator<LocalPackageInfo> itr = entities.iterator();
        while (itr.hasNext()) {
            LocalPackageInfo pkg = itr.next();
            if (pkgSet.contains(pkg.packageName)) {
                itr.remove();
            }
        }
        // Copies the filtered list, so later changes the caller makes do not reach the body.
        mEntities = new ArrayList<LocalPackageInfo>(entities);
        mIsRecent = isRecent;
        mIncludeAll = all;

        // Sets a 5 s initial timeout, two retries and a multiplier of 2. Volley grows the timeout
        // by itself times the multiplier, giving 5 s, then 15 s, then 45 s.
        setRetryPolicy(new DefaultRetryPolicy(5000, 2, 2.0F));
        setShouldCache(false);
    }

    @Override
    public String getUrl() {
        // mUrl must already hold a query string, since every part is joined with an ampersand. On
        // API 30, base?a=1 becomes base?a=1&sdkversion=30&recent=0& followed by the pingback
        // string.
        String request = mUrl + "&sdkversion=" + Build.VERSION.SDK_INT + "&recent=" + (mIsRecent ? "1" : "0") + "&" + PBManager.getInstance().getRequestAppendStr();
        return request;
    }

    @Override
    protected void deliverResponse(NotificationResponse arg0) {
        if (mListner != null) {
            mListner.onResponse(arg0);
        }
    }

    @Override
    protected Response<NotificationResponse> parseNetworkResponse(
            NetworkResponse response) {
        try {
            // A missing or empty body is a ParseError. Any other exception is also returned as a
            // ParseError.
            if (response == null || response.data == null) {
                return Response.error(new ParseError());
            }
            String mString = new String(response.data, "UTF-8");
            if (TextUtils.isEmpty(mString)) {
                return Response.error(new ParseError());
            }

            // Gson builds the response, and the postParse hooks then run on the result, or on each
            // element if the result is a list.
            NotificationResponse ret = GsonUtils.parse(mString, NotificationResponse.class);
            LogUtil.d("MobileTools", mString);
            if (ret instanceof ParseResponseListener) {
                ((ParseResponseListener) ret).postParse();
            } else if (ret instanceof List) {
                List list = (List) ret;
                for (int i = 0; i < list.size(); ++i) {
                    if (list.get(i) instanceof ParseResponseListener) {
                        ((ParseResponseListener) (list.get(i))).postParse();
                    }
                }
            }
            // Cache headers are parsed even though caching is turned off for this request.
            return Response.success(ret, HttpHeaderParser
                    .parseCacheHeaders(response));
        } catch (Exception e) {
            e.printStackTrace();
            return Response.error(new ParseError(e));
        }
    }

    /**
     * Returns {} when there is no entity list. Otherwise keys are package names, so for a
     * duplicate package only the last child written remains.
     */
    public String buildPostEntity() throws JSONException {
        JSONObject jo = new JSONObject();
        Hashtable<String, PatchManageDao.PatchEntity> table = PatchManager.getInstance().getKeyValueMap();
        if (mEntities == null) {
            return jo.toString();
        }
        List<String> disablePackages = mController.getDisablePackages();

        // packages ordered by start count, most started first
        List<String> packages = new ArrayList<>();
        if (mIsRecent) {
            HashMap<String, AppFrequencyDatabaseDAO.AppFrequencyData> dataMap = AppFrequencyDatabaseDAO.getInstance(MobileTools.getInstance()).queryAppStartTimesMap();
            if (dataMap != null) {
                for (String pkg : dataMap.keySet()) {
                    AppFrequencyDatabaseDAO.AppFrequencyData data = dataMap.get(pkg);
                    if (packages.size() == 0) {
                        packages.add(data.packageName);
                    } else {
                        boolean inserted = false;
                        // Insertion sort by open count, highest first: a new entry goes before the
                        // first entry whose count is equal or lower. Example: [a(5), b(2)] plus
                        // c(3) gives [a, c, b], and on a tie the newer entry goes first. The
                        // lookup assumes each map key equals its entry's packageName.
                        for (int i = 0; i < packages.size(); i++) {
                            int num = dataMap.get(packages.get(i)).openTime.size();
                            if (data.openTime.size() >= num) {
                                packages.add(i, data.packageName);
                                inserted = true;
                                break;
                            }
                        }
                        if (!inserted) {
                            packages.add(data.packageName);
                        }
                    }
                }
            }
        }
        // True when no start counts were found; recent requests then keep every package, with
        // order 0.
        boolean isFirst = packages.isEmpty();
        for (LocalPackageInfo entity : mEntities) {
            // Forbidden and disabled packages are never sent.
            if(ForbidenPackage.isForbidenPackage(entity.packageName)||disablePackages.contains(entity.packageName)){
                continue;
            }
            JSONObject child = new JSONObject();
            child.put(KEY_VERSION_CODE, entity.versionCode);
            // sys is 0 when LocalPackageManager.filterApp accepts the flags, and 1 otherwise.
            child.put(KEY_SYSTEM_APP, LocalPackageManager.filterApp(entity.flags) ? 0 : 1);
            PatchManageDao.PatchEntity patchEntity = table.get(entity.packageName);
            // The stored MD5 is sent lower-cased only when Diff.sCanDiff is set and an MD5 exists;
            // otherwise the literal string null is sent.
            if (patchEntity != null && patchEntity.md5 != null && Diff.sCanDiff) {
                child.put(KEY_LOCAL_MD5, patchEntity.md5.toLowerCase());
            } else {
                child.put(KEY_LOCAL_MD5, "null");
            }
            if (mIsRecent) {// recent request
                int index = packages.indexOf(entity.packageName);
                //only the first 15 packages get an order
                if (index >= 0 && index < 15) {
                    // Ranks start at 1: index 0 sends o=1 and index 14 sends o=15, while index 15
                    // or a package not in the list sends 0.
                    child.put(KEY_ORDER, index + 1);
                } else {
                    child.put(KEY_ORDER, 0);
                    // Unranked packages are dropped unless all packages were requested or no
                    // ranking exists.
                    if (!mIncludeAll && !isFirst) {
                        continue;
                    }
                }
            }
            jo.put(entity.packageName, child);
        }
        return jo.toString();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        String post_entity = "";
        try {
            // On JSONException the body stays an empty string, and getBytes uses the platform
            // default charset.
            post_entity = buildPostEntity();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.d("UpdateNotifyRequest", "urlbody: " + post_entity);
        byte[] data = post_entity.getBytes();
        return data;
    }
}
