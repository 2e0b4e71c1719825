package com.evrovan.androidtool.news;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrovan.androidtool.MobileTools;
import com.evrovan.androidtool.news.entity.ChannelEntity;
import com.evrovan.androidtool.news.entity.ChannelsDoc;
import com.evrovan.androidtool.util.AppConstants;
import com.evrovan.androidtool.util.NetworkRequest;
import com.evrovan.androidtool.util.PreferenceUtil;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.List;

/** Keeps a daily-refreshed copy of the server's news channel list in preferences. */
public class NewsChannelManager {

    public static final String KEY_CHANNELS_JSON = "news_channels_json";
    private static final String KEY_CHANNELS_TIME = "news_channels_time";

    private static final long MAX_AGE = 24 * 60 * 60 * 1000L;

    private static NewsChannelManager sInstance;

    private boolean mLoading;

    public static synchronized NewsChannelManager getInstance() {
        if (sInstance == null) {
            sInstance = new NewsChannelManager();
        }
        return sInstance;
    }

    public synchronized void init() {
        final Context context = MobileTools.getInstance();
        if (context == null || mLoading) {
            return;
        }
        if (System.currentTimeMillis() - PreferenceUtil.getLong(context, KEY_CHANNELS_TIME, 0) < MAX_AGE) {
            return;
        }
        mLoading = true;
        try {
            NetworkRequest.get(AppConstants.NEWS_CHANNELS_URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String json) {
                    synchronized (NewsChannelManager.this) {
                        mLoading = false;
                    }
                    if (json != null && json.length() > 0) {
                        // Merged into the user's saved channels, which the channel screen reads.
                        ChannelsDoc doc;
                        try {
                            doc = new Gson().fromJson(json, ChannelsDoc.class);
                        } catch (JsonParseException e) {
                            return;
                        }
                        if (doc == null) {
                            return;
                        }
                        List<ChannelEntity> mine = ChannelStore.loadChannels(context);
                        List<ChannelEntity> all = new ArrayList<>();
                        if (doc.show != null) all.addAll(doc.show);
                        if (doc.hide != null) all.addAll(doc.hide);
                        if (mine.isEmpty() ? doc.show != null && mine.addAll(doc.show)
                                : ChannelStore.updateChannels(mine, all)) {
                            ChannelStore.saveChannels(context, mine);
                        }
                        PreferenceUtil.putLong(context, KEY_CHANNELS_TIME, System.currentTimeMillis());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    synchronized (NewsChannelManager.this) {
                        mLoading = false;
                    }
                }
            });
        } catch (Exception e) {
            mLoading = false;
        }
    }
}
