/*
 * Shows a paged feed of discovery entries in a RecyclerView, fetching PAGE_SIZE entries at a time
 * from the server offset held in mStart, and inserting ad items at computed positions as the ad
 * manager reports them. Requests go through requestWithType and return to a
 * DiscoveryResponseListener, which drops entries whose app is installed and then replaces,
 * prepends or appends items depending on the request type. When the server returns an empty page,
 * the offset wraps back to 0. Most paths that start a request first check and set the shared
 * mLoading flag, so scrolling, layout, footer clicks and refresh events do not stack requests. A
 * touch-interception layout drives the pull-down header, a timed top message reports refresh
 * results, and list video is started or released as scrolling settles.
 */
package com.evrovan.androidtool.news;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bykv.vk.openvk.TTNtExpressObject;
import com.qq.e.ads.nativ.express2.NativeExpressADData2;
import com.evrovan.androidtool.R;
import com.evrovan.androidtool.event.DownloadRemoveEvent;
import com.evrovan.androidtool.event.NewDownloadEvent;
import com.evrovan.androidtool.event.PackageAddEvent;
import com.evrovan.androidtool.event.PackageRemoveEvent;
import com.evrovan.androidtool.event.VideoPosEvent;
import com.evrovan.androidtool.fragment.SafeBaseFragment;
import com.evrovan.androidtool.home.ClickToTopListener;
import com.evrovan.androidtool.interfaces.NonProguard;
import com.evrovan.androidtool.model.AppEntityBean;
import com.evrovan.androidtool.model.AdItem;
import com.evrovan.androidtool.model.DiscoveryEntry;
import com.evrovan.androidtool.util.AppConstants;
import com.evrovan.androidtool.util.AppUtil;
import com.evrovan.androidtool.util.NetworkRequest;
import com.evrovan.androidtool.util.PreferenceUtil;
import com.evrovan.androidtool.util.Utils;
import com.evrovan.androidtool.video.AutoPlayChecker;
import com.evrovan.androidtool.video.HVideoPlayer;
import com.evrovan.androidtool.video.HVideoPlayerNative;
import com.evrovan.androidtool.view.LoadingView;
import com.evrovan.androidtool.view.loading.LoadingBall;
import com.evrovan.androidtool.view.observablescrollview.TouchInterceptionFrameLayout;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrovan.pingbacktool.PingbackSender;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as its own pull-refresh listener (onRefresh) and loading-view reload listener
 * (onReloadData), and handles the tab's click-to-top request.
 */
public class DiscoveryFragment extends SafeBaseFragment implements ClickToTopListener, NonProguard, PullRefreshHeaderLayout.RefreshListener, LoadingView.ReloadDataListener {

    /**
     * Sent as "limit". mStart advances by this amount after each non-empty page, however many
     * entries survive filtering; for example, start 16 becomes 24.
     */
    private static final int PAGE_SIZE = 8;

    /**
     * Passed to the adapter and reported as "page" in the enter_tab pingback.
     */
    private static final String CUR_PAGE = "discovery";

    /**
     * Each DiscoveryResponseListener carries one of these. BOTTOM appends, or replaces when
     * nothing is counted. TOP prepends and shows the top message. AUTO appends, and when an empty
     * page follows shown items it shows a retry footer instead of restarting at once.
     */
    public static final int REFRESH_TO_BOTTOM = 0;
    public static final int REFRESH_TO_TOP = 1;
    public static final int REFRESH_TO_AUTO = 2;
    
    private DiscoveryAdapter mDiscoveryAdapter;
    private PullRefreshHeaderLayout refreshLayout;
    private RecyclerView mRecyclerView;
    private LoadingView mLoadingView;
    private TextView message;
    private LoadingBall footLoadingBall;
    private TextView mFooterTv;
    private View mFooterView;
    private TouchInterceptionFrameLayout interceptionLayout;

    /**
     * Offset of the next page. It is restored from preferences on start and set to 0 whenever the
     * feed wraps.
     */
    private int mStart = 0;
    /**
     * Items shown since the last wrap. A value of 0 makes the next non-empty page replace the
     * list, not extend it.
     */
    private int count = 0;
    /**
     * Counts restarts from offset 0. Once it is above 0, an empty page with nothing counted shows
     * the error view instead of looping again.
     */
    private int loopTimes = 0;
    /**
     * True from the moment a request is started until its response shows items, shows a footer
     * message or fails.
     */
    private boolean mLoading = false;
    /**
     * Set by an empty page. Scrolling to the bottom then shows the retry footer and requests again
     * from offset 0.
     */
    private boolean mEnd = false;

    private DiscoveryAdManager mAdManager;
    /**
     * Record whether each ad slot was inserted since the last page, because each slot's position
     * shifts by one depending on the other. Both are cleared on every non-empty page.
     */
    private boolean isPos_1AdShowed = false;
    private boolean isPos_2AdShowed = false;

    /**
     * Adapter position of the list video, set by VideoPosEvent. While it is -1, scroll and resume
     * skip all video handling.
     */
    protected int mListVideoPos = -1;

    private Context mContext;
    /**
     * Posts removeTopMessage after a delay; onSafeDestroy removes the pending callback.
     */
    private Handler handler = new Handler();

    /**
     * Set when the footer is attached on the first page with shown items. isSlideToView subtracts
     * the footer's height only once this is set.
     */
    private boolean hasFoot = false;

    /**
     * Set by onSafePagePause so that onSafeResume restarts video only after a page pause.
     */
    private boolean paused;

    @Override
    protected int getContentViewResId() {
        return R.layout.fragment_discovery_layout;
    }

    /**
     * Uses mRecyclerView, which onSafeViewCreated assigns, so that callback must run before this
     * one.
     */
    @Override
    protected void onSafeActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onSafeActivityCreated(savedInstanceState);
        mContext = getActivity();
        mDiscoveryAdapter = new DiscoveryAdapter(getActivity(), 0, CUR_PAGE);
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setAdapter(mDiscoveryAdapter);
    }

    @Override
    protected void onSafeCreate(@Nullable Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // Delivers the onEvent and onEventMainThread methods below. This registration happens
        // before the adapter exists, which is why those handlers null-check it.
        EventBus.getDefault().register(this);
        sendTabClickPingBack();
    }

    @Override
    protected void onSafeViewCreated(View view, Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mLoadingView = (LoadingView) view.findViewById(R.id.loading_view);
        refreshLayout = (PullRefreshHeaderLayout) view.findViewById(R.id.swipe_layout);
        message = (TextView) view.findViewById(R.id.message);
        refreshLayout.setListener(this);
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.setReloadDataListener(new LoadingView.ReloadDataListener() {
            @Override
            public void onReloadData() {
                request();
            }
        });
        mLoadingView.showLoading();
        mLoadingView.setReloadDataListener(this);
        addOnScrollListener();
        addLayoutChangeListener();
        // Inflated without a parent and attached through the adapter later. Clicking it loads the
        // next page unless the feed is at its end or already loading.
        mFooterView = LayoutInflater.from(getActivity()).inflate(
                R.layout.layout_listview_footer_new, null);
        mFooterTv = (TextView) mFooterView.findViewById(R.id.footertext);
        footLoadingBall = (LoadingBall) mFooterView.findViewById(R.id.loading_ball);
        mFooterView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!mEnd && !mLoading) {
                    mLoading = true;
                    showFooterLoading();
                    request();
                }
            }
        });
        interceptionLayout = (TouchInterceptionFrameLayout) view.findViewById(R.id.interception_layout);
        interceptionLayout.setScrollInterceptionListener(mInterceptionListener);
        // Resumes today's saved offset; a new day starts again from 0.
        mStart = getDiscoveryStart(getActivity());
        // Set while the first page loads, so the first layout does not ask for the same page again.
        mLoading = true;
        request();
        // Routes each slot's result to updateView under the key "pos_1" or "pos_2". handleResponse
        // asks for ads after every shown page.
        mAdManager = new DiscoveryAdManager(getActivity(), new DiscoveryAdManager.AdCallback() {
            @Override
            public <T> void onFirstAd(String slotID, T ad, boolean retNotEmpty, int adType) {
                updateView(slotID, "pos_1", ad, retNotEmpty, adType);
            }

            @Override
            public <T> void onSecondAd(String slotID, T ad, boolean retNotEmpty, int adType) {
                updateView(slotID, "pos_2", ad, retNotEmpty, adType);
            }
        });
    }

    private void request() {
        requestWithType(REFRESH_TO_BOTTOM);
    }
    
    /**
     * Ignores null ads. The slot flag is set before the type check, so an ad of any other type
     * adds no item but still shifts the other slot's position.
     */
    private <T>void updateView(String slotID, String pos, T ad, boolean retNotEmpty, int adType) {
        if (ad == null) {
            return;
        }
        int position;  // ad insert position
        if (pos.equals("pos_1")) {
            isPos_1AdShowed = true;
            if (retNotEmpty) {    // 插入第二个位置
                position = 1;
                // Caps the slot at adType. For example, adType 8 gives 1 and adType 0 gives 0.
                position = Math.min(position, adType);
            } else {    // 从列表末尾倒着计算插入位置，计算时算上第二个广告的插入
                position = 1;
                // Example: 16 items, adType 8, second ad not yet inserted gives 16 - 8 + 1 - 0 =
                // 9.
                position = mDiscoveryAdapter.getDataCount() - adType
                        + Math.min(position, adType) - (isPos_2AdShowed ? 1 : 0);
            }
        } else {
            isPos_2AdShowed = true;
            if (retNotEmpty) {    // 插入第四个（index为3）的位置，如果第一个广告位没有展示则提前一个位置
                position = 3;
                // Example: adType 8 gives 3 when the first ad was inserted and 2 when it was not.
                position = Math.min(position, adType) - (!isPos_1AdShowed ? 1 : 0);
            } else {
                position = 3;
                // Example: 16 items and adType 8 give 16 - 8 + 3 - 1 = 10.
                position = mDiscoveryAdapter.getDataCount() - adType
                        + Math.min(position, adType) - 1;
            }
        }
        // Both branches wrap the ad in an AdItem, store the slot ID in its title and insert it at
        // the computed position.
        if (ad instanceof TTNtExpressObject) {
            TTNtExpressObject adData = (TTNtExpressObject) ad;
            AdItem item = new AdItem(adData);
            item.title = slotID;
            mDiscoveryAdapter.addItem(position, item);
        } else if (ad instanceof NativeExpressADData2) {
            NativeExpressADData2 adData = (NativeExpressADData2) ad;
            AdItem item = new AdItem(adData);
            item.title = slotID;
            mDiscoveryAdapter.addItem(position, item);
        }
    }

    /**
     * Builds a GET URL from limit, iv and the current start. A fresh listener per request keeps
     * requestType, so each response knows how to merge its page.
     */
    private void requestWithType(final int requestType) {
        Map map = new HashMap<>();
        map.put("limit", String.valueOf(PAGE_SIZE));
        map.put("iv", "70");
        map.put("start", String.valueOf(mStart));
        String url = Utils.getUrl(AppConstants.DISCOVERY_URL, map);
        DiscoveryResponseListener listener = new DiscoveryResponseListener(requestType);
        NetworkRequest.get(url, DiscoveryEntry.class, listener, listener, false);
    }

    /**
     * 在RecyclerView layout完成时检测是否已经滑到了最下方，如果是则加载更多
     */
    private void addLayoutChangeListener() {
        // Handles the case where a short list already shows its bottom, so no scroll event would
        // ever load more.
        mRecyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Skips layouts while a pull has shifted the list down through setTop in
                // onMoveMotionEvent. The listener removes itself after the first layout at top 0,
                // and handleResponse adds it again each time it replaces the list.
                if (top == 0) {
                    mRecyclerView.removeOnLayoutChangeListener(this);
                    boolean isSlideToBottom = isSlideToView();
                    if (isSlideToBottom && !mEnd && !mLoading) {
                        mLoading = true;
                        showFooterLoading();
                        requestWithType(REFRESH_TO_AUTO);
                    }
                }
            }
        });
    }

    private void addOnScrollListener() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 处理视频
                if (mListVideoPos != -1) {
                    // Releases every video once the video row leaves the cached visible range.
                    // While the row is visible, playback is retried only when scrolling stops.
                    if (!(firstVisibleItem <= mListVideoPos && lastVisibleItem >= mListVideoPos)) {
                        HVideoPlayer.releaseAllVideos();
                    } else {
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            autoPlayVideo(recyclerView);
                        }
                    }
                }
                try {
                    // Reaching the bottom while idle loads the next page and sends a "more"
                    // pingback. If the feed has ended and items exist, it shows the retry footer
                    // and restarts from offset 0.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && Utils.isSlideToBottom(recyclerView)) {
                        if (mEnd == false) {
                            if (mLoading == false) {
                                mLoading = true;
                                showFooterLoading();
                                request();
                                sendRequestPingback("more");
                            }
                        } else {
                            if (mDiscoveryAdapter.getDataCount() != 0) {
                                showFooterLoadingMessage(getString(R.string.m_loading_data_retry));
                                if (mLoading == false) {
                                    mLoading = true;
                                    reRequest();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                    // Caches the visible range used by the video checks and autoPlayVideo.
                    firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    visibleCount = lastVisibleItem - firstVisibleItem + 1;
                }
            }
        });
    }

    private void reRequest() {
        reRequest(REFRESH_TO_BOTTOM);
    }

    /**
     * Restarts paging from offset 0 and counts the loop. handleResponse reads that count to stop
     * repeated empty pages.
     */
    private void reRequest(int requestType) {
        mStart = 0;
        loopTimes++;
        requestWithType(requestType);
    }

    /**
     * Starts the first child whose poster_video view is fully on screen, meaning its local visible
     * rect runs from 0 to its full height. Playback starts only when currentState is 0, 5 or 6,
     * and the search stops there. If no child qualifies, all videos are released. The index is a
     * child index capped by visibleCount, not an adapter position.
     */
    void autoPlayVideo(final RecyclerView view) {
        try{/*
         * 先检查是否允许自动播放视频
         */
            if (!AutoPlayChecker.canAutoPlay(getActivity())) return;
            /*
             * 遍历可见Item，找到完整显示的视频后播放并结束遍历
             */
            for (int i = 0; i < visibleCount; i++) {
                if(view!=null && view.getChildAt(i)!=null && view.getChildAt(i).findViewById(R.id.poster_video)!=null) {
                    HVideoPlayerNative videoPlayer = (HVideoPlayerNative) view.getChildAt(i).findViewById(R.id.poster_video);

                    Rect rect = new Rect();
                    videoPlayer.getLocalVisibleRect(rect);

                    int videoheight = videoPlayer.getHeight();

                    if (rect.top == 0 && rect.bottom == videoheight) {
                        if (videoPlayer.currentState == 0
                                || videoPlayer.currentState == 5
                                || videoPlayer.currentState == 6) {
                            videoPlayer.startVideo();
                        }
                        return;
                    }
                }
            }
            HVideoPlayer.releaseAllVideos();
        }catch(Exception e){}
    }

    /**
     * Recomputes the visible range because onScrolled may not have run since the pause. Video
     * restarts only after onSafePagePause, and only when the video row is in range.
     */
    @Override
    public void onSafeResume() {
        super.onSafeResume();
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
            lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            visibleCount = lastVisibleItem - firstVisibleItem + 1;
        }
        if (paused && mListVideoPos != -1 && (firstVisibleItem <= mListVideoPos && lastVisibleItem >= mListVideoPos)) {
            autoPlayVideo(mRecyclerView);
        }
        paused = false;
    }

    /**
     * Sends the enter_tab pingback on every page resume, in addition to the one sent from
     * onSafeCreate.
     */
    @Override
    protected boolean onSafePageResume() {
        sendTabClickPingBack();
        return super.onSafePageResume();
    }

    private void sendTabClickPingBack() {
        Map<String, String> map = new HashMap<>();
        map.put("page", CUR_PAGE);
        PingbackSender.sendPingback("enter_tab", map);
    }

    @Override
    protected boolean onSafePagePause() {
        paused = true;
        return super.onSafePagePause();
    }

    @Override
    public void onSafePause() {

    }

    /**
     * Hiding the fragment stops any playing video.
     */
    @Override
    protected void onSafeHiddenChanged(boolean hidden) {
        super.onSafeHiddenChanged(hidden);
        if (hidden) {
            HVideoPlayer.releaseAllVideos();
        }
    }

    /**
     * Removes the pending top-message removal so it cannot run on the destroyed view.
     */
    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        EventBus.getDefault().unregister(this);
        handler.removeCallbacks(removeTopMessage);
    }

    /**
     * Written by onScrolled and onSafeResume. visibleCount bounds the child loop in autoPlayVideo.
     */
    private int firstVisibleItem = 0;
    private int lastVisibleItem = 0;
    private int visibleCount = 0;
    @Override
    public void clickToTop() {
        // Acts only when the list can scroll up. It jumps without animation, then rebinds every
        // row.
        if (mRecyclerView != null && mDiscoveryAdapter != null && Utils.canScrollVertically(-1, mRecyclerView)) {
            mRecyclerView.scrollToPosition(0);
            mDiscoveryAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onReloadData() {
        request();
    }


    /**
     * true shows the loading view in its error state, whose reload calls onReloadData. false hides
     * it entirely.
     */
    private void showLoading(boolean isInfoCur) {
        if (isInfoCur) {
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.setError(R.string.main_error);
        } else {
            mLoadingView.hideLoading();
            mLoadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true to drop an entry: a null bean, or a package that AppUtil reports as installed.
     */
    private boolean filter(AppEntityBean bean) {
        if (bean == null)
            return true;
        if (AppUtil.isInstalled(mContext, bean.pname))
            return true;
        return false;
    }
    
    class DiscoveryResponseListener implements Response.ErrorListener, Response.Listener {

        private int requestType;

        public DiscoveryResponseListener(int requestType) {
            this.requestType = requestType;
        }

        @Override
        public void onResponse(Object discoveryListEntry) {
            handleResponse((DiscoveryEntry)discoveryListEntry);
        }

        /**
         * Responses that arrive after the fragment is detached are ignored. A non-empty page
         * advances the offset and saves it together with the request time before filtering.
         */
        public void handleResponse(DiscoveryEntry discoveryListEntry) {
            if (!isAdded()) {
                return;
            }
            if (discoveryListEntry != null && discoveryListEntry.list != null && discoveryListEntry.list.size() > 0) {
                mStart = mStart + PAGE_SIZE;
                saveDiscoveryStart();
                saveLastDiscoveryTime(mContext);
                List<AdItem> items = new ArrayList<>();
                for (DiscoveryEntry.ListEntity entity : discoveryListEntry.list) {
                    if (!filter(entity.appInfo)) {
                        items.add(new AdItem(entity));
                    }
                }
                int size = items.size();
                boolean hasCur = size > 0;
                // Every entry was filtered out, so the next page is fetched at once from the
                // already advanced offset and mLoading stays set. For example, 8 installed apps
                // move mStart from 8 to 16 and trigger another request.
                if (!hasCur) {
                    boolean replace = false;
                    mEnd = replace;
                    if (requestType == REFRESH_TO_TOP) {
                        requestToUp();
                    } else {
                        requestWithType(REFRESH_TO_AUTO);
                    }
                    return;
                } else {
                    if (mRecyclerView.getVisibility() == View.GONE) {
                        mRecyclerView.setVisibility(View.VISIBLE);
                    }
                    // Attaches the footer only once, on the first page that shows items.
                    if (count == 0 && hasFoot == false) {
                        hasFoot = true;
                        mDiscoveryAdapter.setFooterView(mFooterView);
                    }
                    hideFooter();
                    mEnd = false;
                    boolean needUpdate = false;
                    // Cleared so that the ads requested for this page compute their positions from
                    // scratch.
                    isPos_1AdShowed = false;
                    isPos_2AdShowed = false;
                    // With nothing counted (the first page or after a wrap), the list is replaced
                    // and the layout check re-armed, so a short list loads more. A TOP refresh
                    // over existing items prepends them and passes needUpdate as true to
                    // requestAd2.
                    if (count <= 0) {
                        addLayoutChangeListener();
                        if (requestType == REFRESH_TO_TOP) {
                            setTopMessage(getString(R.string.discovery_pull_success, items.size()), true);
                        }
                        mDiscoveryAdapter.replaceItems(items);
                    } else {
                        if (requestType == REFRESH_TO_TOP) {
                            needUpdate = true;
                            mDiscoveryAdapter.prependItems(items);
                            setTopMessage(getString(R.string.discovery_pull_success, items.size()), true);
                        } else {
                            mDiscoveryAdapter.appendItems(items);
                        }
                    }
                    mAdManager.requestAd2(needUpdate, items.size());
                    count += size;
                }
            } else {
                // An empty or null page saves the unchanged offset and marks the end.
                saveDiscoveryStart();
                mEnd = true;

                // Already restarted once and still nothing counted: paging resets, the list hides
                // and the error view appears. Example: a saved offset of 40 past the end gives an
                // empty page with loopTimes 0, so it restarts from 0. If that request is also
                // empty, this branch runs.
                if (count <= 0 && loopTimes > 0) {
                    mStart = 0;
                    count = 0;
                    refreshLayout.reset();
                    mRecyclerView.setVisibility(View.GONE);
                    showLoading(true);
                    return;
                }

                // Zeroing count makes the next shown page replace the list.
                int nowCount = count;
                count = 0;
                // An AUTO load after shown items only resets the offset and shows the retry
                // footer. Any other case restarts from 0 at once, keeping mLoading set.
                if (requestType == REFRESH_TO_AUTO && nowCount != 0) {
                    mStart = 0;
                    showFooterLoadingMessage(getString(R.string.m_loading_data_retry));
                } else {
                    mLoading = true;
                    reRequest(requestType);
                    return;
                }
            }
            // Reached only after a shown page or the AUTO retry case, which hide the loading view
            // and free mLoading.
            showLoading(false);
            mLoading = false;

        }

        @Override
        public void onErrorResponse(VolleyError error) {
            if (!isAdded()) {
                return;
            }
            mLoading = false;
            if (mDiscoveryAdapter.getDataCount() == 0) {
                showLoading(true);
            } else {
                if (requestType == REFRESH_TO_TOP) {
                    setTopMessage(getString(R.string.discovery_pull_fail), false);
                } else {
                    showFooterLoadingMessage(getString(R.string.load_error_offline));
                }
            }
        }
    }

    public void onEventMainThread(VideoPosEvent event) {
        if (event != null) {
            mListVideoPos = event.position;
        }
    }

    /**
     * Each of these four events only rebinds every row. The null check covers events that arrive
     * before the adapter is created.
     */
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


    /**
     * Tab re-tap: always scrolls to the top. It then shows the header loading state and requests a
     * page to prepend, but only when no refresh or load is running and items already exist.
     */
    public void onEvent(RefreshChannelNewsEvent event) {
        sendRequestPingback("click_tab");
        mRecyclerView.scrollToPosition(0);
        if (!refreshLayout.isRefreshing() && !mLoading && mDiscoveryAdapter.getDataCount() > 0) {
            refreshLayout.showLoading();
            requestToUp();
        }
    }

    /** The channel screen closed; changed channels reload the feed as a tab re-tap does. */
    public void onEvent(RefreshNewsEvent event) {
        // Unlike the tab event, the list scrolls only when a refresh actually starts.
        if (event.changed && !refreshLayout.isRefreshing() && !mLoading && mDiscoveryAdapter.getDataCount() > 0) {
            mRecyclerView.scrollToPosition(0);
            refreshLayout.showLoading();
            requestToUp();
        }
    }

    private void requestToUp() {
        requestWithType(REFRESH_TO_TOP);
    }

    /**
     * Runs when the pull header releases into refresh. It sends a "pull" pingback and prepends a
     * new page, without checking mLoading.
     */
    @Override
    public void onRefresh() {
        sendRequestPingback("pull");
        requestToUp();
    }

    private void sendRequestPingback(String type) {
        Map<String, String> map = new HashMap<>();
        map.put("type", type);
        PingbackSender.sendPingback("req_discovery", map);
    }

    /**
     * Decides whether the frame takes a drag away from the list. An upward drag is taken only
     * while the header is refreshing. A downward drag is taken when nothing is loading and the
     * first item is fully visible; the cast relies on the LinearLayoutManager set in
     * onSafeActivityCreated.
     */
    private TouchInterceptionFrameLayout.TouchInterceptionListener mInterceptionListener = new TouchInterceptionFrameLayout.TouchInterceptionListener() {
        @Override
        public boolean shouldInterceptTouchEvent(MotionEvent ev, boolean moving, float diffX, float diffY) {
            Log.d("touch", "shouldInterceptTouchEvent() called with: ev = [" + ev + "], moving = [" + moving + "], diffX = [" + diffX + "], diffY = [" + diffY + "]");
            if (!moving) return false;

            if (diffY <= 0) {       //moving上滑
                if (refreshLayout.isRefreshing()) {
                    return true;
                }
            } else {                //moving下滑
                RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
                return !mLoading && (((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition()) == 0;
            }

            return false;
        }

        @Override
        public void onDownMotionEvent(MotionEvent ev) {
            // A new touch while the header is idle calls completeRefresh on it.
            if (refreshLayout.isRefreshing()) {
                return;
            }
            refreshLayout.completeRefresh();
        }

        @Override
        public void onMoveMotionEvent(MotionEvent ev, float diffX, float diffY) {
            if (refreshLayout.isRefreshing()) {
                return;
            }
            // Moves the list half the finger distance, so a 100 px drag shifts it by 50 px. The
            // shifted top is what the layout listener's top check reads.
            diffY = diffY / 2f;
            mRecyclerView.setTop((int)diffY);
            refreshLayout.setDiffY(diffY);
        }

        @Override
        public void onUpOrCancelMotionEvent(MotionEvent ev) {
            if (refreshLayout.isRefreshing()) {
                return;
            }
            // Hands the drag to the header on release, unless it is already refreshing.
            refreshLayout.release();
        }
    };

    /**
     * Cancelled before each new message or removal, so only one animator drives the message at a
     * time.
     */
    private ValueAnimator topMessageOutAnimator;
    private Runnable removeTopMessage = new Runnable() {
        @Override
        public void run() {
            removeTopMessage();
        }
    };

    /**
     * When the header reports state 3, it collapses to height 0 over 500 ms. The message then
     * slides up out of view: with a height of 40, y moves from 0 to -40.
     */
    public void removeTopMessage() {
        if (refreshLayout.getState() == 3) {
            refreshLayout.animateHeight(0, 500L);
        }
        if (topMessageOutAnimator != null) {
            topMessageOutAnimator.cancel();
        }
        topMessageOutAnimator = ValueAnimator.ofInt(message.getHeight(), 0);
        topMessageOutAnimator.setDuration(500);
        topMessageOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animatedValue = (Integer) animation.getAnimatedValue();
                message.setY(animatedValue - message.getHeight());
            }
        });
        topMessageOutAnimator.start();
    }

    /**
     * 设置置顶消息，并弹出，1s后消失
     */
    public void setTopMessage(String s, boolean isSuccess) {
        if (message == null) return;
        // Reports the message height to the header before the message is placed at y 0 and styled
        // as success or failure.
        refreshLayout.onRefreshSettled(message.getHeight());
        message.setY(0);
        message.setText(s);
        if (isSuccess) {
            message.setTextColor(Color.parseColor("#2596ff"));
            message.setBackgroundColor(Color.parseColor("#e7f3ff"));
        } else {
            message.setTextColor(Color.parseColor("#ff8a00"));
            message.setBackgroundColor(Color.parseColor("#fff3e5"));
        }
        if (topMessageOutAnimator != null) {
            topMessageOutAnimator.cancel();
        }
        // Widens the message from two thirds to the full layout width over 500 ms; for example,
        // 900 px gives 600 to 900.
        ValueAnimator widthAnimator = ValueAnimator.ofInt(interceptionLayout.getWidth() * 2 / 3, interceptionLayout.getWidth());
        widthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams params = message.getLayoutParams();
                params.width = (int)animation.getAnimatedValue();
                message.setLayoutParams(params);
            }
        });
        widthAnimator.setDuration(500);
        widthAnimator.start();
        // Reschedules any pending removal, so the newest message always stays for the full 1000
        // ms.
        handler.removeCallbacks(removeTopMessage);
        handler.postDelayed(removeTopMessage, 1000);
    }

    private void saveDiscoveryStart() {
        PreferenceUtil.setDiscoveryPage(mContext, mStart);
    }

    /**
     * A saved offset is used only when the last non-empty page was fetched today; otherwise paging
     * starts from 0.
     */
    private int getDiscoveryStart(Context context) {
        long lastRequest = getLastDiscoveryTime(context);
        if (!DateUtils.isToday(lastRequest)) {
            return 0;
        }
        return PreferenceUtil.getDiscoveryPage(context);
    }

    private long getLastDiscoveryTime(Context context) {
        return PreferenceUtil.getDiscoveryRequestTime(context);
    }

    private void saveLastDiscoveryTime(Context context) {
        PreferenceUtil.setDiscoveryRequestTime(context, System.currentTimeMillis());
    }

    /**
     * Treats the list as at its bottom when extent plus offset reaches the range minus the footer
     * height. Example: 1200 + 0 >= 1250 - 60 is true, so a list that fits the screen loads more.
     */
    private boolean isSlideToView() {
        int footViewOffset = hasFoot ? mFooterView.getHeight() : 0;
        if (mRecyclerView == null) return false;
        return mRecyclerView.computeVerticalScrollExtent() + mRecyclerView.computeVerticalScrollOffset() >= mRecyclerView.computeVerticalScrollRange() - footViewOffset;
    }

    /**
     * Shows text in the footer in place of the loading ball, for example retry or offline
     * messages.
     */
    private void showFooterLoadingMessage(String msg) {
        mFooterTv.setText(msg);
        mFooterTv.setVisibility(View.VISIBLE);
        footLoadingBall.setVisibility(View.GONE);
        footLoadingBall.stopAnimation();
    }

    /**
     * Hides both footer parts and resets the text to the loading string.
     */
    private void hideFooter() {
        mFooterTv.setText(getString(R.string.m_loading));
        mFooterTv.setVisibility(View.GONE);
        footLoadingBall.stopAnimation();
        footLoadingBall.setVisibility(View.GONE);
    }

    /**
     * Shows the animated loading ball while a page is being fetched.
     */
    private void showFooterLoading() {
        mFooterTv.setText(getString(R.string.m_loading));
        mFooterTv.setVisibility(View.GONE);
        footLoadingBall.setVisibility(View.VISIBLE);
        footLoadingBall.startAnimation();
    }
}
