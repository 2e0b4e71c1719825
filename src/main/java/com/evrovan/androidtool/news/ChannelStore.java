package com.evrovan.androidtool.news;

import android.content.Context;
import android.text.TextUtils;

import com.evrovan.androidtool.news.entity.ChannelEntity;
import com.evrovan.androidtool.util.PreferenceUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** The user's own news channels, in their order, kept in preferences as JSON. */
public class ChannelStore {

    private static final String KEY_MY_CHANNELS = "news_my_channels";

    /** The stored channels, or an empty list when none were saved. */
    public static List<ChannelEntity> loadChannels(Context context) {
        String json = PreferenceUtil.getString(context, KEY_MY_CHANNELS, "");
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        try {
            List<ChannelEntity> list = new Gson().fromJson(json, new TypeToken<List<ChannelEntity>>() {
            }.getType());
            return list != null ? list : new ArrayList<ChannelEntity>();
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    public static void saveChannels(Context context, List<ChannelEntity> channels) {
        PreferenceUtil.putString(context, KEY_MY_CHANNELS,
                new Gson().toJson(channels != null ? channels : new ArrayList<ChannelEntity>()));
    }

    /**
     * Merges the server's channels into the user's: channels the server dropped leave myChannels,
     * kept ones take the server's name, and the ones already in myChannels leave allChannels, so
     * allChannels ends as the extra list. Returns whether myChannels changed.
     */
    public static boolean updateChannels(List<ChannelEntity> myChannels, List<ChannelEntity> allChannels) {
        boolean changed = false;
        Iterator<ChannelEntity> it = myChannels.iterator();
        while (it.hasNext()) {
            ChannelEntity mine = it.next();
            int index = allChannels.indexOf(mine);
            if (index < 0) {
                it.remove();
                changed = true;
            } else {
                ChannelEntity server = allChannels.get(index);
                if (!TextUtils.equals(mine.getName(), server.getName())) {
                    mine.setName(server.getName());
                    changed = true;
                }
            }
        }
        allChannels.removeAll(myChannels);
        return changed;
    }
}
