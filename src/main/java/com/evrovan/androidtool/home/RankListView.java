/*
 * Displays one app ranking as an endless, paged list. setRank stores the ranking and fetches the
 * first page, and each later page is fetched when scrolling stops with the footer row in view.
 * Pages arrive through the Volley callbacks, get continuous rank numbers and, on the first page
 * only, up to two promoted card entries, and are then appended to the inner adapter. loadOffset,
 * hasMore and loadingMore are shared by the request, scroll and response paths, so at most one
 * page is in flight and paging stops at the end of the data. Package, update and download events
 * only redraw the rows, and idle scroll states report the apps that newly became visible.
 */
package com.evrovan.androidtool.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovan.androidtool.R;
import com.evrovan.androidtool.appmanage.LocalPackageManager;
import com.evrovan.androidtool.classic.pingback.PingbackHelper;
import com.evrovan.androidtool.details.AppDetailsActivity;
import com.evrovan.androidtool.event.NewDownloadEvent;
import com.evrovan.androidtool.model.HomeRecommend;
import com.evrovan.androidtool.model.RankAppEntry;
import com.evrovan.androidtool.model.RankCardEntry;
import com.evrovan.androidtool.serverconfig.RankConfig;
import com.evrovan.androidtool.util.AppConstants;
import com.evrovan.androidtool.util.AppEntryReporter;
import com.evrovan.androidtool.util.NetworkRequest;
import com.evrovan.androidtool.util.NetworkUtil;
import com.evrovan.androidtool.util.Utils;
import com.evrovan.androidtool.view.AppStateButton;
import com.evrovan.androidtool.view.LoadingView;
import com.evrovan.androidtool.view.observablescrollview.ObservableListView;
import com.evrovan.androidtool.view.observablescrollview.ObservableScrollViewCallbacks;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.evrovan.androidtool.yyb.YybRequests;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RankListView extends FrameLayout implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, ClickToTopListener,
		LoadingView.ReloadDataListener,
		Response.ErrorListener, Response.Listener<HomeRecommend> {
	private RankConfig rankConfig;
	private Fragment fragment;
	private ObservableListView listView;
	private TextView footerText;
	private LoadingView loadingView;
	private RankAdapter adapter;
	/**
	 * Cleared once a page comes back empty while rows already exist; from then on requestRankList
	 * does nothing.
	 */
	private boolean hasMore = true;
	/**
	 * Set while a page request is outstanding, so that scroll events cannot start a second
	 * request.
	 */
	private boolean loadingMore = false;
	/**
	 * loadOffset is the start parameter of the next request and moves in steps of 25, the page
	 * size. lastRankIndex is the rank number of the last app shown so far, and the next page
	 * continues from it.
	 */
	private int loadOffset, lastRankIndex;
	private String curPage = "";
	/**
	 * Despite its name, this is the last visible list position minus two, as computed in onScroll.
	 */
	private int firstVisible;
	/**
	 * Holds the last click time for each list position, so repeated taps can be dropped.
	 */
	private SparseArray<Long> clickTimes = new SparseArray<Long>();

	private PackageChangeReceiver packageReceiver;
	private AppUpdateReceiver updateReceiver;

	public RankListView(Context context, String page) {
		super(context);
		curPage = page;
		initViews(context);
	}

	public RankListView(Context context, Fragment fragment, String page) {
		super(context);
		this.fragment = fragment;
		curPage = page;
		initViews(context);
	}

	/**
	 * Leaves curPage empty and fragment null, so no bottom padding or scroll callbacks are set up.
	 * Entries and reports carry an empty page name until setCurPage is called.
	 */
	public RankListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public RankListView(Context context, AttributeSet attrs, int defStyle,String page) {
		super(context, attrs, defStyle);
		curPage = page;
		initViews(context);
	}

	public RankListView(Context context, AttributeSet attrs,String page) {
		super(context, attrs);
		curPage = page;
		initViews(context);
	}

	/**
	 * EventBus delivers this on the main thread, and only between onAttachedToWindow and
	 * onDetachedFromWindow.
	 */
	public void onEventMainThread(NewDownloadEvent event) {
		if(adapter != null)
			notifyAdapterChanged();
	}

	/**
	 * Refreshes the rows when either of the two update actions registered in onAttachedToWindow
	 * arrives.
	 */
	private class AppUpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equalsIgnoreCase("com.mobiletool.appstore.action.finishupdate")
					|| action.equalsIgnoreCase("com.mobiletool.appstore.action.patchbegindownload")) {
				notifyAdapterChanged();
			}
		}

	}

	private class PackageChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			notifyAdapterChanged();
		}
	}

	/**
	 * Registrations are tied to the window so that onDetachedFromWindow can release them. Each
	 * attach creates fresh receivers, so a detach must balance it before the next attach.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		Context context = getContext();
		EventBus.getDefault().register(this);

		packageReceiver = new PackageChangeReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
		intentFilter.addAction("android.intent.action.PACKAGE_REMOVED");
		// Package broadcasts carry a package: URI, so without this data scheme the filter would
		// match none of them.
		intentFilter.addDataScheme("package");
		context.registerReceiver(packageReceiver, intentFilter);

		updateReceiver = new AppUpdateReceiver();
		IntentFilter intentFilterUpdate = new IntentFilter();
		intentFilterUpdate.addAction("com.mobiletool.appstore.action.finishupdate");
		intentFilterUpdate.addAction("com.mobiletool.appstore.action.patchbegindownload");
		context.registerReceiver(updateReceiver, intentFilterUpdate);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		Context context = getContext();
		EventBus.getDefault().unregister(this);
		context.unregisterReceiver(packageReceiver);
		context.unregisterReceiver(updateReceiver);
	}

	/**
	 * Builds the list with a 10 dp blank header at position 0 and a non-selectable footer after
	 * the entries. Because of the header, list positions are one more than adapter indexes, which
	 * onItemClick and reportVisibleItems account for.
	 */
	private void initViews(Context context) {
		// The adapter keeps the page name it had at construction time; setCurPage later changes
		// only this view's field.
		adapter = new RankAdapter(context,curPage);
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		flp.gravity = Gravity.CENTER_HORIZONTAL;
		
		footerText = Utils.generateTextView(context, R.string.m_loading, 0xff999999, 12);
		footerText.setBackgroundColor(0xffffffff);
		footerText.setGravity(Gravity.CENTER);
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dp2px(context, 36));
		footerText.setLayoutParams(layoutParams);
		// Stays hidden until a page after the first is requested; the first page shows its
		// progress through loadingView instead.
		footerText.setVisibility(View.GONE);
		listView = new ObservableListView(context);
		listView.setId(R.id.scrollable_view);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setVerticalScrollBarEnabled(false);
		listView.addFooterView(footerText,null,false);
		listView.setFadingEdgeLength(0);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
		View header = new View(context);
		header.setBackgroundResource(R.color.white);
		header.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,Utils.dp2px(10)));
		listView.addHeaderView(header);
		addView(listView, flp);

		loadingView = new LoadingView(context);
		loadingView.setBackgroundColor(0xffffffff);
		((ViewGroup) listView.getParent()).addView(loadingView);
		loadingView.setReloadDataListener(this);
		listView.setEmptyView(loadingView);
		// Only the fragment constructor sets this field. fragment.getView() is null if the
		// fragment's view does not exist yet, and then touch interception and scroll callbacks are
		// skipped.
		if (fragment != null) {
			listView.setPadding(0, 0, 0, (int)context.getResources().getDimension(R.dimen.padding_bottom_rank_list));
			ViewGroup parent = (ViewGroup) fragment.getView();
			if(parent != null) {
				listView.setTouchInterceptionViewGroup((ViewGroup) parent.findViewById(R.id.container));
				if (fragment instanceof ObservableScrollViewCallbacks) {
					listView.setScrollViewCallbacks((ObservableScrollViewCallbacks) fragment);
				}
			}
		}
	}

	/**
	 * Must be called before any request, because requestRankList reads rankConfig's id and group.
	 */
	public void setRank(RankConfig rankConfig) {
	    this.rankConfig = rankConfig;
		requestRankList();
		if(adapter != null) {
			adapter.setScrollTarget(rankConfig.group);
		}
	}

	/**
	 * Posts the refresh to the main looper, so notifyDataSetChanged runs on the UI thread
	 * whichever thread calls this.
	 */
	private void notifyAdapterChanged() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * The retry asks for the same loadOffset again, since the error path has already rolled it
	 * back.
	 */
	@Override
	public void onReloadData() {
		requestRankList();
	}

	/**
	 * Fetches one page of 25 apps starting at loadOffset; for example, the third page sends
	 * start=50. The result goes to onResponse or onErrorResponse, and both of them clear
	 * loadingMore.
	 */
	private void requestRankList() {
		if (!hasMore)
			return;

		loadingMore = true;
		if (loadOffset > 0) {
			footerText.setText(R.string.m_loading);
			footerText.setVisibility(View.VISIBLE);
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("limit", String.valueOf(25));
		params.put("iv", String.valueOf(75));
		params.put("start", String.valueOf(loadOffset));
		params.put("id", String.valueOf(rankConfig.id));
		params.put("group", String.valueOf(rankConfig.group));
		NetworkRequest.get(Utils.getUrl(AppConstants.URL_RANK, params), HomeRecommend.class,
				this, this, false);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		reportVisibleItems(view, scrollState);
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// Positions run as header 0, entries 1 to N, then the footer. For example, with 25
			// entries a last visible position of 26 (the footer) makes firstVisible 24, which
			// equals getCount() - 1 and triggers the next page.
			if (firstVisible == adapter.getCount() - 1 && !loadingMore) {
				// Advances by one page size before requesting; onErrorResponse steps back if the
				// request fails.
				loadOffset = loadOffset + 25;
				requestRankList();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		firstVisible = firstVisibleItem + visibleItemCount - 1 - 1
				- 1;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// Both messages go to loadingView, which is visible only while the list is empty. With
		// rows already shown, an offline failure changes the footer text, while a server failure
		// leaves the footer unchanged.
		if(!NetworkUtil.isOnline(getContext())) {
			loadingView.setError(getResources().getString(R.string.m_main_error));
			footerText.setText(R.string.offline);
		} else {
			loadingView.setError(getResources().getString(R.string.server_error));
		}
		// The page did not come, so the next scroll to the footer asks for the same offset again.
		if (loadOffset > 0) {
			loadOffset = loadOffset - 25;
		}
		loadingMore = false;
	}

	@Override
	public void onResponse(HomeRecommend response) {
		onRankListLoaded(response);
	}

	/**
	 * Public, so a response can be fed in directly as well as through onResponse.
	 */
	public void onRankListLoaded(HomeRecommend recommend) {
		if(recommend != null) {
			List<RankAppEntry> entries = recommend.apps;
			if(entries != null && entries.size() > 0) {
				int size = entries.size();
				for(int index = 0 ; index < size ; index ++) {
					// Rank numbers continue across pages: the first page's 25 apps get 1 to 25 and
					// lastRankIndex becomes 25, so the second page starts at 26.
					entries.get(index).index = lastRankIndex + index + 1;
				}
				// Read before any cards are inserted, so cards never shift the numbering of ranked
				// apps.
				lastRankIndex = entries.get(size - 1).index;
				if(loadOffset == 0) {
					List<RankCardEntry> cards = recommend.cards;
					List<RankAppEntry> cardApps = new ArrayList<RankAppEntry>();
					if(cards != null && cards.size() > 0) {
						for(RankCardEntry card : cards) {
							List<RankAppEntry> list = card.app_detail;
							if(list != null && list.size() > 0) {
								// Each card contributes only its first app, whose icon and brief
								// are replaced by the card's path and tips. Cards without apps are
								// skipped.
								RankAppEntry app = list.get(0);
								app.icon = card.path;
								app.brief = card.tips;
								app.isCardType = true;
								cardApps.add(app);
							}
						}
					}
					int cardSize = cardApps.size();
					// The first card goes after the tenth ranked app. After that insert, the
					// second card needs at least 21 items (20 ranked apps) and lands after them,
					// so a full page of 25 becomes 27 rows with cards at indexes 10 and 21.
					if(cardSize > 0 && entries.size() >= 10) {
						entries.add(10, cardApps.get(0));
						if(cardSize > 1 && entries.size() >= 21) {
							entries.add(21, cardApps.get(1));
						}
					}
				}
				for (RankAppEntry entry : entries) {
					entry.curPage = curPage;
				}
				// When the adapter is empty, no scroll event will follow the first page. A
				// one-shot layout listener therefore reports the initially visible rows once they
				// are laid out, then removes itself.
				if(adapter.getCount() == 0) {
					listView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
						@Override
						public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
							listView.removeOnLayoutChangeListener(this);
							reportVisibleItems(listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
						}
					});
				}
				adapter.appendEntries(entries);
				YybRequests.reportUninstalledApps(entries, AppConstants.URL_RANK);
				hideFooterLoading();
			} else {
				// An empty page after rows exist marks the end: the footer stays visible with the
				// end text, and hasMore blocks further requests. With no rows at all, the whole
				// list shows an error.
				if(adapter.getCount() > 0) {
					footerText.setText(R.string.m_loading_data_end);
					hasMore = false;
				} else {
					hideFooterLoading();
					loadingView.setError(R.string.server_error);
				}
			}
		} else {
			if(adapter.getCount() > 0) {
				footerText.setText(R.string.m_loading_data_end);
				hasMore = false;
			} else {
				hideFooterLoading();
				loadingView.setError(R.string.server_error);
			}
		}
		// Cleared on every outcome, so the next idle scroll at the footer may request again.
		loadingMore = false;
	}

	private void hideFooterLoading() {
		if(footerText.getVisibility() == View.VISIBLE)
			footerText.setVisibility(View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
		long now = System.currentTimeMillis();
		// Ignores a second tap on the same position within 500 ms, so a double tap opens the
		// details screen only once.
		if(clickTimes.get(position) != null && (now-clickTimes.get(position)) < 500){
			return;
		}
		clickTimes.put(position, now);
		// Subtracts the header row. Tapping the header gives index -1, for which getEntry returns
		// null.
		RankAppEntry entry = adapter.getEntry(position - 1);
		if (entry == null)
			return;
		Context context = getContext();
		Intent intent = new Intent(context, AppDetailsActivity.class);
		// Card entries carry the card's image and tips instead of the app's own, so the details
		// screen gets only the app id; other entries are passed whole.
		if(entry.isCardType)
			intent.putExtra("app_id", Long.valueOf(entry.appid));
		else 
		intent.putExtra("app_entry", entry);
		intent.putExtra("refer_page", entry.curPage);
		//如果是需上报的广告则在点击时额外传递上报信息
		if (TextUtils.equals("1", entry.bid)) {
			intent.putExtra("extra_bid", entry.bid);
			intent.putExtra("extra_trackurl", entry.trackUrl);
			intent.putExtra("extra_trackurl_imp", entry.impTrackUrls);
			intent.putExtra("extra_trackurl_click", entry.clickTrackUrls);
		}
		context.startActivity(intent);
		PingbackHelper.recordItemClick(entry.appid,view);
	}

	@Override
	public void clickToTop() {
		listView.setSelection(0);
	}

	/**
	 * Holds the appended entries in arrival order. There are two view types, ranked apps (0) and
	 * cards (1), so a row is only recycled into a view with the same layout.
	 */
	private static class RankAdapter extends BaseAdapter {
		private Context context;
		private ImageLoader imageLoader;
		private List<RankAppEntry> entries;
		private LayoutInflater inflater;
		private String pageName;
		private int scrollTarget;
		private LocalPackageManager packageManager;

		public RankAdapter(Context c,String page) {
			context = c;
			inflater = LayoutInflater.from(context);
			imageLoader = NetworkRequest.getImageLoader();
			entries = new ArrayList<RankAppEntry>();
			pageName = page;
			packageManager = LocalPackageManager.getInstance();
		}

		public void appendEntries(List<RankAppEntry> list) {
			entries.addAll(list);
			notifyDataSetChanged();
		}

		@Override
		public int getItemViewType(int position) {
			// Positions outside the entry list fall back to type 0.
			RankAppEntry entry = getEntry(position);
			if (entry != null) {
				if(entry.isCardType) {
					return 1;
				}
				return 0;
			}
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getCount() {
			return entries.size();
		}

		public RankAppEntry getEntry(int pos) {
			if (pos >= 0 && pos < entries.size())
				return entries.get(pos);
			return null;
		}

		@Override
		public Object getItem(int pos) {
			return getEntry(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ViewHolder viewCache;
			int type = getItemViewType(position);
			if (v == null) {
				viewCache = new ViewHolder();
				// The card layout has no count, update or index views. Those holder fields stay
				// null for type 1, and only the type 0 branch below uses them.
				if(1 == type) {
					v = inflater.inflate(R.layout.rank_item_card, parent, false);
				} else {
					v = inflater.inflate(R.layout.rank_list_item, parent, false);
					viewCache.countView = (TextView) v.findViewById(R.id.download_count);
					viewCache.updateView = (VersionUpdateView)v.findViewById(R.id.version_update);
					viewCache.indexView = (TextView) v.findViewById(R.id.app_index);
				}
				viewCache.icon = (NetworkImageView) v.findViewById(R.id.app_icon);
				viewCache.downloadButton = (AppStateButton) v.findViewById(R.id.download_button);
				viewCache.nameView = (TextView) v.findViewById(R.id.app_name);
				viewCache.categoryView = (TextView) v.findViewById(R.id.app_category);

				viewCache.extraInfo = v.findViewById(R.id.ext_info);
				viewCache.progressView = (DownloadProgressView) v.findViewById(R.id.download_progress_view);
				if (viewCache.progressView != null)
					viewCache.progressView.setOpposite(viewCache.extraInfo);
				v.setTag(viewCache);
			}
			viewCache = (ViewHolder) v.getTag();

			RankAppEntry rankEntry = getEntry(position);
			if (rankEntry != null) {
				if(0 == type) {
					String category = context.getString(R.string.category_format, rankEntry.group_name, rankEntry.category_name);
					viewCache.categoryView.setText(category);
					int index = rankEntry.index;
					// Ranks 1 to 3 each get their own color and every other rank is grey; the
					// markup is rendered through Html.fromHtml.
					String indexStr = String.format("<font color='#%s'>%s</font>",
							index == 1 ? "FF0000" : index == 2 ? "FF6F00" : index == 3 ? "FF9200" : "999999",
							Integer.valueOf(index));
					viewCache.nameView.setText(rankEntry.name);
					viewCache.downloadButton.setAnimateViewId(R.id.app_icon);
					viewCache.indexView.setText(Html.fromHtml(indexStr));
					viewCache.updateView.setVisibility(View.GONE);
					viewCache.countView.setText(context.getString(R.string.download_format, Utils.formatDownloadCount(context, rankEntry.downloadCount), rankEntry.size));
					viewCache.countView.setVisibility(View.VISIBLE);
				}else {
					String brief = rankEntry.brief;
					if(TextUtils.isEmpty(brief))
						brief = rankEntry.description;
					viewCache.categoryView.setText(brief);
					viewCache.nameView.setText(rankEntry.name);
					viewCache.downloadButton.setAnimateViewId(R.id.app_icon);
				}
				viewCache.icon.setImageUrl(rankEntry.icon, imageLoader);
				viewCache.icon.setDefaultImageResId(type == 0 ? R.drawable.app_placeholder : R.drawable.icon_placeholder);

				viewCache.downloadButton.bindEntry(rankEntry, viewCache.progressView);
			}
            // Stores the adapter position under its own key, leaving the untagged slot for the
            // holder.
            v.setTag(R.id.softwareitem_tag_pos, Integer.valueOf(position));
			PingbackHelper.attachButton(v,viewCache.downloadButton);
			return v;
		}

		public void setScrollTarget(int target) {
			scrollTarget = target;
		}
	}

	private static class ViewHolder {
		public NetworkImageView icon;
		public AppStateButton downloadButton;
		public TextView nameView;

		public VersionUpdateView updateView;
		public TextView categoryView;
		public TextView countView;
		public TextView indexView;

		public View extraInfo;
		public DownloadProgressView progressView;
	}

	public void setCurPage(String id){
		curPage = id;
	}

	/**
	 * Entry indexes reported at the previous idle state, compared against the next one.
	 */
	List<Integer> visibleItems = new ArrayList<Integer>();

	// 上报滚动停止后新出现在屏幕上的应用
	private void reportVisibleItems(AbsListView view, int scrollState){
		// Only idle states report. List positions become entry indexes by subtracting the header
		// count. The header and footer are skipped because getItem returns no entry for them, and
		// entries with appid "0" are left out too.
		if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
			int headerCount = 0;
			if(view instanceof ListView){
				ListView lv = (ListView)view;
				headerCount = lv.getHeaderViewsCount();
			}
			int first = view.getFirstVisiblePosition();
			int last = view.getLastVisiblePosition();
			// Clamps a negative first position to zero.
			first = first > 0 ? first : 0;
			ArrayList<Integer> curList = new ArrayList<Integer>();
			Map<Integer,RankAppEntry> map = new HashMap<Integer,RankAppEntry>();
			for(int i=first;i<=last;i++){
				int index = i-headerCount;
				Object obj = view.getAdapter().getItem(i);
				if(obj instanceof RankAppEntry) {
					RankAppEntry app = (RankAppEntry)obj;
					if(app != null && !"0".equals(app.appid)) {
						curList.add(index);
						map.put(index, app);
					}
				}
			}
			// Compares the indexes from the previous idle report with the current ones, then
			// replaces the stored set with the current one.
			List<Integer> temp = AppEntryReporter.diffNewItems(visibleItems,curList);
			visibleItems.clear();
			visibleItems.addAll(curList);
			List reportlist = new ArrayList();
			// map holds only the rows visible now, and each returned index is looked up there to
			// get its entry.
			for(int j:temp){
				reportlist.add(map.get(j));
			}
			AppEntryReporter.reportItems(reportlist, curPage);
		}
	}
}
