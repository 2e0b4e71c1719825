/*
 * Loads per-page ad settings and hands them out by page name. Settings come from the network, from
 * a cached JSON copy in preferences, or from the bundled ad_con asset, and every source that
 * yields items passes them to applyConfigs. applyConfigs fills configMap and marks the settings
 * loaded. refreshConfig picks network or cache by the stored fetch time, and
 * loadConfigInBackground fills the map from cache or asset on a worker thread. getAdConfig reads
 * the cache on demand and falls back to built-in presets for pages with no entry.
 */
package com.evrovan.androidtool.ad;

import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.evrovan.androidtool.MobileTools;
import com.evrovan.androidtool.model.AdConfigItem;
import com.evrovan.androidtool.model.DataResponse;
import com.evrovan.androidtool.util.AppConstants;
import com.evrovan.androidtool.util.LogUtil;
import com.evrovan.androidtool.util.NetworkRequest;
import com.evrovan.androidtool.util.NetworkUtil;
import com.evrovan.androidtool.util.PreferenceUtil;
import com.evrovan.androidtool.util.Utils;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrovan.pingbacktool.PingbackSender;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdConfigManager {

    /**
     * Keyed by item id, which getAdConfig looks up by page name. The map is synchronized and the
     * flag volatile because loadConfigInBackground writes from its own thread while callers read.
     */
    private Map<String, AdConfig> configMap = Collections.synchronizedMap(new HashMap<String, AdConfig>());
    private volatile boolean configLoaded;

    private static class InstanceHolder{
        public static final AdConfigManager INSTANCE = new AdConfigManager();
    }

    public static AdConfigManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private AdConfigManager() {
        //do nothing
    }

    /**
     * A missing or malformed cache still sets configLoaded, so getAdConfig does not re-read
     * preferences on every call.
     */
    private void loadConfigFromPreferences() {
        try {
            String str = PreferenceUtil.getAdConfig(MobileTools.getInstance());
            AdConfigItem.AdConfigPayload payload = new Gson().fromJson(str, AdConfigItem.AdConfigPayload.class);
            if(payload != null && payload.items != null) {
                applyConfigs(payload.items);
            } else {
                markConfigReady();
            }
        } catch (JsonSyntaxException e) {
            markConfigReady();
        }
    }

    private void requestConfigFromNetwork() {
        if(NetworkUtil.isOnline(MobileTools.getInstance())) {
            Map<String, String> params = new HashMap<>();
            params.put("iv", "785");
            NetworkRequest.get(Utils.getUrl(AppConstants.URL_AD_CONFIG, params), AdConfigItem.AdConfigPayload.class, new Response.Listener<AdConfigItem.AdConfigPayload>() {
                @Override
                public void onResponse(AdConfigItem.AdConfigPayload response) {

                    // An empty response is reported and ignored: no cache fallback runs, the
                    // stored copy and fetch time stay as they were, and configLoaded is not
                    // touched here.
                    if (response == null || response.items == null) {
                        LogUtil.d("adcfg", "response is empty");
                        Map<String, String> map = new HashMap<>();
                        map.put("reason", "response is empty");
                        PingbackSender.sendEvent("get_adconfig_failed", map);
                        return;
                    }else {
                        applyConfigs(response.items);
                        // Saves the whole payload as JSON, so loadConfigFromPreferences and
                        // loadConfigInBackground can parse it back as the same type.
                        PreferenceUtil.saveAdConfig(MobileTools.getInstance(), new Gson().toJson(response));
                        PreferenceUtil.saveAdConfigTime(MobileTools.getInstance());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LogUtil.d("adcfg", "onFailure");
                    loadConfigFromPreferences();
                    Map<String, String> map = new HashMap<>();
                    // The reason is the HTTP status code when a response arrived, otherwise the
                    // error's string form.
                    map.put("reason", error.networkResponse != null ? String.valueOf(error.networkResponse.statusCode) : String.valueOf(error));
                    PingbackSender.sendEvent("get_adconfig_failed", map);
                }
            }, false);
        }else {
            LogUtil.d("adcfg", "initFromSp()");
            loadConfigFromPreferences();
            Map<String, String> map = new HashMap<>();
            map.put("reason", "network disconnected");
            PingbackSender.sendEvent("get_adconfig_failed", map);
        }
    }

    private void markConfigReady() {
        //用于标识配置初始化完毕
        configLoaded = true;
    }

    /**
     * When checkAdConfigTime returns false, the cache is read only if nothing has loaded yet. When
     * it returns true, the network is asked, and its failure and offline paths fall back to the
     * cache.
     */
    public void refreshConfig() {
        //需要更新时请求接口，否则读取缓存
        if(!PreferenceUtil.checkAdConfigTime(MobileTools.getInstance())) {
            //初始化配置信息，避免重复读取偏好造成资源浪费
            if(!configLoaded) {
                Log.e("adcfg", "init error");
                loadConfigFromPreferences();
            }
        } else {
            requestConfigFromNetwork();
        }
    }

    /**
     * Each call starts a new thread, and results reach configMap only through applyConfigs, so the
     * map may still be unfilled when this returns.
     */
    public void loadConfigInBackground() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String str = PreferenceUtil.getAdConfig(MobileTools.getInstance());
                    // Reads the cache as an AdConfigPayload. A null or malformed value falls back
                    // to the bundled asset.
                    AdConfigItem.AdConfigPayload response = new Gson().fromJson(str, AdConfigItem.AdConfigPayload.class);
                    if(response == null || response.items == null) {
                        loadConfigFromAssets();
                    } else {
                        applyConfigs(response.items);
                    }
                } catch (JsonSyntaxException e) {
                    loadConfigFromAssets();
                }
            }
        }).start();
    }

    private void loadConfigFromAssets() {
        // Lines are joined without separators, which is enough for JSON. A read failure keeps
        // whatever was read; if that does not parse into a response with data, nothing is applied
        // or cached.
        StringBuilder builder = new StringBuilder();
        BufferedReader reader = null;
        try {
            AssetManager am = MobileTools.getInstance().getAssets();
            reader = new BufferedReader(new InputStreamReader(am.open("ad_con")));
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
        try {
            Gson gson = new Gson();
            // The asset wraps the payload in a DataResponse, so the items sit under its data field
            // rather than at the root.
            DataResponse response = gson.fromJson(builder.toString(), DataResponse.class);

            if(response != null && response.data != null){
                applyConfigs(response.data.items);
                // Writes the asset's items into the cache as AdConfigPayload JSON.
                PreferenceUtil.saveAdConfig(MobileTools.getInstance(), gson.toJson(response.data));
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    public void clearConfigs() {
        if(configMap != null) {
            configMap.clear();
        }
    }

    /**
     * Merges into the map: ids already present are replaced, and ids missing from the new list
     * stay. Items with a null or empty priority are skipped, yet configLoaded is set even if none
     * is kept. A null list returns before the flag is set.
     */
    private void applyConfigs(List<AdConfigItem> items) {
        if(items == null) {
            return;
        }
        for (AdConfigItem item: items) {
            //只保存有优先级的配置
            if(item.priority != null && item.priority.length > 0 && !TextUtils.equals(Arrays.toString(item.priority), "[]")) {
                configMap.put(item.id, AdConfig.get(item));
            }
        }
        configLoaded = true;
    }

    /**
     * Splash and unknown pages get priority 1,4,3,2 with limit 2, and report_clean and
     * report_install get 1,4,3. boot_screen and report_lock get 4,2. The listed pages and game
     * video slots get 1,4,3 with limit 3.
     */
    public AdConfig getAdConfig(String page) {
        if(!configLoaded) {
            Log.e("adcfg", "init error");
            loadConfigFromPreferences();
        }
        AdConfig config = configMap.get(page);
        //有config对象，但是优先级数组为空，按照config为null的流程处理
        if(config != null && config.priority != null){
            return config;
        }
        switch (page){
            case "splash":
                return AdConfig.get();
            case "report_clean":
            case "report_install":
                return AdConfig.getNoYY();
            case "boot_screen":
            case "report_lock":
                return AdConfig.getNoQdTT();
            case "personal_center":
            case "detail_page":
            case "clean_cache":
            case "discovery_first":
            case "discovery_second":
            case "discovery_third":
            case "discovery_fourth":
            case "discovery_fifth":
            case "discovery_sixth":
            case "discovery_seventh":
            case "discovery_eighth":
            case "discovery_ninth":
            case "discovery_tenth":
                return  AdConfig.getDefaultShowLimit();
            default:
                if(AdSlots.GameVideoSlots.getInstance().getSlotIds().contains(page)){
                    return AdConfig.getDefaultShowLimit();
                }
                return AdConfig.get();
        }
    }
}
