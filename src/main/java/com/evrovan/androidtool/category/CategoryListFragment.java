/*
 * Shows one category's apps as a paged list, loaded 20 at a time from one of two server lists
 * chosen by whether the tag is a root. newInstance packs the tag fields into the arguments, and
 * onCreate starts the first request before any view exists. Each response or failure is kept in
 * mData, mErrorMsg and mVisibilityOfFootView, so onCreateView can replay whatever arrived first.
 * Scrolling to the bottom asks for the next page until paging ends, then either shows an end
 * message or hands off to the next tab through the scroll callback. Package install and removal
 * events, received between onResume and onPause, redraw the rows.
 */
package com.evrovan.androidtool.category;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.evrovan.androidtool.event.PackageAddEvent;
import com.evrovan.androidtool.event.PackageRemoveEvent;
import com.evrovan.androidtool.home.AppListAdapter;
import com.evrovan.androidtool.model.AppEntry;
import com.evrovan.androidtool.model.CategoryAppEntry;
import com.evrovan.androidtool.model.CategoryDetail;
import com.evrovan.androidtool.util.AppConstants;
import com.evrovan.androidtool.util.LogUtil;
import com.evrovan.androidtool.util.NetworkRequest;
import com.evrovan.androidtool.util.NetworkUtil;
import com.evrovan.androidtool.util.Utils;
import com.evrovan.androidtool.view.LoadingView;
import com.android.volley.VolleyError;
import com.evrovan.androidtool.yyb.YybRequests;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class CategoryListFragment extends Fragment {
    private static final String TAG = "CategoryListFragment";

    private static final String ARGS_BUNDLE_KEY_APP_TYPE_ID = "args_bundle_key_app_type_id";
    private static final String ARGS_BUNDLE_KEY_TAG_ID = "args_bundle_key_tag_id";
    private static final String ARGS_BUNDLE_KEY_PARENT_TAG_ID = "args_bundle_key_parent_tag_id";
    private static final String ARGS_BUNDLE_KEY_TAG_NAME = "args_bundle_key_tag_name";
    private static final String ARGS_BUNDLE_KEY_TAB_NAME = "args_bundle_key_tab_name";
    private static final String ARGS_BUNDLE_KEY_DATA_TYPE = "args_bundle_key_data_type";
    private static final String ARGS_BUNDLE_KEY_TAB_ID = "args_bundle_key_tab_id";
    /**
     * Chooses the base URL and query: root tags use the top list and all other tags use the app
     * list.
     */
    private static final int DATA_TYPE_TOP_LIST = 1;
    private static final int DATA_TYPE_APP_LIST = 2;

    /**
     * Entries per request. The start offset is the page count times this, so the third request
     * starts at 40.
     */
    private static final int PAGE_SIZE = 20;

    private int mAppOrGame;
    /**
     * Page name given to the adapter and to the host on reload. It is also the fallback report
     * page in onAppListGot.
     */
    private String mCurPage = "";
    /**
     * Number of tabs in the host. The tab at index mTabListSize - 1 shows the end message instead
     * of handing off.
     */
    private int mTabListSize;

    private int mAppTypeId;
    private long mTagId;
    private long mParentTagId;
    private String mTagName;
    private int mTabId;
    private String mTabName;
    private int mDataType;

    private ListView mListView;
    private LoadingView mLoadingView;
    private AppListAdapter mAppListAdapter;
    private RequestListener mAppListRequestListener;
    private TextView mFootView;
    /**
     * Pages received so far, empty ones included, which sets the offset of the next request.
     */
    private int mPageCount = 0;
    /**
     * True only between onCreateView and onDestroyView. Callbacks check it before touching any
     * view.
     */
    private boolean mIsViewInitiated = false;
    /**
     * Error text kept so that onCreateView can show an error that arrived before the view existed.
     */
    private String mErrorMsg;
    private List<AppEntry> mData = new ArrayList<AppEntry>();

    /**
     * Cleared when a page comes back empty, a body is null, or a later page fails. Once it is
     * false, bottom scrolls no longer request.
     */
    private boolean mHasMore = true;
    /**
     * Blocks a second request while one is in flight. Both the response path and the error path
     * clear it.
     */
    private boolean mIsLoadingApps = false;
    private SubCategoryFragment.OnListScrollListener mListEndCallback;

    private int mCurrentTabIndex;
    private boolean mIsInLoadMoreErrorState;
    /**
     * Footer visibility kept apart from the view, so onCreateView can apply the last value set
     * while no view existed.
     */
    private int mVisibilityOfFootView = View.GONE;
    private boolean mScrollFlag;

    /**
     * tabIndex is only checked for being non-negative and is not stored. The current tab is set
     * later through setCurrentTabIndex. The listener, list size, appOrGame and curPage are set on
     * fields directly rather than put in the bundle.
     */
    public static CategoryListFragment newInstance(Context context, CategoryTagInfo tagInfo, int tabIndex, int appOrGame, String curPage, SubCategoryFragment.OnListScrollListener listener, int listSize) {
        if (tagInfo == null || tabIndex < 0) {
            throw new IllegalArgumentException("Params error. (tagInfo == null || pageIndex < 0 || pageIndex >= tagInfo.mTabIds.length)");
        }
        Bundle args = new Bundle();
        args.putInt(ARGS_BUNDLE_KEY_APP_TYPE_ID, tagInfo.entryType);
        args.putLong(ARGS_BUNDLE_KEY_TAG_ID, tagInfo.tagId);
        args.putLong(ARGS_BUNDLE_KEY_PARENT_TAG_ID, tagInfo.parentId);
        args.putString(ARGS_BUNDLE_KEY_TAG_NAME, tagInfo.tagName);
        // The type parameter sent with top-list requests is always 1.
        args.putInt(ARGS_BUNDLE_KEY_TAB_ID, 1);
        args.putInt(ARGS_BUNDLE_KEY_DATA_TYPE, tagInfo.isRoot? DATA_TYPE_TOP_LIST : DATA_TYPE_APP_LIST);
        CategoryListFragment fragment = new CategoryListFragment();
        fragment.setArguments(args);
        fragment.mListEndCallback = listener;
        fragment.mTabListSize = listSize;
        fragment.mAppOrGame = appOrGame;
        fragment.mCurPage = curPage;
        LogUtil.d(TAG, " CategoryListFragment newInstance: " + tagInfo.tagName);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        mAppTypeId = args.getInt(ARGS_BUNDLE_KEY_APP_TYPE_ID);
        mTagId = args.getLong(ARGS_BUNDLE_KEY_TAG_ID);
        mParentTagId = args.getLong(ARGS_BUNDLE_KEY_PARENT_TAG_ID);
        mTagName = args.getString(ARGS_BUNDLE_KEY_TAG_NAME);
        mDataType = args.getInt(ARGS_BUNDLE_KEY_DATA_TYPE);
        mTabId = args.getInt(ARGS_BUNDLE_KEY_TAB_ID);
        mTabName = args.getString(ARGS_BUNDLE_KEY_TAB_NAME);

        mPageCount = 0;

        // Loading starts before the view exists. Results wait in fields until onCreateView shows
        // them.
        requestAppList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category_list, parent, false);
        mLoadingView = new LoadingView(getActivity());
        mLoadingView.setReloadDataListener(new ReloadListener());
        mLoadingView.setBackgroundColor(getResources().getColor(R.color.white));
        mLoadingView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        LinearLayout footerView = new LinearLayout(getActivity());
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        footerView.setLayoutParams(layoutParams);
        mFootView = Utils.generateTextView(getActivity(), R.string.m_loading,
                0xFF999999, 12.0f);
        mFootView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, Utils.dp2px(getActivity(), 36.0f));
        mFootView.setLayoutParams(textLayoutParams);
        footerView.addView(mFootView);
        mListView = (ListView) view.findViewById(R.id.fragment_category_list_listview);
        // The footer is not selectable. It stays in the list's item count even when hidden, and
        // the bottom check in ScrollListener relies on that.
        mListView.addFooterView(footerView, null, false);
        mListView.setVerticalScrollBarEnabled(false);
        ((ViewGroup) mListView.getParent()).addView(mLoadingView);
        mListView.setEmptyView(mLoadingView);
        // 1px-high header view above the list items
        View headerView = new View(getActivity());
        headerView.setBackgroundResource(R.color.white);
        AbsListView.LayoutParams headerViewlayoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        headerView.setLayoutParams(headerViewlayoutParams);
        mListView.addHeaderView(headerView);
        mAppListAdapter = new AppListAdapter(getActivity(), mListView, mAppOrGame, mCurPage);
        mAppListAdapter.init();
        mListView.setAdapter(mAppListAdapter);
        mListView.setOnScrollListener(new ScrollListener());

        // The flag is set before applyData, which returns early otherwise. Then the buffered data,
        // error and footer state are replayed.
        mIsViewInitiated = true;
        LogUtil.d(TAG, "onCreateView() -- applyData");
        applyData();
        if (!TextUtils.isEmpty(mErrorMsg)) {
            mLoadingView.setError(mErrorMsg);
        }
        mFootView.setVisibility(mVisibilityOfFootView);

        view.setVisibility(View.VISIBLE);
        return view;
    }

    private class ScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            LogUtil.d(TAG, "onScrollStateChanged, scrollState  = " + scrollState);
            // Acts only once scrolling stops. At the top, any tab other than the first tells the
            // host through onListScrollToStart.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                if (view.getFirstVisiblePosition() == 0) {
                    LogUtil.d(TAG, "onScrollStateChanged, scroll to top ");
                    if (mCurrentTabIndex != 0 && mListEndCallback != null) {
                            LogUtil.d(TAG, "onScrollStateChanged, scroll to top , mCurrentTabIndex = " + mCurrentTabIndex);
                            mListEndCallback.onListScrollToStart(mCurrentTabIndex);
                        }
                    }
                // The last position is the footer, so this fires when the footer comes into view.
                if (view.getLastVisiblePosition() == view.getCount() - 1) {
                    LogUtil.d(TAG, "onScrollStateChanged, scroll to bottom ");
                    // With no rows the loading view is showing, so nothing is requested or handed
                    // off here before the first page.
                    if (!mData.isEmpty()) {
                        if (mHasMore) {
                            requestAppList();
                        } else {
                            // When paging has ended, the last tab, or a fragment with no callback,
                            // shows the end text. Any other tab asks the host to move to the next
                            // one.
                            if (mCurrentTabIndex == mTabListSize - 1 || mListEndCallback == null) {
                                mFootView.setText(R.string.loading_data_end);
                                setFootViewVisibility(View.VISIBLE);
                                mFootView.setOnClickListener(null);
                            } else {
                                LogUtil.d(TAG, "onScroll  in CategoryListFragment triggered, mCurrentTabIndex = "
                                        + mCurrentTabIndex);
                                mListEndCallback.onListScrollToEnd(mCurrentTabIndex);
                                LogUtil.d(TAG, "onScroll, list end ------ set isTabListEnd  true ");
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onScroll(AbsListView absListView, int i, int i1, int i2) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops view references and clears the flag, so later responses only update mData and the
        // buffered fields until a new view is made.
        mListView = null;
        mLoadingView = null;
        mFootView = null;
        mAppListAdapter = null;
        mIsViewInitiated = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration lasts until onPause, so package events reach only a resumed fragment.
        EventBus.getDefault().register(this);
        if (!mData.isEmpty())
            mAppListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus matches this method by its event type. Both package events simply redraw the
     * current rows.
     */
    public void onEventMainThread(PackageAddEvent addEvent) {
        mAppListAdapter.notifyDataSetChanged();
    }

    public void onEventMainThread(PackageRemoveEvent removeEvent) {
        mAppListAdapter.notifyDataSetChanged();
    }

    /**
     * Offline, it shows the full error if nothing has loaded, or a tappable offline footer that
     * retries if rows exist. Online, it shows a loading footer when rows exist and then requests
     * the page at mPageCount.
     */
    private void requestAppList() {
        if (mIsLoadingApps)
            return;
        if (!NetworkUtil.isOnline(getActivity())) {
            if (mData.isEmpty())
                setErrorLoadingView();
            else {
                mFootView.setText(R.string.offline);
                mFootView.setOnClickListener(mBottomErrorViewOnClickListener);
                setFootViewVisibility(View.VISIBLE);
                mIsInLoadMoreErrorState = true;
            }
            return;
        } else {
            mIsInLoadMoreErrorState = false;
            if (!mData.isEmpty()) {
                setFootViewVisibility(View.VISIBLE);
                mFootView.setOnClickListener(null);
                mFootView.setText(R.string.m_loading);
            }
        }
        mIsLoadingApps = true;
        if (mAppListRequestListener == null)
            mAppListRequestListener = new RequestListener(this);
        // True only for the app-list data type. It is passed through to NetworkRequest.get.
        boolean isSecondPage =  mDataType == DATA_TYPE_APP_LIST;
        NetworkRequest.get(getDataRequestUrl(), CategoryDetail.class, mAppListRequestListener, mAppListRequestListener, isSecondPage);
    }

    /**
     * Builds the query for page mPageCount. For example, the third app-list page gives
     * limit=20&start=40, then cg with the parent id and cid with the tag id.
     */
    private String getDataRequestUrl() {
        StringBuilder sb = new StringBuilder();
        switch(mDataType) {
            case DATA_TYPE_TOP_LIST:
                sb.append(AppConstants.topListBaseUrl);
                sb.append("iv=38");
                sb.append("&limit=");
                sb.append(PAGE_SIZE);
                sb.append("&start=");
                sb.append(mPageCount * PAGE_SIZE);
                sb.append("&gid=");
                sb.append(mAppTypeId);
                sb.append("&cid=");
                sb.append(mTagId);
                sb.append("&type=");
                sb.append(mTabId);
                break;
            case DATA_TYPE_APP_LIST:
                sb.append(AppConstants.appListBaseUrl);
                sb.append("sort=hot&type=normal&iv=41");
                sb.append("&limit=");
                sb.append(PAGE_SIZE);
                sb.append("&start=");
                sb.append(mPageCount * PAGE_SIZE);
                sb.append("&cg=");
                sb.append(mParentTagId);
                sb.append("&cid=");
                sb.append(mTagId);
                break;
            default:
                throw new IllegalStateException("Wrong data type " +  mDataType);
        }
        return sb.toString();
    }

    private void setErrorLoadingView() {
        // Chooses the server error when online and the network error otherwise. The text is stored
        // even when there is no view.
        int errorMsgResId = NetworkUtil.isOnline(getActivity()) ? R.string.server_error : R.string.m_main_error;
        mErrorMsg = MobileTools.getInstance().getString(errorMsgResId);
        if (mIsViewInitiated)
            mLoadingView.setError(mErrorMsg);
    }

    private void setFootViewVisibility(int visible) {
        mVisibilityOfFootView = visible;
        if (mIsViewInitiated) {
            mFootView.setVisibility(visible);
        }
    }

    /**
     * The adapter gets data only when there is some, so an empty result keeps the loading view
     * showing as the empty view.
     */
    private void applyData() {
        if (!mIsViewInitiated)
            return;
        mAppListAdapter.getCount();
        if (mData != null && mData.size() > 0) {
            mAppListAdapter.setData(mData);
        }
    }

    /**
     * Paging stops only when a page comes back with zero entries. A short page, such as 7 of 20,
     * still leads to one more request. mPageCount advances even on an empty page, except an empty
     * first page, which shows the error instead. A null body
     * ends paging, or shows the error if nothing has loaded yet.
     */
    private void onAppListGot(CategoryDetail data) {
        mIsLoadingApps = false;
        setFootViewVisibility(View.GONE);
        if (data != null && data.appList != null) {
            for (CategoryAppEntry entry : data.appList) {
                // Each entry's brief is copied into description before the entry joins mData.
                entry.description = entry.brief;
                mData.add(entry);
            }
            // The report page is the base URL of the list in use. mCurPage stays only if the data
            // type matches neither case.
            String curPage = mCurPage;
            switch (mDataType) {
                case DATA_TYPE_TOP_LIST:
                    curPage = AppConstants.topListBaseUrl;
                    break;
                case DATA_TYPE_APP_LIST:
                    curPage = AppConstants.appListBaseUrl;
                    break;
            }
            YybRequests.reportUninstalledApps(data.appList,curPage);
            // The first page coming back empty shows the error and returns before the page count
            // changes.
            if (data.appList.size() == 0) {
                if (mData.isEmpty()) {
                    setErrorLoadingView();
                    return;
                }
                mHasMore = false;
            }
            LogUtil.d(TAG, "onAppListGot, mHasMore = " + mHasMore);
            mPageCount++;
        } else {
            if (mData.isEmpty())
                setErrorLoadingView();
            else {
                LogUtil.d(TAG, "onAppListGot,--- mHasMore = false---");
                mHasMore = false;
            }
        }

        LogUtil.d(TAG, "onAppListGot() -- applyData");
        applyData();
    }

    /**
     * A failed first page shows the error. A failed later page stops paging, so the next bottom
     * scroll shows the end text or hands off.
     */
    private void onAppListRequestError(VolleyError e) {
        mIsLoadingApps = false;
        setFootViewVisibility(View.GONE);
        if (mData.isEmpty())
            setErrorLoadingView();
        else {
            mHasMore = false;
        }
    }

    /**
     * Routes network callbacks to the fragment's handlers. One instance is created lazily and
     * reused for every page request.
     */
    private static class RequestListener extends WeakResponseListener<CategoryListFragment, CategoryDetail> {
        RequestListener(CategoryListFragment listFragment) {
            super(listFragment);
        }

        @Override
        void handleResponse(CategoryListFragment listFragment, CategoryDetail data) {
            listFragment.onAppListGot(data);
        }

        @Override
        void handleError(CategoryListFragment listFragment, VolleyError error) {
            listFragment.onAppListRequestError(error);
        }
    }

    private class ReloadListener implements LoadingView.ReloadDataListener {

        @Override
        public void onReloadData() {
            // A new request is made only when nothing has loaded. The tag list in the host is
            // reloaded too when the host is a CategoryActivity.
            if(mData.isEmpty())
                requestAppList();
            if (!(getActivity() instanceof CategoryActivity)) {
                return;
            }
            // Passes this fragment's page name to the host before it may request the tag list
            // again.
            CategoryActivity activity = (CategoryActivity) getActivity();
            activity.setCurPage(mCurPage);
            if (activity.isTagListRequestNeeded()) {
                activity.requestTagList();
            }

        }
    }

    /**
     * Attached to the footer only in the offline state, so a tap retries the same page.
     */
    private View.OnClickListener mBottomErrorViewOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            requestAppList();
        }
    };

    /**
     * Despite its name, this sets the tab count that marks the last tab.
     */
    public void setPageCount(int tabListSize) {
        mTabListSize = tabListSize;
    }

    /**
     * The scroll listener reads this to decide whether to report the top, show the end, or hand
     * off to the next tab.
     */
    public void setCurrentTabIndex(int index) {
        mCurrentTabIndex = index;
    }

    /**
     * Needs a view, since mFootView is used directly here. Afterwards the footer no longer reacts
     * to taps.
     */
    public void setEnd() {
        mFootView.setText(R.string.loading_data_end);
        setFootViewVisibility(View.VISIBLE);
        mFootView.setOnClickListener(null);
    }

}
