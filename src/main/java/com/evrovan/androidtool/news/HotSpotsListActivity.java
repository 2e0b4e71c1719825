/*
 * Shows one hot-spots category. It requests the category list for the id passed in the intent,
 * turns each kept entry into an AdItem, and shows the items in a DiscoveryAdapter under a header
 * with the category name, brief and image. Requests are gated by isLoading and isNoData. The
 * scroll listener tracks the visible item range; autoPlayVideo and onResume use that range with
 * mListVideoPos, which is set from VideoPosEvent, to start a fully visible video player or release
 * all players. Package and download events only redraw the adapter.
 */
package com.evrovan.androidtool.news;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evrovan.androidtool.BaseActivity;
import com.evrovan.androidtool.R;
import com.evrovan.androidtool.appmanage.LocalPackageManager;
import com.evrovan.androidtool.downloads.ui.DownloadActivity;
import com.evrovan.androidtool.event.DownloadRemoveEvent;
import com.evrovan.androidtool.event.NewDownloadEvent;
import com.evrovan.androidtool.event.PackageAddEvent;
import com.evrovan.androidtool.event.PackageRemoveEvent;
import com.evrovan.androidtool.event.VideoPosEvent;
import com.evrovan.androidtool.model.AdItem;
import com.evrovan.androidtool.model.AppEntityBean;
import com.evrovan.androidtool.model.DiscoveryEntry;
import com.evrovan.androidtool.model.HotSpotsEntry;
import com.evrovan.androidtool.search.SearchActivity;
import com.evrovan.androidtool.util.AppConstants;
import com.evrovan.androidtool.util.NetworkRequest;
import com.evrovan.androidtool.util.PreferenceUtil;
import com.evrovan.androidtool.video.AutoPlayChecker;
import com.evrovan.androidtool.video.HVideoPlayer;
import com.evrovan.androidtool.video.HVideoPlayerNative;
import com.evrovan.androidtool.view.LoadingView;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

public class HotSpotsListActivity extends BaseActivity
        implements Response.ErrorListener, Response.Listener<HotSpotsEntry> {
    private static final String CUR_PAGE = "hot_spots";
    public static String KEY_ID = "key_id";
    public static String KEY_TITLE = "key_title";

    private View mEmptyView;
    private LoadingView mLoadingView;
    private RecyclerView mRecyclerView;
    private TextView title;
    private String mId;

    private View mHeader;
    private ImageView image_header;
    private TextView name;
    private TextView brief;

    /**
     * -1 means no list video position has been reported; only a VideoPosEvent changes it.
     */
    protected int mListVideoPos = -1;
    private DiscoveryAdapter mDiscoveryAdapter;
    private boolean isLoading;
    private boolean isNoData;
    /**
     * Set in onPause, so onResume rechecks autoplay only after a real pause and not on first
     * start.
     */
    private boolean paused;
    private int firstVisibleItem = 0;
    private int lastVisibleItem = 0;
    /**
     * Always last minus first plus one, taken from the latest scroll or resume.
     */
    private int visibleCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hot_spots_layout, true);

        String name = getIntent().getStringExtra(KEY_TITLE);
        mId = getIntent().getStringExtra(KEY_ID);

        setDragToExit(true);
        PreferenceUtil.setOnlyHome(this, 1);

        init();
        // Runs after init because init is what looks up the title view.
        title.setText(name);
    }

    private void init() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mLoadingView = (LoadingView) findViewById(R.id.loading_view);
        title = (TextView) findViewById(R.id.label_title);
        mEmptyView = findViewById(R.id.empty_view);
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.setReloadDataListener(new LoadingView.ReloadDataListener() {
            @Override
            public void onReloadData() {
                request();
            }
        });
        mEmptyView.setVisibility(View.GONE);
        mLoadingView.showLoading();

        // Inflated without a parent; it is attached only through setHeaderView, once a response
        // has items.
        mHeader = LayoutInflater.from(this).inflate(R.layout.layout_hot_spots_head, null);
        name = (TextView) mHeader.findViewById(R.id.cate_name);
        brief = (TextView) mHeader.findViewById(R.id.cate_brief);
        image_header = (ImageView)mHeader.findViewById(R.id.image_header);

        mDiscoveryAdapter = new DiscoveryAdapter(this, 1, CUR_PAGE);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mDiscoveryAdapter);
        addOnScrollListener();
        request();
    }

    /**
     * While a request is in flight, or after an empty response has set isNoData, calls return at
     * once; this includes the reload button.
     */
    private void request() {
        if (isNoData || isLoading) {
            return;
        }
        isLoading = true;
        // The query is appended straight after HOT_SPOTS_URL; for example, an id of 12 gives
        // "iv=70&category_id=12" at the end. A missing id appends the text "null".
        String url = AppConstants.HOT_SPOTS_URL + "iv=" + "70" +
                "&category_id=" + mId;
        // This activity is both listener and error listener, so the result arrives in onResponse
        // or onErrorResponse.
        NetworkRequest.get(url, HotSpotsEntry.class, this, this, false);
    }

    public void onBackButtonClicked(View view) {
        finish();
    }

    public void onSearchButtonClicked(View view) {
        startActivity(new Intent(this, SearchActivity.class));
    }

    public void onDownloadIconClicked(View view) {
        startActivity(new Intent(this, DownloadActivity.class));
    }

    private void addOnScrollListener() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (mListVideoPos != -1) {
                    // The range is widened by one on each side: with first 3 and last 7, positions
                    // 2 through 8 count as near. Near positions autoplay only once scrolling
                    // stops. Outside that range, every video is released on any state change.
                    if (firstVisibleItem - 1 <= mListVideoPos && (lastVisibleItem + 1) >= mListVideoPos) {
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            autoPlayVideo(recyclerView);
                        }
                    } else {
                        HVideoPlayer.releaseAllVideos();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                // The counts update only for a LinearLayoutManager; with any other manager they
                // keep their old values.
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                    firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    visibleCount = lastVisibleItem - firstVisibleItem + 1;
                }
            }
        });
    }

    /**
     * Walks the first visibleCount attached children; getChildAt indices count attached views, not
     * adapter positions. The first child whose player rect has top 0 and bottom equal to its
     * height, so the player is fully on screen, ends the search. Any exception is swallowed.
     */
    void autoPlayVideo(RecyclerView recyclerView) {
        try {
            if (AutoPlayChecker.isAutoPlayEnabled(this)) {
                for (int i = 0; i < visibleCount; i++) {
                    if (null != recyclerView && null != recyclerView.getChildAt(i) && null != recyclerView.getChildAt(i).findViewById(R.id.poster_video)) {
                        HVideoPlayerNative player = (HVideoPlayerNative) recyclerView.getChildAt(i).findViewById(R.id.poster_video);
                        Rect rect = new Rect();
                        player.getLocalVisibleRect(rect);
                        int videoheight = player.getHeight();
                        // Only a fully visible player starts playing
                        if (rect.top == 0 && rect.bottom == videoheight) {
                            // The player starts only when currentState is 0, 5 or 6; in any other
                            // state it is left alone. Either way the method returns here, so no
                            // release happens.
                            if (player.currentState == 0 || player.currentState == 5 || player.currentState == 6)
                                player.startVideo();
                            return;
                        }
                    }
                }
                // Reached only when no attached child has a fully visible player.
                HVideoPlayer.releaseAllVideos();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onResponse(HotSpotsEntry response) {
        try {
            isLoading = false;
            // A null response shows the error state, from which reload can request again.
            if (response == null) {
                showLoading(true);
                return;
            }
            final List<DiscoveryEntry.ListEntity> datas = response.list;
            List<AdItem> adItems = new ArrayList<>();
            // An empty list sets isNoData, so no further request is sent, and the empty view
            // replaces the list.
            if (datas == null || datas.isEmpty()) {
                isNoData = true;
                showLoading(false);
                mRecyclerView.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.VISIBLE);
                return;
            }
            showLoading(false);
            for (DiscoveryEntry.ListEntity entity : datas) {
                // filter returns true to drop an entry. Entries with no app info and apps already
                // installed are dropped, so only apps that are not installed are kept. For
                // example, of three entries, one installed and one without app info, one item
                // remains.
                if (!filter(entity.appInfo)) {
                    adItems.add(new AdItem(entity));
                }
            }
            if (adItems.size() > 0) {
                if (mRecyclerView.getVisibility() == View.GONE) {
                    mRecyclerView.setVisibility(View.VISIBLE);
                }
                mEmptyView.setVisibility(View.GONE);

                name.setText(response.name);
                brief.setText(response.brief);
                // The header is set only when at least one item survives the filter.
                mDiscoveryAdapter.setHeaderView(mHeader);
                Glide.with(this).load(response.icon)
                        .placeholder(R.color.color_icon_bg).error(R.drawable.bg_hot_spots_head).centerCrop().into(image_header);
                mDiscoveryAdapter.appendItems(adItems);
                // After appending, the list jumps back to the first position.
                mRecyclerView.scrollToPosition(0);
            } else {
                mRecyclerView.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * True shows the error state with a message; false hides the loading view. The spinner itself
     * is started only in init.
     */
    private void showLoading(boolean isError) {
        if (isError) {
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.setError(R.string.main_error);
        } else {
            mLoadingView.setVisibility(View.GONE);
        }
    }

    private boolean filter(AppEntityBean app) {
        if (app == null) {
            return true;
        }

        if (!LocalPackageManager.getInstance().isInstalled(app.pname)) {
            return false;
        }
        return true;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // isLoading is cleared so that reload can send the request again.
        isLoading = false;
        showLoading(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        // onPause released every video, so the range is read afresh here and checked without the
        // one-item widening the scroll listener uses.
        if (paused) {
            firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
            lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            visibleCount = lastVisibleItem - firstVisibleItem + 1;
            if (mListVideoPos != -1
                    && firstVisibleItem <= mListVideoPos
                    && lastVisibleItem >= mListVideoPos) {
                autoPlayVideo(mRecyclerView);
            }
        }
        paused = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        HVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onBackPressed() {
        // If HVideoPlayer.backPress() returns true, the press is consumed and the activity stays
        // open.
        if (HVideoPlayer.backPress()) return;
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void onEventMainThread(VideoPosEvent event) {
        if (event != null) {
            mListVideoPos = event.position;
        }
    }

    @Override
    public void onEventMainThread(PackageAddEvent event) {
        if (mDiscoveryAdapter != null) {
            mDiscoveryAdapter.notifyDataSetChanged();
        }
    }

    public void onEventMainThread(PackageRemoveEvent event) {
        if (mDiscoveryAdapter != null) {
            mDiscoveryAdapter.notifyDataSetChanged();
        }
    }

    public void onEventMainThread(NewDownloadEvent event) {
        if (mDiscoveryAdapter != null) {
            mDiscoveryAdapter.notifyDataSetChanged();
        }
    }

    public void onEventMainThread(DownloadRemoveEvent event) {
        if (mDiscoveryAdapter != null) {
            mDiscoveryAdapter.notifyDataSetChanged();
        }
    }
}
