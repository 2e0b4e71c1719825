/*
 * Shows a paged list of apps fetched from a URL given in the arguments, keeping only apps not
 * already installed. The first request starts in onCreate, before any view exists, so results and
 * error text are stored in fields and replayed by onCreateView through applyData, mErrorMsg and
 * mVisibilityOfFootView. Scrolling near the end asks for the next page, offset by startPosition,
 * and each response appends to mData, which is pushed whole into AppListAdapter. A footer row
 * reports loading, offline, or end of list, while a loading view covers the list when it has
 * nothing to show. Event bus registration runs between onResume and onPause, and onPause sends a
 * pingback listing the app ids shown.
 */
package com.evrovan.androidtool.home.branch.sublist;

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
import com.evrovan.androidtool.model.AppEntityBean;
import com.evrovan.androidtool.model.AppEntry;
import com.evrovan.androidtool.model.RecommendGameList;
import com.evrovan.androidtool.util.AppUtil;
import com.evrovan.androidtool.util.NetworkRequest;
import com.evrovan.androidtool.util.NetworkUtil;
import com.evrovan.androidtool.util.Utils;
import com.evrovan.androidtool.view.LoadingView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrovan.pingbacktool.PingbackSender;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NormalListFragment extends Fragment{

	private ListView mListView;
	private AppListAdapter mAppListAdapter;
	private LoadingView mLoadingView;
	private TextView mFootView;
	private String mErrorMsg;
	private boolean mIsViewInitiated = false;
	/**
	 * Accumulates every page kept so far; applyData hands the whole list to the adapter each time.
	 */
	private List<AppEntry> mData = new ArrayList<AppEntry>();
	private boolean mHasMore = true;
	/**
	 * Blocks a second request while one is in flight; both the success and error callbacks clear
	 * it.
	 */
	private boolean mIsLoadingApps = false;
	/**
	 * Footer visibility remembered while no view exists and applied when the view is created.
	 */
	private int mVisibilityOfFootView = View.GONE;
	private String mPrePage;
	private String mCurPage;
	/**
	 * Set when a load-more attempt failed for being offline; only then does a scroll-state change
	 * retry.
	 */
	private boolean mIsInLoadMoreErrorState;
	private String url, localData;
	/**
	 * startPosition is the offset sent with each request and grows by limit after every response;
	 * limit defaults to 20.
	 */
	private int startPosition, limit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// Missing arguments become an empty bundle so every default applies, for example a current
		// page of "normal_list" and a start of 0.
		if (args == null) {
			args = new Bundle();
		}
		mPrePage = args.getString("_ref_page");
		mCurPage = args.getString("_cur_page", "normal_list");
		url = args.getString("_url");
		localData = args.getString("_local_data");
		limit = args.getInt("_page_limit", 20);
		startPosition = args.getInt("_start", 0);
		// mData is still empty here, so an offline start only stores the error message instead of
		// touching the unbuilt footer.
		requestAppList();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_category_list, container, false);
        
        mLoadingView = new LoadingView(getActivity());
		mLoadingView.setReloadDataListener(new ReloadListener());
		mLoadingView.setBackgroundColor(getResources().getColor(
				R.color.background_color));
		mLoadingView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		LinearLayout footContainer=new LinearLayout(getActivity());
		footContainer.setLayoutParams(new android.widget.AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mFootView = Utils.generateTextView(getActivity(), R.string.m_loading, 0xff999999, 12.0F);
		mFootView.setGravity(Gravity.CENTER);
		mFootView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dp2px(getActivity(), 36.0F)));
		footContainer.addView(mFootView);
		
		mListView = (ListView) rootView.findViewById(R.id.fragment_category_list_listview);
		// The footer is added as not selectable and is the row that shows loading, offline or end
		// text.
		mListView.addFooterView(footContainer, null, false);
		mListView.setVerticalScrollBarEnabled(false);
		((ViewGroup) mListView.getParent()).addView(mLoadingView);
		mListView.setEmptyView(mLoadingView);
		
		View header = new View(getActivity());
		header.setBackgroundResource(R.color.white);
		header.setLayoutParams(new android.widget.AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dp2px(5.0F)));
		// This header is why the adapter's click handler shifts the position down by one.
		mListView.addHeaderView(header);
		mAppListAdapter = new AppListAdapter(getActivity(), mListView, 1, mCurPage);
		mListView.setAdapter(mAppListAdapter);
		mListView.setOnScrollListener(new ScrollListener());
		
		mIsViewInitiated = true;
		// Replays what arrived before the view existed: the data, any stored error and the footer
		// state.
		applyData();
		if (!TextUtils.isEmpty(mErrorMsg)) {
			mLoadingView.setError(mErrorMsg);
		}
		mFootView.setVisibility(mVisibilityOfFootView);
        
		return rootView;
	}

	@Override
    public void onDestroy() {
        super.onDestroy();
    }
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mListView=null;
		mLoadingView=null;
		mFootView=null;
		mAppListAdapter=null;
		// With the flag false, later callbacks only store state instead of touching the released
		// views.
		mIsViewInitiated=false;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		EventBus.getDefault().register(this);
		// Rows are redrawn on resume so install states changed elsewhere show up.
		if (!mData.isEmpty())
			mAppListAdapter.notifyDataSetChanged();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Ids are joined with a trailing comma each, for example "a,b,"; nothing is sent when none
		// were shown, and the set is cleared so the next visit counts afresh.
		Set<String> appIds=mAppListAdapter.getAppIdSet();
		StringBuffer sb=new StringBuffer();
		Iterator it=appIds.iterator();
		while (it.hasNext()) {
			sb.append((String) it.next());
			sb.append(",");
		}
		if (!TextUtils.isEmpty(sb)) {
			HashMap<String, String> map=new HashMap<String, String>();
			map.put("appids", sb.toString());
			PingbackSender.send(mCurPage + "_show", map);
		}
		appIds.clear();
		EventBus.getDefault().unregister(this);
	}
	
	/**
	 * Install and removal events redraw the rows so their download buttons reflect the new state.
	 */
	public void onEventMainThread(PackageAddEvent event) {
		mAppListAdapter.notifyDataSetChanged();
	}
	public void onEventMainThread(PackageRemoveEvent event) {
		mAppListAdapter.notifyDataSetChanged();
	}

	private void requestAppList() {
		if (mIsLoadingApps) {
			return;
		}
		// Offline with no data shows the full-screen error; offline with data turns the footer
		// into a tap-to-retry offline message.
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
		}
		mIsInLoadMoreErrorState = false;
		// The footer says loading only for later pages; the first page relies on the loading view.
		if (!mData.isEmpty()) {
			setFootViewVisibility(View.VISIBLE);
			mFootView.setOnClickListener(null);
			mFootView.setText(R.string.m_loading);
		}
		mIsLoadingApps = true;
		{
			Map<String, String> map = new HashMap<String, String>();
			// Only the start offset is added to the URL from the arguments.
			map.put("start", "" + startPosition);
			NetworkRequest.get("" + Utils.getHttpGetUrl(url, map), RecommendGameList.class, listener, new Response.ErrorListener() {
        		@Override
        		public void onErrorResponse(VolleyError volleyError) {
        			onAppListRequestError(volleyError); 
        		}
        	});
		}
	}
	
	private class ReloadListener implements LoadingView.ReloadDataListener {

		@Override
		public void onReloadData() {
			// A reload from the loading view is ignored once data exists.
			if (mData.isEmpty()) {
				requestAppList();
			}
		}

	}

	private void setErrorLoadingView() {
		int resourceIdOfError = R.string.m_main_error;
		// Online means the request reached a failing server, so the server error text is chosen;
		// offline keeps the main error text.
		if (NetworkUtil.isOnline(getActivity())) {
			resourceIdOfError = R.string.server_error;
		} else {
			resourceIdOfError = R.string.m_main_error;
		}
		mErrorMsg = MobileTools.getInstance().getString(resourceIdOfError);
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
	 * 显示数据
	 */
	private void applyData() {
		if (!mIsViewInitiated) {
			return;
		}
		mAppListAdapter.setData(mData);
	}

	private class ScrollListener implements AbsListView.OnScrollListener {

		private int lastVisible;
		private int totalCount;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Retries only in the offline load-more state, when the list is within two rows of the
			// end and more pages remain.
			if (lastVisible >= totalCount - 2 && mIsInLoadMoreErrorState
					&& mHasMore) {
				requestAppList();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// totalItemCount counts the header and footer too; with 20 apps it is 22, and a
			// request starts once lastVisible reaches 20.
			lastVisible = firstVisibleItem + visibleItemCount - 1;
			totalCount = totalItemCount;

			if (lastVisible < (totalItemCount - 2) || mData.isEmpty()) {
				return;
			}
			if (mHasMore)
				requestAppList();
			else
			{
				// No more pages: the footer shows the end-of-list text and stops taking taps.
				mFootView.setText(R.string.loading_data_end);
				setFootViewVisibility(View.VISIBLE);
				mFootView.setOnClickListener(null);
			}
		}

	}

	// 离线导致加载更多失败时点击重试
	private View.OnClickListener mBottomErrorViewOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			requestAppList();
		}
	};

	private void onAppListRequestError(VolleyError error) {
		mIsLoadingApps = false;
		setFootViewVisibility(View.GONE);
		// A failed first page shows the error view; a failure after data exists stops paging for
		// good.
		if (mData.isEmpty()) {
			setErrorLoadingView();
		} else {
			mHasMore = false;
		}
	}
	
	Response.Listener<RecommendGameList> listener = new Response.Listener<RecommendGameList>() {

		@Override
		public void onResponse(RecommendGameList response) {
			mIsLoadingApps = false;
			setFootViewVisibility(View.GONE);
			if (response != null && response.apps != null) {
				List<AppEntry> apps=new ArrayList<AppEntry>();
				for (AppEntityBean bean:response.apps) {
					// Installed apps are dropped, so a page can add fewer than limit items, or
					// none.
					if (!AppUtil.isInstalled(getContext(), bean.pname)) {
						AppEntry app=bean.getAppEntry();
						app.curPage=mCurPage;
						app.prePage=mPrePage;
						apps.add(app);
					}
				}
				mData.addAll(apps);
				// Paging stops only when the server returns no apps, not when every app was
				// filtered out as installed.
				if (response.apps.size() == 0) {
					mHasMore = false;
				}
				// Advanced by limit whatever was kept, for example from 0 to 20 after the first
				// page.
				startPosition += limit;
				// Rows so far were all installed: the next page is asked for at once, and after
				// the last one the loading view says the list has ended.
				if (mData.isEmpty() && mHasMore) {
					requestAppList();
				} else if (mData.isEmpty()) {
					mErrorMsg = getString(R.string.loading_data_end);
					if (mIsViewInitiated) {
						mLoadingView.setError(mErrorMsg);
					}
				}
			} else {
				// A null response or app list is treated like a request error.
				if (mData.isEmpty()) {
					setErrorLoadingView();
				} else {
					mHasMore = false;
				}
			}
			applyData();
		}
	};
}
