/*
 * Shows a paged, grouped list of apps from the server for one group id, with every group expanded,
 * and reports which app rows come into view. setup or setSource must run first, because it creates
 * the adapter that loadData, handleData and the scroll listener all read. setGroupId then shows
 * the spinner and starts the first request. Each reply advances page and loadedCount, and an empty
 * page sets endReached. Failures and install or download events go through the handler, which
 * switches between footer and full-screen error or redraws rows. When scrolling stops, the next
 * page is fetched and visibility reports are updated.
 */
package com.evrovan.androidtool.home;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evrovan.androidtool.MobileTools;
import com.evrovan.androidtool.R;
import com.evrovan.androidtool.event.NewDownloadEvent;
import com.evrovan.androidtool.event.PackageAddEvent;
import com.evrovan.androidtool.event.PackageRemoveEvent;
import com.evrovan.androidtool.home.branch.EssentialAdapter;
import com.evrovan.androidtool.home.branch.EssentialData;
import com.evrovan.androidtool.home.branch.EssentialItemEntity;
import com.evrovan.androidtool.model.AppEntry;
import com.evrovan.androidtool.model.AppItemEntity;
import com.evrovan.androidtool.util.AppEntryReporter;
import com.evrovan.androidtool.util.LogUtil;
import com.evrovan.androidtool.util.NetworkRequest;
import com.evrovan.androidtool.util.ServerConfig2;
import com.evrovan.androidtool.util.Utils;
import com.evrovan.androidtool.view.LoadingView;
import com.evrovan.androidtool.view.observablescrollview.ObservableExpandableListView;
import com.evrovan.androidtool.view.observablescrollview.ObservableScrollViewCallbacks;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrovan.androidtool.yyb.YybRequests;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EssentialListView extends FrameLayout implements ClickToTopListener, Response.ErrorListener, Response.Listener<EssentialData> {
    private ObservableExpandableListView listView;
    private LoadingView loadingView;
    private TextView footerView;
    private TextView emptyView;
    private Fragment fragment;
    private EssentialAdapter adapter;
    /**
     * Number of pages received so far; each request asks from offset page*8, so after two pages
     * the next request starts at 16.
     */
    private int page = 0;
    /**
     * Total group entries received across all pages; if it is still 0 after a successful reply,
     * the empty view is shown.
     */
    private int loadedCount = 0;
    /**
     * Set once a reply holds zero entries; after that loadData, getApps and footer taps do
     * nothing, and the scroll listener shows the end-of-data footer.
     */
    private boolean endReached;
    private String pageKey = "";
    /**
     * Read by setup when it builds the adapter, so it must be assigned before setup runs, as
     * setSource does.
     */
    private String source = "";
    private int groupId;
    /**
     * True while a request is outstanding; it is set after the request is dispatched and cleared
     * by either callback, and it blocks footer taps and scroll-triggered loads.
     */
    protected boolean isLoading;

    @Override
    public void onResponse(EssentialData response) {
        handleData(response);
    }

    public EssentialListView(Context context) {
        super(context);
        initView(context);
    }

    public EssentialListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public EssentialListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * A Handler built without a Looper uses the looper of the thread that creates the view;
     * message 4 means a load failed and 5 means install or download state changed.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4: // loading failed
                    // When rows are already shown, a failure only turns the footer into a tappable
                    // retry line; when nothing is shown, the full-screen loading view shows the
                    // error, and its reload listener calls loadData.
                    if (adapter != null && adapter.getDataCount() > 0) {
                        footerView.setText(MobileTools.getInstance().getString(R.string.main_loading_data_error));
                        footerView.setVisibility(VISIBLE);
                        footerView.setEnabled(true);
                    } else {
                        loadingView.setVisibility(VISIBLE);
                        loadingView.setError(R.string.main_error);
                        footerView.setVisibility(GONE);
                    }
                    break;
                case 5: // install or download state changed
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    /**
     * Sends the same request as loadData but handles the reply in its own listener: it counts the
     * page and sets endReached only on an empty page, with no follow-up for short pages, no
     * first-layout visibility hook and no uninstalled-app report.
     */
    private void getApps() {
        if (endReached) {
            return;
        }
        if (footerView != null) {
            if (adapter.getDataCount() <= 0) {
                footerView.setVisibility(GONE);
            } else {
                footerView.setText(R.string.main_loading_data);
                footerView.setVisibility(VISIBLE);
            }
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("iv", "35");
        params.put("limit", "8");
        // Page size 8 matches limit, so page 3 asks from offset 24.
        params.put("start", "" + (page * 8));
        params.put("group_id", "" + groupId);
        String url = "" + ServerConfig2.buildUrl(ServerConfig2.essentialUrl, params);
        LogUtil.d("MobileTools", url);
        NetworkRequest.get(url, EssentialData.class, new Response.Listener<EssentialData>() {
            @Override
            public void onResponse(EssentialData response) {
                handleData(response);
            }

            private void handleData(EssentialData data) {
                isLoading = false;
                if (data == null) {
                    handler.sendEmptyMessage(4);
                    return;
                }
                if (data != null) {
                    int count = data.size();
                    if (count == 0) {
                        endReached = true;
                    }
                    loadedCount += count;
                    page++;
                } else {
                    endReached = true;
                }
                if (null != adapter) {
                    loadingView.hideLoading();
                    adapter.setData(data);
                    for (int i = 0; i < adapter.getDataCount(); i++) {
                        listView.expandGroup(i);
                    }
                }
                if (listView.getFooterViewsCount() > 0) {
                    footerView.setVisibility(GONE);
                }
                if (loadedCount == 0) {
                    loadingView.hideLoading();
                    emptyView.setVisibility(VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                isLoading = false;
                handler.sendEmptyMessage(4);
            }
        }, false);
        isLoading = true;
    }

    public void onEventMainThread(PackageAddEvent event) {
        // onEventMainThread delivers on the main thread; message 5 redraws rows so install and
        // download state stays current.
        handler.sendEmptyMessage(5);
    }

    public void onEventMainThread(PackageRemoveEvent event) {
        handler.sendEmptyMessage(5);
    }

    public void onEventMainThread(NewDownloadEvent event) {
        handler.sendEmptyMessage(5);
    }

    @Override
    public void clickToTop() {
        if (listView != null) {
            listView.setSelection(0);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The view receives bus events only while attached to a window, and unregistering on
        // detach drops the bus's reference to it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    public void setSource(String pageKey, Fragment fragment, String source) {
        // Stores source before calling setup, because setup passes it to the adapter constructor.
        this.source = source;
        setup(pageKey, fragment);
    }

    public void setup(String pageKey, Fragment fragment) {
        // Creates a new adapter on each call. The touch-interception container and scroll
        // callbacks are wired only if the fragment's view already exists, so calling this before
        // the fragment view is created skips them.
        this.fragment = fragment;
        this.pageKey = pageKey;
        adapter = new EssentialAdapter(getContext(), pageKey, source);
        if (this.fragment != null) {
            ViewGroup contentView = (ViewGroup) this.fragment.getView();
            if (contentView != null) {
                listView.setTouchInterceptionViewGroup((ViewGroup) contentView.findViewById(R.id.container));
                if (this.fragment instanceof ObservableScrollViewCallbacks) {
                    listView.setScrollViewCallbacks((ObservableScrollViewCallbacks) this.fragment);
                }
            }
        }
        listView.setAdapter(adapter);
    }

    private void initView(final Context context) {
        // The loading view is added after inflation, so it covers the whole frame above the list
        // until it is hidden.
        inflate(context, R.layout.fragment_essential, this);
        listView = (ObservableExpandableListView) findViewById(R.id.scrollable_view);
        loadingView = new LoadingView(getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(loadingView, layoutParams);
        emptyView = (TextView) findViewById(R.id.no_data);
        emptyView.setVisibility(View.GONE);
        loadingView.setReloadDataListener(new LoadingView.ReloadDataListener() {
            @Override
            public void onReloadData() {
                loadData();
            }
        });
        // The footer is a 36dp centered text row, hidden until a load is under way or the end of
        // data is reached.
        footerView = Utils.generateTextView(context, R.string.m_loading, 0xff999999, 12);
        footerView.setBackgroundColor(0xffffffff);
        footerView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        footerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Utils.dp2px(context, 36)));
        footerView.setVisibility(View.GONE);

        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLoading || endReached) {
                    //do nothing
                } else {
                    footerView.setText(context.getString(R.string.main_loading_data));
                    loadData();
                }
            }
        });
        // Added once here as not selectable; the scroll listener adds it again only when the list
        // reports no footers.
        listView.addFooterView(footerView, null, false);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Compares the last visible flat position with four fifths of the group count;
                // with 10 groups the footer is added once the last visible position passes 8.
                if (view.getLastVisiblePosition() > adapter.getDataCount() * 4 / 5 && listView.getFooterViewsCount() == 0 && adapter.getDataCount() > 0 && !endReached)
                    listView.addFooterView(footerView);

                if (endReached) {
                    if (listView.getFooterViewsCount() == 0) {
                        listView.addFooterView(footerView);
                    }
                    footerView.setText(context.getString(R.string.m_loading_data_end));
                    footerView.setVisibility(VISIBLE);
                }

                // Loads the next page when scrolling stops past four fifths of all rows, where
                // count includes child rows and the footer; with 50 rows the last visible position
                // must exceed 40.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition() > view.getCount()
                        * 4 / 5 && !endReached && !isLoading) {
                    loadData();
                }
                // Only the idle state (0) leads to reports; other scroll states are ignored
                // inside.
                updateVisibleApps(view, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    private void onScrollIdle(AbsListView listView) {
        // Passes 0, the idle scroll state, so the first laid-out screen is reported without
        // waiting for a scroll.
        updateVisibleApps(listView, 0);
    }

    /**
     * Flat positions reported at the previous idle pass; the next pass is compared against them so
     * rows that stay on screen are not reported again.
     */
    private List<Integer> visiblePositions = new ArrayList<Integer>();

    private void updateVisibleApps(AbsListView listView, int scrollState) {
        // Converts the first and last visible flat positions to packed group/child positions,
        // walks each group between them, and collects the flat position and app of every visible
        // child row.
        if (scrollState == 0 && listView instanceof ObservableExpandableListView) {
            ObservableExpandableListView listview = (ObservableExpandableListView) listView;
            int headerCount = listview.getHeaderViewsCount();
            int firstIdx = listView.getFirstVisiblePosition();
            int lastIdx = listView.getLastVisiblePosition();

            // Clamps the first index past any header rows so a header is never looked up as a
            // group.
            long firstPos = listview.getExpandableListPosition(firstIdx >= headerCount ? firstIdx : headerCount);
            long lastPos = listview.getExpandableListPosition(lastIdx);

            int groupStartIdx = ObservableExpandableListView.getPackedPositionGroup(firstPos);
            int groupEndIdx = ObservableExpandableListView.getPackedPositionGroup(lastPos);

            HashMap<Integer, AppItemEntity> packageNameMaps = new HashMap<>();
            List<Integer> visiblePositions = new ArrayList<>();
            // A row outside the groups, such as the footer, packs to group -1. When the ends
            // differ, a -1 end becomes the last group and a -1 start becomes group 0; with the
            // footer visible, for example, the end becomes groupCount-1.
            if (firstPos != lastPos) {
                if (groupEndIdx == -1) {
                    groupEndIdx = listview.getExpandableListAdapter().getGroupCount() - 1;
                }
                if (groupStartIdx == -1) {
                    groupStartIdx = 0;
                }
            }
            for (int i = groupStartIdx; i <= groupEndIdx; ++i) {
                if (listView instanceof ExpandableListView) {
                    Object obj = listview.getExpandableListAdapter().getGroup(i);
                    if (obj instanceof EssentialItemEntity) {
                        EssentialItemEntity entity = (EssentialItemEntity) obj;
                        if (entity.apps != null) {
                            int startIdx = 0;
                            int endIdx = entity.apps.size();
                            // In the first group, children start at the first visible child; if
                            // the group header itself is the first visible row, they start at 0.
                            if (groupStartIdx == i) {
                                if (ObservableExpandableListView.getPackedPositionType(firstPos) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                                    startIdx = ObservableExpandableListView.getPackedPositionChild(firstPos);
                                }
                            }
                            // In the last group, the range ends after the last visible child; if
                            // that last row is the group header, endIdx is 0 and no children are
                            // taken. A last visible child index of 2 gives endIdx 3, so children 0
                            // to 2 are taken.
                            if (groupEndIdx == i && (groupStartIdx != i || lastPos != ExpandableListView.PACKED_POSITION_VALUE_NULL)) {
                                if (ObservableExpandableListView.getPackedPositionType(lastPos) != ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                                    endIdx = 0;
                                } else {
                                    endIdx = ObservableExpandableListView.getPackedPositionChild(lastPos);
                                    endIdx++;
                                }
                            }
                            for (int j = startIdx; j < endIdx; ++j) {
                                AppItemEntity app = entity.apps.get(j);
                                long pos = ObservableExpandableListView.getPackedPositionForChild(i, j);
                                int idx = listview.getFlatListPosition(pos);
                                visiblePositions.add(idx);
                                packageNameMaps.put(idx, app);
                            }
                        }
                    }
                }
            }
            List<Integer> newlyVisible = AppEntryReporter.getAdded(this.visiblePositions, visiblePositions);
            // The snapshot is replaced only after the comparison, so the next idle pass compares
            // against this pass.
            this.visiblePositions.clear();
            this.visiblePositions.addAll(visiblePositions);

            List<AppEntry> l = new ArrayList<>();
            // Each position from getAdded is looked up in this pass's map to build the list handed
            // to reportShown with pageKey.
            for (int i : newlyVisible) {
                l.add(packageNameMaps.get(i));
            }
            AppEntryReporter.reportShown(l, this.pageKey);
        }
    }

    public void setGroupId(int groupId) {
        // Needs an adapter from setup, because loadData reads it.
        this.groupId = groupId;
        loadingView.showLoading();
        loadData();
    }

    public void loadData() {
        if (endReached) {
            return;
        }
        if (footerView != null) {
            if (adapter.getDataCount() <= 0) {
                footerView.setVisibility(GONE);
            } else {
                footerView.setText(R.string.main_loading_data);
                footerView.setVisibility(VISIBLE);
            }
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("iv", "35");
        params.put("limit", "8");
        params.put("start", "" + (page * 8));
        params.put("group_id", "" + groupId);
        String url = "" + ServerConfig2.buildUrl(ServerConfig2.essentialUrl, params);
        LogUtil.d("MobileTools", url);
        NetworkRequest.get(url, EssentialData.class, this, this, false);
        isLoading = true;
    }

    /**
     * Handles a reply from loadData. A short page (1 to 7 entries) is counted and immediately
     * followed by another request: a page of 5 raises loadedCount by 5 and page by 1, then
     * requests offset page*8. Only an empty page sets endReached.
     */
    public void handleData(EssentialData data) {
        isLoading = false;
        if (data == null) {
            handler.sendEmptyMessage(4);
            return;
        }
        if (data != null) {
            int count = data.size();
            if (count == 0) {
                endReached = true;
            } else if (count < 8) {
                loadedCount += count;
                page++;
                // This call sets isLoading back to true before the current reply has finished
                // updating the list.
                loadData();
            } else {
                loadedCount += count;
                page++;
            }
        } else {
            endReached = true;
        }
        if (null != adapter) {
            loadingView.hideLoading();
            // No groups in the adapter yet means this is the first data, so a one-shot layout
            // listener removes itself and reports visible apps once rows have been laid out.
            boolean isFirstLoad = adapter.getGroupCount() > 0 ? false : true;
            if (isFirstLoad) {
                listView.addOnLayoutChangeListener(new OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        listView.removeOnLayoutChangeListener(this);
                        onScrollIdle(listView);
                    }
                });
            }
            adapter.setData(data);
            // Every group is expanded so its app children have flat positions that the visibility
            // walk can reach.
            for (int i = 0; i < adapter.getDataCount(); ++i) {
                listView.expandGroup(i);
            }
        }
        if (listView.getFooterViewsCount() > 0) {
            footerView.setVisibility(GONE);
        }
        // Reached when the first successful reply is empty, which shows the no-data view.
        if (loadedCount == 0) {
            loadingView.hideLoading();
            emptyView.setVisibility(VISIBLE);
        }
        if (data != null) {
            // Gathers the apps of every group in this page into one list for
            // reportUninstalledApps, tagged with the essential URL.
            ArrayList<AppItemEntity> appItemList = new ArrayList<AppItemEntity>();
            for (EssentialItemEntity essentialEntity : data) {
                if (essentialEntity.apps != null) {
                    appItemList.addAll(essentialEntity.apps);
                }
            }
            YybRequests.reportUninstalledApps(appItemList, ServerConfig2.essentialUrl);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Clears isLoading so a footer tap or scroll can retry, then posts the failure message.
        isLoading = false;
        handler.sendEmptyMessage(4);
    }
}
