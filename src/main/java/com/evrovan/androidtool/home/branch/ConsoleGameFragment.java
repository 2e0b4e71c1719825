/*
 * Shows a paged list of console games fetched 25 at a time, starting with a request in onCreate
 * before any view exists. Loaded entries, the full-screen error text and the footer visibility are
 * kept in fields. The setters touch views only while mIsViewInitiated is true, and onCreateView
 * replays that state. The scroll listener requests the next page near the bottom of the list. When
 * a load-more is offline or fails, the footer offers a tap to retry. Package add and remove events
 * redraw the rows.
 */
package com.evrovan.androidtool.home.branch;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovan.androidtool.MobileTools;
import com.evrovan.androidtool.R;
import com.evrovan.androidtool.details.AppDetailItem;
import com.evrovan.androidtool.event.PackageAddEvent;
import com.evrovan.androidtool.event.PackageRemoveEvent;
import com.evrovan.androidtool.fragment.BaseFragment;
import com.evrovan.androidtool.home.AppListAdapter;
import com.evrovan.androidtool.model.AppEntry;
import com.evrovan.androidtool.model.ConsoleGameList;
import com.evrovan.androidtool.util.AppConstants;
import com.evrovan.androidtool.util.NetworkRequest;
import com.evrovan.androidtool.util.NetworkUtil;
import com.evrovan.androidtool.util.Utils;
import com.evrovan.androidtool.view.LoadingView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrovan.androidtool.yyb.YybRequests;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ConsoleGameFragment extends BaseFragment  implements Response.ErrorListener, Response.Listener<ConsoleGameList> {
    private static final String TAG = "ConsoleGameFragment";

    private ListView mListView;
    private LoadingView mLoadingView;
    private TextView mFootView;

    private AppListAdapter mAppListAdapter;

    /**
     * Kept so that an error raised before onCreateView can still be shown on the loading view once
     * it exists.
     */
    private String mErrorMsg;

    private static final int PAGE_SIZE = 25;
    /**
     * Counts pages that returned a non-null list, and sets the start offset of the next request.
     */
    private int mPageCount = 0;

    /**
     * True from the end of onCreateView until onDestroy. Code that touches views checks it first.
     */
    private boolean mIsViewInitiated = false;

    private List<AppEntry> mData = new ArrayList<>();

    /**
     * Set when a load-more was blocked by being offline or failed. The scroll-state handler retries
     * only while it is set.
     */
    private boolean mIsInLoadMoreErrorState;

    /**
     * Cleared when a page comes back empty, or comes back null after some data already exists.
     * From then on, scrolling to the end shows the end-of-data footer instead of requesting more.
     */
    private boolean mHasMore = true;

    /**
     * Prevents overlapping requests. requestAppList returns early while this is set, and both the
     * success and error paths clear it.
     */
    private boolean mIsLoadingApps = false;

    /**
     * Remembers the footer state so that onCreateView can apply it to a freshly built footer.
     */
    private int mVisibilityOfFootView = View.GONE;

    private String mCurPage = "console_game";//控制下载信息的来源
    public ConsoleGameFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Once per fragment: a view made again keeps the pages already loaded.
        EventBus.getDefault().register(this);
        // On this first call mData is empty, so the offline branch only records mErrorMsg and
        // never touches the footer view, which does not exist yet.
        requestAppList();
    }

    @Override
    public void onDestroy() {
        // Views are dropped and mIsViewInitiated is reset, so late callbacks only update fields.
        mListView = null;
        mLoadingView = null;
        mFootView = null;

        mAppListAdapter = null;

        mIsViewInitiated = false;

        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_console_game, container, false);

        mListView = ((ListView) view.findViewById(R.id.listView));

        mLoadingView = new LoadingView(getActivity());
        mLoadingView.setReloadDataListener(new ReloadListener());
        mLoadingView.setBackgroundColor(getResources().getColor(R.color.background_color));
        mLoadingView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout footerLayout = new LinearLayout(getActivity());
        footerLayout.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        mFootView = Utils.generateTextView(getActivity(), R.string.m_loading, 0xff999999, 12);
        mFootView.setGravity(Gravity.CENTER);
        mFootView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                Utils.dp2px(getActivity(), 36)
        ));
        footerLayout.addView(mFootView);
        // The footer is added as non-selectable and before setAdapter, because older platform
        // versions require headers and footers to be added before the adapter.
        mListView.addFooterView(footerLayout, null, false);

        mListView.setVerticalScrollBarEnabled(false);

        ((ViewGroup) mListView.getParent()).addView(mLoadingView);
        // The loading view is placed in the list's parent so it can cover the same area. It stays
        // visible while the adapter has no entries and also shows the full-screen error state.
        mListView.setEmptyView(mLoadingView);

        View headerView = new View(getActivity());
        headerView.setBackgroundResource(R.color.white);
        headerView.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, Utils.dp2px(5)));
        mListView.addHeaderView(headerView);

        mAppListAdapter = new AppListAdapter(getActivity(), mListView, mCurPage);
        mListView.setAdapter(mAppListAdapter);

        mListView.setOnScrollListener(new LoadMoreScrollListener());

        mIsViewInitiated = true;

        // Hands any pages loaded before this view existed (for example, when the view is rebuilt)
        // to the new adapter.
        applyData();

        if (!TextUtils.isEmpty(mErrorMsg)) {
            mLoadingView.setError(mErrorMsg);
        }
        mFootView.setVisibility(mVisibilityOfFootView);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Redraws rows on return so that changes made while the fragment was paused show up.
        if (!mData.isEmpty()) {
            mAppListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Install and uninstall events only redraw the rows; the loaded list itself does not change.
     */
    public void onEventMainThread(PackageAddEvent event) {
        mAppListAdapter.notifyDataSetChanged();
    }

    public void onEventMainThread(PackageRemoveEvent event) {
        mAppListAdapter.notifyDataSetChanged();
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
   }
    };

    private void requestAppList() {
        if(mIsLoadingApps)
            return;
        // When offline with no data, the full-screen error is shown. With data, the footer shows
        // offline text and a tap-to-retry. mIsInLoadMoreErrorState is set so that onScroll stops
        // auto-requesting and only a scroll-state change or a tap retries.
        if (!NetworkUtil.isOnline(getActivity())) {
            if (mData.isEmpty()) {
                setErrorLoadingView();
            } else {
                mFootView.setText(R.string.offline);
                mFootView.setOnClickListener(mBottomErrorViewOnClickListener);
                setFootViewVisibility(View.VISIBLE);
                mIsInLoadMoreErrorState = true;
            }
            return;
        } else {
            // When online, the error state is cleared, and for a load-more the footer switches
            // back to a non-clickable loading text.
            mIsInLoadMoreErrorState = false;
            if (!mData.isEmpty()) {
                setFootViewVisibility(View.VISIBLE);
                mFootView.setOnClickListener(null);
                mFootView.setText(R.string.m_loading);
            }
        }
        mIsLoadingApps = true;
        // This fragment serves as both the success and the error listener, so the response goes to
        // onResponse or onErrorResponse.
        NetworkRequest.get(getDataRequestUrl(), ConsoleGameList.class, this, this,false);
    }

    private String getDataRequestUrl() {
            // The offset grows with the page count. For example, mPageCount 0 gives start=0, and
            // mPageCount 2 gives limit=25&start=50.
            return AppConstants.CONSOLE_GAME_URL + "&limit="+PAGE_SIZE+"&start="+PAGE_SIZE*mPageCount;
    }

    /**
     * Chooses server_error when the device is online and m_main_error when it is not. The message
     * is stored even without a view, so onCreateView can show it later.
     */
    private void setErrorLoadingView() {
        int errorRes;
        if (NetworkUtil.isOnline(getActivity())) {
            errorRes = R.string.server_error;
        } else {
            errorRes = R.string.m_main_error;
        }
        mErrorMsg = MobileTools.getInstance().getString(errorRes);
        if (!mIsViewInitiated) {
            return;
        }
        mLoadingView.setError(mErrorMsg);
    }

    /**
     * Visibility is stored first so it survives the view not existing yet, and is applied only
     * once the view is set up.
     */
    private void setFootViewVisibility(int v) {
        mVisibilityOfFootView = v;
        if (!mIsViewInitiated) {
            return;
        }
        mFootView.setVisibility(mVisibilityOfFootView);
    }

    private void applyData() {
        if (!mIsViewInitiated) {
            return;
        }
        mAppListAdapter.setData(mData);
    }

    /**
     * A null result or null list is an error when nothing is loaded yet, and the end of data
     * otherwise. A non-null list is converted entry by entry, appended to mData, and reported as a
     * separate batch. The page count advances even for an empty list, which also ends paging.
     */
    private void onAppListGot(ConsoleGameList result) {
        mIsLoadingApps = false;
        setFootViewVisibility(View.GONE);
        if (result == null || result.apps ==null) {
            if (mData.isEmpty()) {
                setErrorLoadingView();
            } else {
                mHasMore = false;
            }
        } else {
            List<AppEntry> packages = new ArrayList<>();
            for(AppDetailItem item : result.apps) {
                AppEntry entry = Utils.getAppEntry(item);
                mData.add(entry);
                packages.add(entry);
            }
            YybRequests.reportUninstalledApps(packages,AppConstants.CONSOLE_GAME_URL);
            if(result.apps.size() == 0)
                mHasMore = false;
            mPageCount++;
        }
        // The same mData list is passed each time, so the adapter receives the accumulated pages
        // rather than only the new one.
        applyData();
    }

    /**
     * With no data the full-screen error appears. Otherwise the footer shows a server error with
     * tap-to-retry and enters the load-more error state. Visibility is still recorded when there
     * is no view.
     */
    private void onAppListRequestError(VolleyError error) {
        mIsLoadingApps = false;
        setFootViewVisibility(View.GONE);
        if (mData.isEmpty()) {
            setErrorLoadingView();
        } else {
            mIsInLoadMoreErrorState = true;
            if (mIsViewInitiated) {
                mFootView.setText(R.string.server_error);
                mFootView.setOnClickListener(mBottomErrorViewOnClickListener);
            }
            setFootViewVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResponse(ConsoleGameList response) {
        onAppListGot(response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        onAppListRequestError(error);
    }
    @Override
    public boolean onPageResume() {
        super.onPageResume();
        return super.onPageResume();
    }
    private class ReloadListener implements LoadingView.ReloadDataListener {

        @Override
        public void onReloadData() {

            // Reload from the full-screen error applies only while the list is empty; load-more
            // failures retry through the footer instead.
            if (mData.isEmpty()) {
                requestAppList();
            }
        }
    }

    private class LoadMoreScrollListener implements AbsListView.OnScrollListener {

        /**
         * Despite its name, this holds the last visible position, as computed in onScroll.
         */
        private int firstVisibleItem;
        private int totalItems;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // firstVisibleItem holds the last visible position set in onScroll. Near the end, this
            // retries only after an offline or failed load-more.
            if (firstVisibleItem >= totalItems - 2) {
                if (mIsInLoadMoreErrorState && mHasMore) {
                    requestAppList();
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItemTemp, int visibleItemCount, int totalItemNumber) {
            // Positions include the header and footer. For example, first 11 and 8 visible give a
            // last position of 18. With 20 total items, 18 >= 18, so the list counts as near its
            // end.
            firstVisibleItem = firstVisibleItemTemp + visibleItemCount - 1;
            totalItems = totalItemNumber;

            // An automatic load-more happens here only when data exists, more pages remain and no
            // load-more error is pending. Duplicate triggers are absorbed by mIsLoadingApps.
            if (firstVisibleItem >= totalItems - 2) {
                if (!mData.isEmpty()) {
                    if (mHasMore) {
                        if (!mIsInLoadMoreErrorState) {
                            requestAppList();
                        }
                    } else {
                        // When paging has ended, the footer shows the end-of-data text and is made
                        // non-clickable.
                        mFootView.setText(R.string.loading_data_end);
                        setFootViewVisibility(View.VISIBLE);
                        mFootView.setOnClickListener(null);
                    }
                }
            }
        }
    }

    /**
     * This is the tap-to-retry target set on the footer in both the offline and the server-error
     * states.
     */
    private View.OnClickListener mBottomErrorViewOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            requestAppList();
        }

    };
}
