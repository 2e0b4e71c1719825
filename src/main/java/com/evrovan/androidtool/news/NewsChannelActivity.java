/*
 * Runs the channel management screen: a four-column grid holding the user's channels and the other
 * channels, with drag support through ItemTouchHelper. On a server response, the channels saved in
 * ChannelStore are reconciled with the server's show and hide lists; when nothing is saved, the
 * server's show list becomes the user's list. On destroy, the adapter's current list is saved if
 * loading finished, the index of the channel passed in the intent goes to ChannelTracker, and a
 * RefreshNewsEvent reports whether anything changed. A failed request closes the screen.
 */
package com.evrovan.androidtool.news;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.View;

import com.evrovan.androidtool.BaseActivity;
import com.evrovan.androidtool.R;
import com.evrovan.androidtool.news.entity.ChannelEntity;
import com.evrovan.androidtool.news.entity.ChannelsDoc;
import com.evrovan.androidtool.util.AppConstants;
import com.evrovan.androidtool.util.NetworkRequest;
import com.evrovan.androidtool.util.Utils;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class NewsChannelActivity extends BaseActivity
        implements Response.ErrorListener, Response.Listener<ChannelsDoc> {

    public static final String EXTRA_CHANNEL_ID = "extra_channel_id";

    private RecyclerView mRecy;
    private ChannelAdapter channelAdapter;
    private boolean isChanged;
    private String channelId;
    /**
     * Defaults to 0 and stays 0 when no channel id was passed or the id is not in the final list.
     */
    private int channelIndex;
    /**
     * Guards the save in onDestroy, so a failed or unfinished load does not overwrite the stored
     * channels with empty lists.
     */
    private boolean channelsLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_channel);
        channelId = getIntent().getStringExtra(EXTRA_CHANNEL_ID);

        mRecy = (RecyclerView) findViewById(R.id.recy);
        setTitle("频道管理");
        init();
    }

    private void init() {
        // The adapter starts with empty lists; the real data arrives through setChannels in
        // onResponse.
        ArrayList<ChannelEntity> myChannels = new ArrayList<>();
        ArrayList<ChannelEntity> moreChannels = new ArrayList<>();

        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        mRecy.setLayoutManager(gridLayoutManager);
        DiscoveryTouchCallback touchCallback = new DiscoveryTouchCallback();
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(touchCallback);
        itemTouchHelper.attachToRecyclerView(mRecy);
        channelAdapter = new ChannelAdapter(this, itemTouchHelper, myChannels, moreChannels);

        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With a span count of 4, four one-cell items fit in each row.
                int viewType = channelAdapter.getItemViewType(position);
                // View types 1 and 3 take one cell, all others the full row
                return viewType == 1
                        || viewType == 3 ?
                        1 : 4;
            }
        });
        mRecy.setAdapter(channelAdapter);

        channelAdapter.setOnItemClickListener(new ChannelAdapter.ChannelClickListener() {
            @Override
            public void onItemClick(View view, int position) {

            }
        });

        initChannelsData();
    }

    private void initChannelsData() {
        NetworkRequest.get(AppConstants.NEWS_CHANNELS_URL, ChannelsDoc.class, this, this, false);
    }

    @Override
    public void onResponse(ChannelsDoc response) {
        // A null response leaves the grid empty and channelsLoaded false, so nothing is saved on
        // exit.
        if (response == null) {
            return;
        }
        isChanged = false;
        List<ChannelEntity> moreChannels = new ArrayList<>();
        List<ChannelEntity> myChannels = ChannelStore.loadChannels(NewsChannelActivity.this);
        // With nothing saved, the server's show list becomes the user's channels and its hide list
        // the extra ones, and the result always counts as changed.
        if (myChannels == null || myChannels.isEmpty()) {
            List<ChannelEntity> s = response.show;
            List<ChannelEntity> h = response.hide;
            myChannels = new ArrayList<>();
            if (s != null) {
                myChannels.addAll(s);
            }
            if (h != null) {
                moreChannels.addAll(h);
            }
            isChanged = true;
        } else {
            ArrayList<ChannelEntity> allChannels = new ArrayList<>();
            if (response.show != null) {
                allChannels.addAll(response.show);
            }
            if (response.hide != null) {
                allChannels.addAll(response.hide);
            }
            // The change flag comes from updateChannels. moreChannels receives allChannels only
            // after that call, so any changes the call makes to that list carry over.
            isChanged = ChannelStore.updateChannels(myChannels, allChannels);
            moreChannels.addAll(allChannels);
        }
        reloadChannels(myChannels, moreChannels);
        channelsLoaded = true;
    }

    private void reloadChannels(List<ChannelEntity> myChannels,
                                List<ChannelEntity> moreChannels) {
        channelAdapter.setChannels(myChannels, moreChannels);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Utils.showToast(this, "加载失败，请重试", 0);
        // onDestroy still runs after finish(): it skips the save because channelsLoaded is false,
        // but it still sets the tracker index and posts the refresh event.
        finish();
    }

    @Override
    protected void onDestroy() {
        // The user's final order is saved on every exit once the channels have loaded, even if
        // nothing was edited.
        List<ChannelEntity> newChannels = channelAdapter.getMyChannels();
        if (channelsLoaded) {
            ChannelStore.saveChannels(this, newChannels);
        }

        // Finds the passed channel by id in the final list; for example, a channel at position 2
        // gives an index of 2. Each channel's getId() must be non-null here.
        if (!TextUtils.isEmpty(channelId)) {
            for (int i = 0; i < newChannels.size(); i++) {
                if (newChannels.get(i).getId().equals(channelId)) {
                    channelIndex = i;
                    break;
                }
            }
        }
        // The index is set before the event is posted below.
        ChannelTracker.getInstance().setChannelIndex(channelIndex);
        super.onDestroy();
        // True if loading reconciled a change or the adapter reports the user edited the channels.
        EventBus.getDefault().post(new RefreshNewsEvent(isChanged ||
                channelAdapter.hasChannelsChanged()));
    }
}
