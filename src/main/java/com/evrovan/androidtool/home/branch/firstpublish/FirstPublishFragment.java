/*
 * Shows a paged, server-loaded list of app groups in an expandable list and reports which apps the
 * user has seen. Pages are fetched by getData when the view is created, when the footer or the
 * loading view's reload is tapped, or when scrolling down brings the final row into view.
 * mIsRequesting and mIsEnd gate every fetch. onResponse appends groups and advances page, or marks
 * the end, then loadSuccess or loadFail update the footer, empty view and loading view. When
 * scrolling stops, and after the first page is laid out, the visible app rows are compared with
 * the previous set and only newly shown entries are reported. The fragment listens on EventBus
 * from onCreate to onDestroy and redraws rows on download and package events.
 */
package com.evrovan.androidtool.home.branch.firstpublish;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.androidtool.R;
import com.evrovan.androidtool.event.NewDownloadEvent;
import com.evrovan.androidtool.event.PackageAddEvent;
import com.evrovan.androidtool.event.PackageRemoveEvent;
import com.evrovan.androidtool.fragment.BaseFragment;
import com.evrovan.androidtool.home.ClickToTopListener;
import com.evrovan.androidtool.model.AppEntry;
import com.evrovan.androidtool.util.NetworkRequest;
import com.evrovan.androidtool.util.Utils;
import com.evrovan.androidtool.util.ServerConfig2;
import com.evrovan.androidtool.util.AppEntryReporter;
import com.evrovan.androidtool.view.LoadingView;
import com.evrovan.androidtool.view.observablescrollview.ObservableExpandableListView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrovan.androidtool.yyb.YybRequests;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirstPublishFragment extends BaseFragment implements AbsListView.OnScrollListener, ClickToTopListener, Response.ErrorListener, Response.Listener<FirstPublishEntity> {
    /**
     * Argument key whose int value becomes type, the "type" query parameter of every page request.
     */
    public static final String FIRST_PUBLISH_TYPE = "first_publish_type";

    /**
     * Stays 0 when the fragment has no arguments or the key is absent.
     */
    public int type = 0;
    /**
     * Handed to the adapter; falls back to "default" when the "from" argument is missing or empty.
     */
    public String mPrePage = "default";

    private ObservableExpandableListView mAppListView;
    private TextView mEmptyView;
    private LoadingView mLoadingView;
    private FirstPublishAdapter mAppListAdapter;
    private View mListFooter;
    private TextView mFooterTv;
    /**
     * One-based number of the next page to request. It only grows when a response carries groups,
     * so page <= 1 later means nothing has loaded yet.
     */
    private int page = 1;
    /**
     * Set in getData and cleared in both response callbacks, so only one request is in flight at a
     * time.
     */
    private boolean mIsRequesting;
    /**
     * Set once a response has no groups; after that getData returns without requesting.
     */
    private boolean mIsEnd;
    private int tempLastVisibleIndex = 0;//设最小值为0，只能向下滑动的时候加载更多
    /**
     * Flat list positions of the app rows reported as visible last time; each new report is diffed
     * against it.
     */
    private List<Integer> visibleList = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        if (b != null) {
            type = b.getInt(FIRST_PUBLISH_TYPE, 0);
            mPrePage = b.getString("from");
            if(TextUtils.isEmpty(mPrePage))
                mPrePage = "default";
        }
        // The guard keeps a second onCreate on the same instance from registering twice; onDestroy
        // undoes this.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_first_publish, container, false);
        mAppListView = (ObservableExpandableListView) view.findViewById(R.id.scrollable_view);
        // A newly created view starts paging again from the first page.
        page = 1;
        mIsEnd = false;
        mListFooter = inflater.inflate(R.layout.layout_listview_footer, null);
        mFooterTv = (TextView) mListFooter.findViewById(R.id.footertext);
        mListFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the footer loads the next page, or retries after a failure, under the
                // same guards getData applies.
                if (!mIsRequesting && !mIsEnd) {
                    getData();
                }
            }
        });

        mLoadingView = (LoadingView) view.findViewById(R.id.loadingView);
        mLoadingView.setBackgroundColor(0xffffffff);
        mAppListView.setVerticalScrollBarEnabled(false);
        mAppListAdapter = new FirstPublishAdapter(getActivity(), mPrePage);
        // The footer count check keeps a recreated view from getting a second footer; it is added
        // before setAdapter.
        if (page == 1 && mAppListView.getFooterViewsCount() == 0) {
            mAppListView.addFooterView(mListFooter);
        }
        mAppListView.setAdapter(mAppListAdapter);
        mAppListView.setOnScrollListener(this);
        mAppListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Group clicks are consumed so groups never collapse; loadSuccess expands all of
                // them.
                return true;
            }
        });
        mAppListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Child clicks are consumed here and do nothing.
                return true;
            }
        });

        mEmptyView = (TextView) view.findViewById(R.id.no_data);
        mEmptyView.setVisibility(View.GONE);
        mLoadingView.setReloadDataListener(new LoadingView.ReloadDataListener() {

            @Override
            public void onReloadData() {
                // page only advances on success, so a reload asks again for the page that failed.
                getData();
            }
        });
        mLoadingView.showLoading();
        getData();

        return view;
    }

    //request the next page from the server
    private void getData() {
        // Returning early lets scroll, footer and reload triggers call this freely without
        // duplicate or useless requests.
        if (mIsRequesting || mIsEnd) {
            return;
        }
        mIsRequesting = true;
        mFooterTv.setText(getString(R.string.m_loading));
        StringBuilder sb = new StringBuilder(ServerConfig2.FIRST_PUBLISH_URL);
        // With page 2 and type 0 the query is ?iv=65&page=2&type=0.
        sb.append("?iv=").append("65")
                .append("&page=").append(page)
                .append("&type=").append(type);
        String url = sb.toString();
        // The fragment is both listener and error listener, so the result lands in onResponse or
        // onErrorResponse.
        NetworkRequest.get(url, FirstPublishEntity.class, this, this);
    }

    @Override
    public void clickToTop() {
        // mAppListView is null until onCreateView has run.
        if (mAppListView != null)
            mAppListView.setSelection(0);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        reportCurrentItems(view, scrollState);
    }

    /**
     * Passes 0, SCROLL_STATE_IDLE, so the layout-change report after the first page is not
     * skipped.
     */
    private void reportCurrentItems(ObservableExpandableListView absListView) {
        reportCurrentItems(absListView, 0);
    }

    private void reportCurrentItems(AbsListView absListView, int scrollState) {
        // Only reports once scrolling has stopped.
        if (scrollState != SCROLL_STATE_IDLE || !(absListView instanceof ObservableExpandableListView))
            return;
        ObservableExpandableListView listView = (ObservableExpandableListView) absListView;
        int headerCount = listView.getHeaderViewsCount();
        int firtstVisibileItem = absListView.getFirstVisiblePosition();
        int lastVisibleItem = absListView.getLastVisiblePosition();
        // The first position is clamped to the header count so header rows are not mapped to a
        // group.
        long firstVisibleGroupPosition = listView.getExpandableListPosition(firtstVisibileItem >= headerCount ? firtstVisibileItem : headerCount);
        long lastVisibleGroupPosition = listView.getExpandableListPosition(lastVisibleItem);
        int firstGroup = ObservableExpandableListView.getPackedPositionGroup(firstVisibleGroupPosition);
        int lastGroup = ObservableExpandableListView.getPackedPositionGroup(lastVisibleGroupPosition);
        Map<Integer, AppEntry> appMap = new HashMap<>();
        // A group of -1 means the row maps to no group, such as the footer. If the last visible
        // row is the footer, lastGroup becomes the final group.
        if (firstVisibleGroupPosition != lastVisibleGroupPosition) {
            if (lastGroup == -1) {
                lastGroup = listView.getExpandableListAdapter().getGroupCount() - 1;
            }
            if (firstGroup == -1) {
                firstGroup = 0;
            }
        }
        List<Integer> visibleList = new ArrayList<>();
        for (int group = firstGroup; group <= lastGroup; group++) {
            if (absListView instanceof ExpandableListView) {
                Object obj = listView.getExpandableListAdapter().getGroup(group);
                if (obj instanceof FirstPublishGroup) {
                    FirstPublishGroup entry = (FirstPublishGroup) obj;
                    if (entry.getApps() == null)
                        continue;
                    int startItem = 0;
                    int endItem = entry.getApps().size();
                    // In the first group, counting starts at the first visible child; if that row
                    // is the group header it starts at 0.
                    if (firstGroup == group) {
                        int type = ObservableExpandableListView.getPackedPositionType(firstVisibleGroupPosition);
                        if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                            startItem = ObservableExpandableListView.getPackedPositionChild(firstVisibleGroupPosition);
                        }
                    }
                    if (lastGroup == group) {
                        int type = ObservableExpandableListView.getPackedPositionType(lastVisibleGroupPosition);
                        if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                            // One past the last visible child. If child 3 is the last visible row,
                            // children 0 to 3 are counted. When the last row is a group header, or
                            // is not a child in a group that is not also the first group, this
                            // group adds nothing.
                            endItem = ObservableExpandableListView.getPackedPositionChild(lastVisibleGroupPosition) + 1;
                        } else if (firstGroup != group || type == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
                            startItem = 0;
                            endItem = 0;
                        }
                    }
                    // Each counted child is stored by its flat position so the diff below can map
                    // positions back to app entries.
                    for (int child = startItem; child < endItem; child++) {
                        FirstPublishApp item = entry.getApps().get(child);
                        long groupPosition = ObservableExpandableListView.getPackedPositionForChild(group, child);
                        int flatPosition = listView.getFlatListPosition(groupPosition);
                        visibleList.add(flatPosition);
                        appMap.put(flatPosition, item.getAppEntry());
                    }
                }
            }
        }

        // The positions returned by AppEntryReporter.getNewlyVisible are looked up in appMap. The
        // stored set is then replaced with the current one, so the next report compares against
        // this view.
        List<Integer> result = AppEntryReporter.getNewlyVisible(this.visibleList, visibleList);
        this.visibleList.clear();
        this.visibleList.addAll(visibleList);

        List<AppEntry> appEntryList = new ArrayList<>();
        for (int position : result) {
            appEntryList.add(appMap.get(position));
        }

        // Reports are tagged with the simple name of FirstPublishActivity.
        AppEntryReporter.reportShown(appEntryList, FirstPublishActivity.class.getSimpleName());
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // With firstVisibleItem 10 and visibleItemCount 8, the last visible index is 17. If
        // totalItemCount is 18, counting the footer, 18 - 17 == 1, the final row is on screen, and
        // the next page is requested.
        int lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
        // Loading only happens when the last visible index grew since the previous callback, that
        // is while moving down. The index is saved on every callback.
        if (lastVisibleIndex - tempLastVisibleIndex > 0) {
            if (totalItemCount - lastVisibleIndex == 1) {
                getData();//加载更多
            }
        }
        tempLastVisibleIndex = lastVisibleIndex;
    }

    @Override
    public void onResponse(FirstPublishEntity response) {
        mIsRequesting = false;
        // A null body is handled like a network error.
        if (response == null) {
            loadFail();
            return;
        }
        ArrayList<FirstPublishGroup> packageList = response.getList();
        // An empty or missing group list marks the end; page is not advanced.
        if (packageList == null || packageList.isEmpty()) {
            mIsEnd = true;
        } else {
            page++;
            ArrayList<FirstPublishGroup> list = response.getList();
            // Checked before addGroups. On the first page no scroll event would fire, so a
            // one-shot layout listener reports the initially visible rows and then removes itself.
            boolean empty = mAppListAdapter.getGroupCount() <= 0;//if list is empty, report
            if (empty) {
                mAppListView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        mAppListView.removeOnLayoutChangeListener(this);
                        reportCurrentItems(mAppListView);
                    }
                });
            }
            mAppListAdapter.addGroups(list);

            List<AppEntry> entryList = new ArrayList<>();
            // Collects every app in the new page, skipping null groups, and sends them with the
            // page URL to reportUninstalledApps.
            for (FirstPublishGroup ts : list) {
                if (ts == null)
                    continue;
                for (FirstPublishApp app : ts.getApps()) {
                    entryList.add(app.getAppEntry());
                }
            }
            YybRequests.reportUninstalledApps(entryList, ServerConfig2.FIRST_PUBLISH_URL);

        }
        // Runs for the end-of-list case as well, so loadSuccess decides what to show.
        loadSuccess();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Clearing the flag lets the footer or reload view retry.
        mIsRequesting = false;
        loadFail();
    }

    private void loadSuccess() {
        showLoading(false);
        if (mIsEnd) {
            // Reaching the end with page still 1 means the first request returned nothing. The
            // empty view replaces the hidden footer.
            if (page <= 1) {//页面为空时去除footer显示空白缺省页
                mEmptyView.setVisibility(View.VISIBLE);
                mListFooter.setClickable(false);
                mListFooter.setVisibility(View.GONE);
            } else {
                // On later pages the footer shows the end text, stops taking taps, and a toast
                // repeats the message.
                mFooterTv.setText("已经到底了");
                mListFooter.setClickable(false);
                Utils.showToast(getActivity(), "已经到底了", Toast.LENGTH_SHORT);
            }
        } else {
            // After the refresh, every group is expanded, including groups from earlier pages.
            mAppListAdapter.notifyDataSetChanged();
            int groupCount = mAppListView.getExpandableListAdapter().getGroupCount();
            for (int i = 0; i < groupCount; i++) {
                mAppListView.expandGroup(i);
            }
        }
    }

    private void loadFail() {
        // If the first page fails, the loading view shows its error and reload; later failures put
        // retry text in the footer, which stays clickable.
        if (page <= 1) {
            showLoading(true);
        } else {
            mFooterTv.setText("加载失败，点击重试");
        }
    }

    private void showLoading(boolean show) {
        if (show) {
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.setError(R.string.main_error);
        } else {
            mLoadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate so the fragment stops getting events after it is
        // destroyed.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(NewDownloadEvent event) {
        // Redraws the rows when a download starts. The null check covers events that arrive before
        // onCreateView has built the adapter.
        if(mAppListAdapter != null) {
            mAppListAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Redraws the rows when a package is installed.
     */
    public void onEventMainThread(PackageAddEvent event) {
        if (mAppListAdapter != null)
            mAppListAdapter.notifyDataSetChanged();
    }

    /**
     * Redraws the rows when a package is removed.
     */
    public void onEventMainThread(PackageRemoveEvent event) {
        if (mAppListAdapter != null)
            mAppListAdapter.notifyDataSetChanged();
    }
}
