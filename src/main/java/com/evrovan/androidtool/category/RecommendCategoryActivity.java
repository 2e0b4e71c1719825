/*
 * Shows the apps recommended for one category tag; start() opens it with the tag id, a title and a
 * refer page as intent extras. onCreate reads those extras, builds the list with a footer, sends a
 * category_click pingback and requests the first page; later pages are requested as the user
 * scrolls within two rows of the end, using the adapter's row count as the start offset. Responses
 * arrive through RecommendResponseHandler into onAppListGot or onAppListRequestError, which clear
 * the in-flight flag. Offline and server errors use the full-page loading view when nothing is
 * loaded, otherwise a footer that retries when tapped.
 */
package com.evrovan.androidtool.category;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovan.androidtool.BaseActivity;
import com.evrovan.androidtool.R;
import com.evrovan.androidtool.classic.pingback.ClassicPingback;
import com.evrovan.androidtool.event.PackageAddEvent;
import com.evrovan.androidtool.event.PackageRemoveEvent;
import com.evrovan.androidtool.home.AppListAdapter;
import com.evrovan.androidtool.model.CateRecommendDoc;
import com.evrovan.androidtool.search.SearchActivity;
import com.evrovan.androidtool.util.AppConstants;
import com.evrovan.androidtool.util.NetworkRequest;
import com.evrovan.androidtool.util.NetworkUtil;
import com.evrovan.androidtool.util.Utils;
import com.evrovan.androidtool.view.LoadingView;
import com.android.volley.VolleyError;
import com.evrovan.pingbacktool.PingbackSender;

import java.util.HashMap;
import java.util.Map;

public class RecommendCategoryActivity extends BaseActivity {
    private static final String KEY_TAG_ID = "key_tag_id";
    private static final String KEY_PRE_DEFINED_TAG_NAME = "key_pre_defined_tag_name";
    /**
     * Sent as both "iv" and "limit"; a page with fewer rows than this ends paging.
     */
    private static final int PAGE_SIZE = 25;
    private long mTagId;
	private String mTagName;
    private ListView mListView;
    private TextView mFootView;
    /**
     * Prevents overlapping requests from the repeated onScroll calls near the list end.
     */
    private boolean mIsRequestingRecommendApps = false;
	private boolean mHasMore = true;
    /**
     * Set when a load-more fails or finds no network while rows exist; while true, onScroll stops
     * requesting and only a footer tap or a scroll-state change retries.
     */
    private boolean mIsInLoadMoreErrorState;
    private LoadingView mLoadingView;
    private AppListAdapter mAppListAdapter;
    /**
     * Per instance, read from the intent's refer page. Each onResume sets it to the refer page plus
     * ".tagId": "home" with tag 12 becomes "home.12".
     */
    private String mCurPage;
    private String mReferPage;
    private RecommendResponseHandler mAppListResponseListener;

    /**
     * Throws on a null context; an empty title falls back to the all-categories string, and the
     * slide animation is applied only when the context is an Activity.
     */
    public static void start(Context context, long tagId, String preDefinedTagName, boolean isAnim, String referPage) {
        if (context == null) {
            throw new IllegalArgumentException("Params error. (context == null)");
        }

        if (TextUtils.isEmpty(preDefinedTagName)) { // Fall back to the "all categories" title
            preDefinedTagName = context.getString(R.string.all_category);
        }

        Intent intent = new Intent(context, RecommendCategoryActivity.class);
        Bundle extras = new Bundle();
        extras.putLong(KEY_TAG_ID, tagId);
        extras.putString(KEY_PRE_DEFINED_TAG_NAME, preDefinedTagName);
        // This literal key must match the one read in getDataFromIntent.
        extras.putString("refer_page", referPage);
        intent.putExtras(extras);
        
        context.startActivity(intent);
        if (isAnim && context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.zoom_exit);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_category);
        setRightViewIcon(R.drawable.home_search);
        setDragToExit(true);
        // Extras are read before initView because the title and mCurPage come from them; at this
        // point mCurPage is still the bare refer page.
        getDataFromIntent();
        initView();
        final Intent intent = getIntent();
        handlePingback(intent);
        requestRecommendAppList();
    }

    @Override
    public void onEventMainThread(PackageAddEvent event) {
        mAppListAdapter.notifyDataSetChanged();
    }

    public void onEventMainThread(PackageRemoveEvent event) {
        mAppListAdapter.notifyDataSetChanged();
    }

	private void getDataFromIntent() {
		final Bundle extras = getIntent().getExtras();
		mTagId = extras.getLong(KEY_TAG_ID);
		mTagName = extras.getString(KEY_PRE_DEFINED_TAG_NAME);
		mReferPage = extras.getString("refer_page");
		mCurPage = mReferPage;
	}

	private void initView() {
		setTitle(mTagName);
		mLoadingView = (LoadingView) findViewById(R.id.loading);
        mLoadingView.setBackgroundColor(getResources().getColor(R.color.white));
        mLoadingView.setReloadDataListener(new ReloadListener());
        
        LinearLayout layout = new LinearLayout(this);
        layout.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        mFootView = Utils.generateTextView(this, R.string.m_loading, 0xff999999, 12.0F);
		mFootView.setGravity(Gravity.CENTER);
        mFootView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
        		Utils.dp2px(this, 36.0F)));
		layout.addView(mFootView);
		
        mListView = (ListView) findViewById(R.id.activity_recommend_category_listview);
        // The footer is added before setAdapter, which older ListView versions require.
        mListView.addFooterView(layout, null, false);
        mListView.setVerticalScrollBarEnabled(false);


        // Stays visible until the first response or error replaces it.
        mLoadingView.showLoading();
        
        mAppListAdapter = new AppListAdapter(this, mListView, mCurPage);
        
        mListView.setAdapter(mAppListAdapter);
        mListView.setOnScrollListener(new CategoryScrollListener());
	}
	
	@Override
	public void onRightViewClicked(View v) {
		startActivity(new Intent(this, SearchActivity.class));
	}


	
	private class CategoryScrollListener implements AbsListView.OnScrollListener {

		private int lastVisiblePosition;
		private int totalItemCount;
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (lastVisiblePosition >= totalItemCount - 2 && 
					mIsInLoadMoreErrorState && mHasMore) {
				requestRecommendAppList();
			}		
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			this.lastVisiblePosition = firstVisibleItem + visibleItemCount - 1;
			this.totalItemCount = totalItemCount;
			
			// Skipped in the error state so a failed page is not re-requested on every scroll
			// callback.
			if (lastVisiblePosition >= totalItemCount - 2 && !mIsInLoadMoreErrorState) {
				if (mHasMore) {
					requestRecommendAppList();
				} else {
					mFootView.setText(R.string.loading_data_end);
					mFootView.setVisibility(View.VISIBLE);
					mFootView.setOnClickListener(null);
				}
			}
			
		}
	}
	
	private void requestRecommendAppList() {
		
		if (mIsRequestingRecommendApps) {
			return;
		}
		
		if (!NetworkUtil.isOnline(this)) {
			// The adapter's row count decides between the full-page error and the footer notice.
			if (mAppListAdapter.getCount() == 0) {
				setErrorLoadingView();
			} else {
				mFootView.setText(R.string.offline);
				mFootView.setVisibility(View.VISIBLE);
				mFootView.setOnClickListener(mBottomErrorViewOnClickListener);
				mIsInLoadMoreErrorState = true;
			}
			return;
		} else {
			mIsInLoadMoreErrorState = false;
		}
		
		if (mAppListAdapter.getCount() > 0) {
			mFootView.setVisibility(View.VISIBLE);
			mFootView.setText(R.string.m_loading);
			mFootView.setOnClickListener(null);
		}
		
		mIsRequestingRecommendApps = true;
		// Uses the rows already loaded as the offset: tag 7 with 50 rows appends
		// "iv=25&id=7&start=50&limit=25" directly after RECOMMEND_CATEGORY_URL.
		StringBuilder sb = new StringBuilder(AppConstants.RECOMMEND_CATEGORY_URL)
				.append("iv=").append(PAGE_SIZE).append("&id=")
				.append(mTagId).append("&start=")
                .append(mAppListAdapter.getCount())
				.append("&limit=").append(PAGE_SIZE);
        
        if (mAppListResponseListener == null) {
			mAppListResponseListener = new RecommendResponseHandler(this);
		}
        
        NetworkRequest.get(sb.toString(), CateRecommendDoc.class, mAppListResponseListener,
        		mAppListResponseListener);
	}

    private static class RecommendResponseHandler extends WeakResponseListener<RecommendCategoryActivity,
            CateRecommendDoc> {

        public RecommendResponseHandler(RecommendCategoryActivity referent) {
            super(referent);
        }

        @Override
        void handleResponse(RecommendCategoryActivity referent, CateRecommendDoc response) {
            referent.onAppListGot(response);
			
        }

        @Override
        void handleError(RecommendCategoryActivity referent, VolleyError error) {
            referent.onAppListRequestError(error);
        }
    }
    
    /**
     * Reloads from the full-page view only while nothing has been loaded.
     */
    private class ReloadListener implements LoadingView.ReloadDataListener {
    	@Override
    	public void onReloadData() {
    		if (mAppListAdapter.getCount() == 0) {
                requestRecommendAppList();
            }
    	}
    }
    
    private void onAppListGot(CateRecommendDoc data) {
		mIsRequestingRecommendApps = false;
		// Any response, even an empty one, hides the full-page loading view.
		mLoadingView.setVisibility(View.GONE);
		mFootView.setVisibility(View.GONE);
   
        if (data != null && !data.isEmpty()) {
        	mAppListAdapter.addData(data);
        	// A full page of 25 keeps paging open; a page of 10, an empty page or a null body
        	// marks the end.
        	if (data.size() < PAGE_SIZE) {
				mHasMore = false;
			}
        } else {
			mHasMore = false;
	    }   
	}
	
	private void onAppListRequestError(VolleyError error) {
		mIsRequestingRecommendApps = false;	
		mFootView.setVisibility(View.GONE);
		// With rows loaded an error offers a retry from the footer; with none it shows the full-page error.
		if (mAppListAdapter.getCount() > 0) {
			mFootView.setText(R.string.server_error);
			mFootView.setVisibility(View.VISIBLE);
			mFootView.setOnClickListener(mBottomErrorViewOnClickListener);
			mIsInLoadMoreErrorState = true;
		}
		if (mAppListAdapter.getCount() == 0) {
			setErrorLoadingView();
		}
	}
    
    private void setErrorLoadingView() {
		// Online failures show the server error, offline ones the main network error, both on the
		// full-page view.
		int errorStringRes = NetworkUtil.isOnline(this) ? R.string.server_error
				: R.string.m_main_error;
		mLoadingView.setVisibility(View.VISIBLE);
		mLoadingView.setError(errorStringRes);  
    }

	/**
	 * Footer taps retry the page that failed.
	 */
	private View.OnClickListener mBottomErrorViewOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			requestRecommendAppList();
		}
	};

    @Override
    protected void onDestroy() {
		// Pairs with the onPageResume call in onResume, which passes the same page type 3.
		ClassicPingback.onPageDestroy(3);
        super.onDestroy();
    }

    private void handlePingback(Intent intent) {
        // Runs from onCreate before onResume, so mCurPage is still the refer page without the tag
        // suffix.
        Map<String, String> stat = new HashMap<String, String>();
        // Sends the tag id with the refer page read from the intent.
        stat.put("categoryid", "" + mTagId);
        stat.put("page", mCurPage);
        PingbackSender.send("category_click", stat);
    }
    
    @Override
    protected void onResume() {
    	// The page string is built and reported to ClassicPingback before super.onResume runs.
    	StringBuilder sb = new StringBuilder();
    	sb.append(mReferPage);
    	sb.append(".");
    	sb.append(mTagId);
        ClassicPingback.onPageResume(sb.toString(), 3);
        mCurPage = sb.toString();
    	super.onResume();
    }
    
}
