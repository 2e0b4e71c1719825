/*
 * Shows a paged list of recommended apps fetched from a base URL given at creation, and loads the
 * next page when the user scrolls near the end. Loading starts in onCreate, before any view
 * exists, so results and errors are kept in fields (mData, mErrorMsg, mVisibilityOfFootView) and
 * pushed to views only while mIsViewInitiated is true; onCreateView then replays that state.
 * Responses come back through EditorChoiceResponseHandler into onAppListGot or
 * onAppListRequestError, and both clear the in-flight flag. App ids seen while scrolling are
 * collected and sent as one pingback when the fragment is hidden.
 */
package com.evrovan.androidtool.category;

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
import com.evrovan.androidtool.model.AppEntityBean;
import com.evrovan.androidtool.model.AppEntry;
import com.evrovan.androidtool.model.CateRecommendList;
import com.evrovan.androidtool.util.NetworkRequest;
import com.evrovan.androidtool.util.NetworkUtil;
import com.evrovan.androidtool.util.Utils;
import com.evrovan.androidtool.view.LoadingView;
import com.android.volley.VolleyError;
import com.evrovan.androidtool.yyb.YybRequests;
import com.evrovan.pingbacktool.PingbackSender;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EditorChoiceListFragment extends Fragment {

	private static final String ARGS_BUNDLE_KEY_CURPAGE = "KEY_CURPAGE";
	private static final String ARGS_BUNDLE_KEY_URL = "KEY_URL";
	private static final int PAGE_SIZE = 20;
	private static final String TAG =  "EditorChoiceList";
	private String mCurPage = "";
	private String mURL = "";
	
	 
	private int mPageCount = 0; // 当前请求数据的页数，从0开始

	private boolean mIsViewInitiated = false;

    private ListView mListView;
	private LoadingView mLoadingView;
 
	private AppListAdapter mAppListAdapter;
	private List<AppEntry> mData = new ArrayList<AppEntry>();
	
	/**
	 * Set to false when a response has a null list or an empty list, or on an error while rows
	 * exist; after that, scrolling to the end shows the end-of-data footer instead of requesting.
	 */
	private boolean mHasMore = true;

    /**
     * Guards against duplicate requests, because onScroll fires many times while the list is near
     * its end; cleared by both response paths.
     */
    private boolean mIsLoadingApps = false;
	private EditorChoiceResponseHandler mAppListRequestListener;

    /**
     * A set, so an app scrolled past several times is reported once per pingback; emptied after
     * each send.
     */
    private Set<String> showAppids = new HashSet<String>();

    /**
     * Kept apart from the view so the footer state survives the view being destroyed and rebuilt.
     */
    private int mVisibilityOfFootView = View.GONE;
	private TextView mFootView;
	/**
	 * True after a load-more attempt while offline with rows already shown; it lets
	 * onScrollStateChanged retry on the next scroll.
	 */
	private boolean mIsInLoadMoreErrorState;
	private String mErrorMsg;

	/**
	 * Tapping the footer in its offline state retries the same page.
	 */
	private View.OnClickListener mBottomErrorViewOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			requestAppList();
		}
	};
	

	/**
	 * 
	 * @param baseURL
	 * @param index  Used for track page for pingback
	 */
	public static EditorChoiceListFragment newInstance(String baseURL, int index) {
		Bundle args = new Bundle();
		args.putString(ARGS_BUNDLE_KEY_URL, baseURL);
		// The page tag is used for the adapter and for pingbacks; index 2 gives
		// "EditorChoiceList.2".
		args.putString(ARGS_BUNDLE_KEY_CURPAGE, "EditorChoiceList" + "." + index);
		EditorChoiceListFragment fragment = new EditorChoiceListFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Bundle args = getArguments();
		mCurPage = args.getString(ARGS_BUNDLE_KEY_CURPAGE);
		mURL = args.getString(ARGS_BUNDLE_KEY_URL);
		mPageCount = 0;
 
		// The first request is sent before the view exists; its result is stored in mData and
		// shown later by applyData in onCreateView.
		requestAppList();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View root = inflater.inflate(R.layout.fragment_category_list, container, false);
		mLoadingView = new LoadingView(getActivity());
		mLoadingView
				.setReloadDataListener(new LoadingView.ReloadDataListener() {
					@Override
					public void onReloadData() {
						requestAppList();
					}
				});
		mLoadingView.setBackgroundColor(getResources().getColor(
				R.color.background_color));
		
		final ViewGroup.LayoutParams patams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mLoadingView.setLayoutParams(patams);

		LinearLayout layout = new LinearLayout(getActivity());
		layout.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		mFootView = Utils
				.generateTextView(getActivity(), R.string.m_loading, 0xff999999,
						12.0F);
		mFootView.setGravity(Gravity.CENTER);
		mFootView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, Utils.dp2px(getActivity(), 36.0F)));

		layout.addView(mFootView);

		mListView =  (ListView) root
				.findViewById(R.id.fragment_category_list_listview);
		// Header and footer are added before setAdapter, which older ListView versions require;
		// the footer is not selectable.
		mListView.addFooterView(layout, null, false);

		mListView.setVerticalScrollBarEnabled(false);
		((ViewGroup) mListView.getParent()).addView(mLoadingView);
		// The loading view sits beside the list and is shown by ListView whenever the adapter
		// reports no rows.
		mListView.setEmptyView(mLoadingView);
		View vHead = new View(getActivity());
		vHead.setBackgroundResource(R.color.white);
		vHead.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dp2px(5.0F)));
		mListView.addHeaderView(vHead);
		
		mAppListAdapter = new AppListAdapter(getActivity(), mListView, mCurPage);
		mAppListAdapter.init();
		mListView.setAdapter(mAppListAdapter);
		mListView.setOnScrollListener(new EditorChoiceScrollListener());

		// Must be set before applyData and the error replay below, which both check it.
		mIsViewInitiated = true;

		applyData();
		if (!TextUtils.isEmpty(mErrorMsg)) {
			mLoadingView.setError(mErrorMsg); 
		}
        mFootView.setVisibility(mVisibilityOfFootView);
		root.setVisibility(View.VISIBLE);
		return root;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dropping view references and clearing the flag makes later network callbacks update only
		// the fields.
		mListView = null;
		mLoadingView = null;
		mFootView = null;
		mAppListAdapter = null;
		mIsViewInitiated = false;
 
	}
 
	@Override
	public void onResume() {
		super.onResume();		

		// Registration is limited to the resumed period; the adapter is refreshed so package
		// changes missed while paused are shown.
		EventBus.getDefault().register(this);
		if (!mData.isEmpty()) {
			mAppListAdapter.notifyDataSetChanged();
		}		

	}
	
	@Override
	public void onPause() {
		super.onPause();

        EventBus.getDefault().unregister(this);

	}

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (hidden)
            sendItemShowPb();
    }

    /**
     * Joins the collected ids with a trailing comma in set order, so {a, b} gives "a,b,"; nothing
     * is sent when the set is empty.
     */
    private void sendItemShowPb() {
        if (showAppids.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (String appid : showAppids) {
                sb.append(appid).append(",");
            }

            Map<String, String> stat = new HashMap<String, String>();
            stat.put("appids", sb.toString());
            stat.put("page", mCurPage);
            PingbackSender.send("EditorChoiceShow", stat);

            showAppids.clear();
        }
    }

    private void addShowAppid(String appid) {
        showAppids.add(appid);
    }

	/**
	 * Package installs and removals refresh the adapter so each row can redraw with the new
	 * install state.
	 */
	public void onEventMainThread(PackageAddEvent event) {
		mAppListAdapter.notifyDataSetChanged();
	}


	public void onEventMainThread(PackageRemoveEvent event) {
		mAppListAdapter.notifyDataSetChanged();
	}

	/**
	 * Checks run in order: skip if a request is in flight, handle offline, show the footer
	 * spinner, then send.
	 */
	private void requestAppList() {
		if (mIsLoadingApps) {
			return;
		}

		if (!NetworkUtil.isOnline(getActivity())) {
			// With no rows the full-page error is shown; with rows the footer turns into a
			// tap-to-retry offline notice.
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
			mIsInLoadMoreErrorState = false;
		}

		// Only later pages use the footer spinner; the first page relies on the loading view.
		if (!mData.isEmpty()) {
			setFootViewVisibility(View.VISIBLE);
			mFootView.setOnClickListener(null);
			mFootView.setText(R.string.m_loading);
		}
		
        mIsLoadingApps = true;
		
		if (mAppListRequestListener == null) {
			mAppListRequestListener = new EditorChoiceResponseHandler(this);
		}
        
        // The same handler object receives both the success and the error callback.
        NetworkRequest.get(getDataRequestUrl(), CateRecommendList.class, mAppListRequestListener, 
        		mAppListRequestListener, false);
	}

	private String getDataRequestUrl() {
		// mURL must already hold a query string; page 2 gives "...&limit=20&start=40".
		return mURL + "&limit=" + PAGE_SIZE + "&start=" + mPageCount * PAGE_SIZE;
	}
	
	private static class EditorChoiceResponseHandler extends WeakResponseListener<EditorChoiceListFragment,
																CateRecommendList> {
		
		EditorChoiceResponseHandler(EditorChoiceListFragment referent) {
			super(referent);
		}

		@Override
		void handleResponse(EditorChoiceListFragment referent, CateRecommendList response) {
			referent.onAppListGot(response);
			
		}

		@Override
		void handleError(EditorChoiceListFragment referent, VolleyError error) {
			referent.onAppListRequestError(error);
		}
        
    }
	
	private void setErrorLoadingView() {
		// An online failure is shown as a server error, an offline one as the main network error.
		int errorStringRes = NetworkUtil.isOnline(getActivity()) ? R.string.server_error
				: R.string.m_main_error;
		// Stored so onCreateView can show it if the view did not exist yet.
		mErrorMsg = MobileTools.getInstance().getString(errorStringRes);
		if (mIsViewInitiated) {
			mLoadingView.setError(mErrorMsg);
		}
	}
	
	private void setFootViewVisibility(int visibility) {
		mVisibilityOfFootView = visibility;
		
		if (mIsViewInitiated) {
			mFootView.setVisibility(mVisibilityOfFootView);
		}
	}
	
	/**
	 * Hands the whole accumulated list to the adapter each time, not just the new page.
	 */
	private void applyData() {
		if (!mIsViewInitiated) {
			return;
		}			
		if (mData != null && mData.size() > 0) {
			mAppListAdapter.setData(mData);
		}
        
	}


	private void onAppListGot(CateRecommendList data) {
        mIsLoadingApps = false;
		
		setFootViewVisibility(View.GONE);

		// A null body ends paging when rows exist, or shows the full-page error when none do.
		if (data == null || data.list == null) {
			if (mData.isEmpty()) {
				setErrorLoadingView();
			} else {
				mHasMore = false;
			}
		} else {
			for (AppEntityBean b:data.list) {
				AppEntry entry = b.getAppEntry();
				mData.add(entry);
			}
			
			String androidHost = mURL;
			// The received entries are reported along with mURL.
			YybRequests.reportUninstalledApps(data.list,androidHost);

			if (data.list.size() == 0) {
				mHasMore = false;
			} 
			// Advances only on a non-null list: after a first page of 20 entries mPageCount is 1,
			// so the next start is 20.
			mPageCount++;
		}

		applyData();
	}
	
	private void onAppListRequestError(VolleyError error) {
		mIsLoadingApps = false;

		setFootViewVisibility(View.GONE);
		
		if (mData.isEmpty()) {
			setErrorLoadingView();
		} else {
			mHasMore = false;
		}
	}
	
	/**
	 * onScroll stores the last visible position and total count; onScrollStateChanged reads them
	 * for the retry check.
	 */
	private class EditorChoiceScrollListener implements AbsListView.OnScrollListener {

		private int lastVisiblePosition;
		private int totalItemCount;
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Retries only from the offline error state, so scrolling again after reconnecting
			// loads the next page.
			if (lastVisiblePosition >= totalItemCount - 2 &&
					mIsInLoadMoreErrorState && mHasMore) {
				requestAppList();
			}		
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			this.lastVisiblePosition = firstVisibleItem + visibleItemCount - 1;
			this.totalItemCount = totalItemCount;
			
			// Counts include the header and footer; with 20 total, first 12 and 7 visible, the
			// last position is 18, which is at least 18, so the next page loads. The first page is
			// never requested from here because mData must be non-empty.
			if (lastVisiblePosition >= totalItemCount - 2 && !mData.isEmpty()) {
				if (mHasMore) {
					requestAppList();
				} else {
					mFootView.setText(R.string.loading_data_end);
					setFootViewVisibility(View.VISIBLE);
					mFootView.setOnClickListener(null);
				}
			}

            // Record the app ids currently on screen for the show pingback
            if (mData != null && mData.size() > lastVisiblePosition){
                for (int i = firstVisibleItem; i < lastVisiblePosition; i++){
                    try {
                        addShowAppid(mData.get(i).appid);
                    }
                    catch (Exception e) {
                        // Any exception while reading an entry ends the collection for this
                        // callback.
                        return;
                    }
                }
            }
		}
	}
}
