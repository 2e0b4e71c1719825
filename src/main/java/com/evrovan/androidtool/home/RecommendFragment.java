/*
 * Shows one recommendation feed tab, picked by the "tab_id" argument (5, 6, 7, 8 or another
 * value), as an expandable list with a header, paged rows, ads, and pop-up, banner or pendant
 * promotions. onSafeCreate chooses a RecDataDelegator for the tab and builds the adapter,
 * onSafeViewCreated builds the views, and onSafeActivityCreated starts getData; results return
 * through the ChildDataListener callbacks (onGetBanner, onGetData, onGetWidget and their error
 * forms). mHandler serialises retries, group expansion, navigation and auto-dismiss on the
 * fragment's looper. Scroll callbacks drive paging, the footer, impression reports, video autoplay
 * and marquee pause and resume. Widget data is shown in a fixed order (pop-up first, then pendant
 * and banner), and each outcome is reported to RecommendDialogManager.
 */
package com.evrovan.androidtool.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evrovan.androidtool.MobileTools;
import com.evrovan.androidtool.R;
import com.evrovan.androidtool.RecommendDialogManager;
import com.evrovan.androidtool.TopicDetailsActivity;
import com.evrovan.androidtool.WebPushActivity;
import com.evrovan.androidtool.account.DuiBaMallHelper;
import com.evrovan.androidtool.account.AccountManager;
import com.evrovan.androidtool.appmanage.LocalPackageManager;
import com.evrovan.androidtool.classic.pingback.ClassicPingback;
import com.evrovan.androidtool.classic.pingback.PBManager;
import com.evrovan.androidtool.classic.pingback.PingbackHelper;
import com.evrovan.androidtool.details.AppDetailsActivity;
import com.evrovan.androidtool.event.DanmuPosEvent;
import com.evrovan.androidtool.event.DoubleClickEvent;
import com.evrovan.androidtool.event.NewDownloadEvent;
import com.evrovan.androidtool.event.OneKeyDismissEvent;
import com.evrovan.androidtool.event.VideoPosEvent;
import com.evrovan.androidtool.fragment.AppTabFragment;
import com.evrovan.androidtool.fragment.HomeTabFragment;
import com.evrovan.androidtool.fragment.SafeBaseFragment;
import com.evrovan.androidtool.home.branch.GiftDetailsActivity;
import com.evrovan.androidtool.interfaces.ChildDataListener;
import com.evrovan.androidtool.interfaces.DisplayItem;
import com.evrovan.androidtool.model.AdItemBean;
import com.evrovan.androidtool.model.BannerItem;
import com.evrovan.androidtool.model.BaseItemBean;
import com.evrovan.androidtool.model.WidgetEntity;
import com.evrovan.androidtool.model.WidgetList;
import com.evrovan.androidtool.onekey.OneKeyManager;
import com.evrovan.androidtool.util.AppConstants;
import com.evrovan.androidtool.util.AppEntryReporter;
import com.evrovan.androidtool.util.DataCacheHelper;
import com.evrovan.androidtool.util.NetworkRequest;
import com.evrovan.androidtool.util.NetworkUtil;
import com.evrovan.androidtool.util.PreferenceUtil;
import com.evrovan.androidtool.util.SettingManager;
import com.evrovan.androidtool.util.Utils;
import com.evrovan.androidtool.video.AutoPlayChecker;
import com.evrovan.androidtool.video.HVideoPlayer;
import com.evrovan.androidtool.video.HVideoPlayerNative;
import com.evrovan.androidtool.view.LoadingView;
import com.evrovan.androidtool.view.MarqueeViewPool;
import com.evrovan.androidtool.view.multi.AppListAdapter;
import com.evrovan.androidtool.view.multi.AppRecDelegator;
import com.evrovan.androidtool.view.multi.OnlineRecDelegator;
import com.evrovan.androidtool.view.multi.RecDataDelegator;
import com.evrovan.androidtool.view.multi.RecommendPresenter;
import com.evrovan.androidtool.view.observablescrollview.FragmentWithScrollable;
import com.evrovan.androidtool.view.observablescrollview.ObservableExpandableListView;
import com.evrovan.androidtool.view.observablescrollview.ObservableScrollViewCallbacks;
import com.evrovan.androidtool.view.observablescrollview.Scrollable;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.evrovan.androidtool.yyb.YybRequests;
import com.evrovan.pingbacktool.PingbackSender;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

/**
 * Serves as list scroll listener, pop-up dismiss listener, click-to-top target, data callback sink
 * for the delegator, and scrollable source for the parent fragment.
 */
public class RecommendFragment extends SafeBaseFragment implements
		AbsListView.OnScrollListener,
		PopUpWidgetFragment.PopUpDismissListener,
		ClickToTopListener,ChildDataListener,FragmentWithScrollable {
	public static final String TAG = "RecommendFragment";
	public static final String INTENT_KEY_TAB_ID = "tab_id";
	public static final int BANNERS_LOOP_DELAY = 6 * 1000;
	public static final int MSG_BANNERS_LOOP = 0x0c;
	public static final int MSG_CHILD_ERROR = 500;
	public static final int MSG_EXPAND = 0;
	private static final int MSG_ERROR = 0x04;
	private static final int MSG_DELAY_LOAD = 0x07;
	public static final int MSG_REQUEST_RELATIVE_APP = 15;
	/**
	 * Wait before a MSG_DELAY_LOAD retry after a banner or data error, or while offline: 30 * 1000
	 * = 30,000 ms.
	 */
	private static final long DELAY_TIMES = 30 * 1000;
	private static final long DISMISS_DELAY_TIMES = 5 * 1000;
	/**
	 * Pop-up lifetime used when the entity's showTime is 0 (3,000 ms); showPopUp uses no other
	 * fallback.
	 */
	private static final long DISMISS_DELAY_TIMES_LONG = 3 * 1000;
	public static final int MSG_REQUEST_GIFT = 0x08;
	private static final int MSG_REQUEST_RECEIVE_GIFT = 0x0a;
	private static final int MSG_REQUEST_LIKE = 0x09;
	public static final int MSG_INTENT_TO_RANK = 0x0b;
	public static final int MSG_INTENT_TO_TOPIC = 0x0d;
	public static final int MSG_HOLLOW_SCROLLlISTENER = 0x23;
	public static final int MSG_BANNER_AUTO_DISMISS = 0x20;
	public static final int MSG_WIDGET_AUTO_DISMISS = 0x21;
	public static final int MSG_WIDGET_RICHSHOW_VIDEO = 0x22;
	/**
	 * Staleness limit checked in onSafePageResume: 4 * 60 * 60 * 1000 = 14,400,000 ms, after which
	 * the feed is fetched again.
	 */
	public static final int INTERVAL_REFRESH_RECOMMEND_DATA = 4 * 60 * 60 * 1000;
	/**
	 * Set while a later page is in flight so onScroll and the footer click don't request it twice;
	 * cleared by onGetData and onGetDataError.
	 */
	protected boolean isAppsLoading;
	/**
	 * Set by getBanners and cleared by either banner callback; MSG_DELAY_LOAD skips banners while
	 * it is set.
	 */
	protected boolean isBannersLoading;

	/**
	 * Set once by onGetDataFinish; after that getApps, getLike and paging do nothing and the
	 * footer shows the end text.
	 */
	protected boolean isAppsLoadingEnd;

	/**
	 * Counts retry requests made by MSG_DELAY_LOAD, which stops retrying once it reaches 5; one
	 * round can add 2 (apps and banners), so with both failing the rounds add 2, 4, then 6 and
	 * stop after the third.
	 */
	protected int mLoadCount = 0;
	/**
	 * List position of the video card, reported by VideoPosEvent; -1 means there is none, so no
	 * autoplay or release checks run.
	 */
	protected int mRichshowVideo = -1;
	/**
	 * List position of the marquee card, reported by DanmuPosEvent; -1 disables the stop and
	 * resume checks.
	 */
	protected int mDanmuCardPos = -1;
	private ObservableExpandableListView mAppListView;

	/**
	 * Ids of groups whose related apps were already requested, so MSG_EXPAND loads each id once
	 * and MSG_CHILD_ERROR retries only these; cleared in onSafeDestroy.
	 */
	private Set<String> mExpandPos = new HashSet<>();
	private AppListAdapter mAppListAdapter;
	private View mListFooter;
	private TextView mFooterTv;

	private LoadingView mLoadingView;
	private CarouselView mCarouselView;
	private BannerHeaderView mHeaderView;
	private List<BannerItem> mBannerList;
	private RecDataDelegator mDataDelegator;
	private AbsListView.OnScrollListener hollowScrollListener;
	private MarqueeViewPool mMarqueeViewManager;
	private Stack<BaseItemBean> mStackForAdDialog = new Stack<>();
	private PopUpWidgetFragment mPopUpWidget;
	private WidgetList mWidget;
	private View mPopBanner;
	private TextView mPopInfo;
	private FrameLayout mContentView;
	private View mWidgetView;
	/**
	 * Page key used in every pingback and as the map key for the marquee pool; set by initCurPage
	 * or onSafePageResume and only for tabs 5 to 8.
	 */
	private String mCurPage = "";
	private int mTabId;
	/**
	 * Start row handed to ScrollToTopTask on a double click.
	 */
	private int mFirstVisibleItem = 0;
	/**
	 * Step counter of ScrollToTopTask; reset in onPreExecute and capped at 15 steps so a long list
	 * jumps straight to the top.
	 */
	private int time = 0;

	/**
	 * True once a pendant widget has been placed, so showWidget and the pop-up image error path
	 * don't add a second one.
	 */
	private boolean showWidget;
	/**
	 * True once the slide-in banner has been shown, so it is shown at most once per fragment.
	 */
	private boolean showPop;
	/**
	 * Set by onSafePagePause and cleared by onSafePageResume; widgets and pop-ups are not started
	 * while it is true.
	 */
	private boolean paused;
	/**
	 * True until the first getData, which alone fetches the widget and stores the refresh time;
	 * later reloads skip both.
	 */
	private boolean mFirstTimeGet = true;
	/**
	 * Set when the widget arrives while PopStateHelper reports state 2 or 3; tab 5 then skips
	 * showing widgets on the next page resume and clears it.
	 */
	private boolean isNextShowPop = false;

	/**
	 * Handler built with the no-argument constructor, so it runs on the looper of the thread that
	 * constructs the fragment; all MSG_ cases below mutate views and flags there.
	 */
	protected Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Delayed messages such as retries or auto-dismiss can arrive after the fragment is
			// detached, when its views and adapter are gone, so they are dropped.
			if (!isAdded()) {
				//recommend被destroy掉了，消息就不应该再被处理了
			    return;
			}
			// Becomes false when msg.obj names a group id already in mExpandPos, so a second
			// expand request loads nothing.
			boolean isReload = true;
			switch (msg.what) {
			// msg.arg1 is the group position and msg.obj its id; the group is expanded and its
			// related apps requested only when the id is new and the group is still collapsed.
			case MSG_EXPAND:
				for(String id:mExpandPos){
					if(TextUtils.equals(id,(String)msg.obj)){
						isReload = false;
						break;
					}
				}
				if (isReload && !mAppListView.isGroupExpanded(msg.arg1)) {
					mAppListView.expandGroup(msg.arg1);
					mDataDelegator.loadRelatedApps((String)msg.obj);
					mExpandPos.add((String)msg.obj);
				}
				break;
			// The footer always shows the error text, but the full-screen error appears only when
			// no rows exist yet, so a failed later page keeps the rows already shown.
			case MSG_ERROR:
				mFooterTv.setText(MobileTools
						.getInstance().getString(R.string.m_loading_data_error));
				if (mAppListAdapter == null || mAppListAdapter.getGroupCount() <= 0) {
					mLoadingView.setVisibility(View.VISIBLE);
					mLoadingView.setError(R.string.m_main_error);
				}
				break;
			// Pending duplicates are removed first so only one retry chain runs; while offline it
			// re-arms itself for 30 s without counting, and when online it refetches only the
			// parts still empty.
			case MSG_DELAY_LOAD:
				if (mLoadCount < 5) {
					mHandler.removeMessages(MSG_DELAY_LOAD);
					if (!NetworkUtil.isOnline(getActivity())) {
						mHandler.sendEmptyMessageDelayed(MSG_DELAY_LOAD, DELAY_TIMES);
						break;
					}

					if ((mAppListAdapter == null || mAppListAdapter
							.getGroupCount() <= 0)
							&& !isAppsLoading) {
						getApps(false);
						mLoadCount++;
					}

					if (mDataDelegator.getBanners().size() <= 0 && !isBannersLoading) {
						getBanners();
						mLoadCount++;
					}
				}
				break;
			// The delegator gets "1" for tab 6, "2" for tab 7 and an empty string for every other
			// tab.
			case MSG_REQUEST_GIFT:
				if (mDataDelegator != null) {
					String from = "";
					switch (mTabId) {
					case 6:
						from = "1";
						break;
					case 7:
						from = "2";
						break;
					}
					mDataDelegator.onPackageSelected(from);
				}
				break;
			// Both the gift-received and like messages repeat the same onItemRemoved(mTabId)
			// request that getLike makes.
			case MSG_REQUEST_RECEIVE_GIFT:
				if (mDataDelegator != null) {
					mDataDelegator.onItemRemoved(mTabId);
				}
				break;
			case MSG_REQUEST_LIKE:
				if (mDataDelegator != null) {
					mDataDelegator.onItemRemoved(mTabId);
				}
				break;
			// Casts the parent to the tab's host type; a null or different parent throws, and the
			// exception is swallowed, so the message then does nothing. Tabs 6 and 7 pass msg.obj
			// as the rank target.
			case MSG_INTENT_TO_RANK:
				try {
					switch (mTabId) {
					case 5:
						((HomeTabFragment) getParentFragment())
								.intentToRankTabFrg();
						break;
					case 6:
					case 7:
						((AppTabFragment) getParentFragment())
								.goToRankFragment((String) msg.obj);
						break;
					case 8:
						break;
					default:
						break;
					}
				} catch (Exception e) {
				}
				break;
			case MSG_INTENT_TO_TOPIC:
			case MSG_REQUEST_RELATIVE_APP:
				break;
			case MSG_BANNER_AUTO_DISMISS:
				mPopBanner.setVisibility(View.GONE);
				break;
			// isPopUpShowing is cleared even when the pop-up is not resumed, so a later widget can
			// show one; only a resumed pop-up is dismissed and dropped.
			case MSG_WIDGET_AUTO_DISMISS:
				isPopUpShowing = false;
				if (mPopUpWidget != null && mPopUpWidget.isResumed()) {
					mPopUpWidget.dismiss();
					mPopUpWidget = null;
				}
				break;
			// Retries the related-apps request only for ids previously expanded through
			// MSG_EXPAND.
			case   MSG_CHILD_ERROR:
				for(String id:mExpandPos) {
					if(TextUtils.equals(id,(String)msg.obj)){
						mDataDelegator.loadRelatedApps((String)msg.obj);
						break;
					}
				}
				break;
			// The first listener received is kept; later messages cannot replace it.
			case MSG_HOLLOW_SCROLLlISTENER:
				if (hollowScrollListener == null)
					hollowScrollListener = (AbsListView.OnScrollListener) msg.obj;
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	};

	/**
	 * Created once, on the first batch, in insertAdItem and reused for every later batch, so each
	 * ad row keeps the same object.
	 */
	private AdItemBean mAdItem1, mAdItem2, mAdItemZhuye, mAdItemBrushvideo;
	/**
	 * Blocks a second pop-up while one is up; cleared by MSG_WIDGET_AUTO_DISMISS.
	 */
	private boolean isPopUpShowing = false;
	/**
	 * Set when the widget request ends, by success or error; with no widget, showWidget then
	 * reports status true for both slots.
	 */
	private boolean isPopUpInitFinished = false;

	/*
	 * 启动widget的click监听事件
	 */
	private final View.OnClickListener mOnWidgetClickListener = new View.OnClickListener() {
		// Handles taps on the pendant built by showPendant, whose tag holds the WidgetEntity: type
		// 1 opens app details, 2 a web page, 3 the gift page; every type sends the click pingback,
		// hides the view and clears mWidget.
		public void onClick(View v) {
			WidgetEntity entity = (WidgetEntity) v.getTag();
			String statistics_packet = mCurPage + "_pendant";
			switch (entity.type) {
			case 1:
				if (entity.appInfo != null) {
					Intent details = new Intent(getActivity(),
							AppDetailsActivity.class);
					PingbackHelper.putPingbackExtras(v, details, 0, null);
					details.putExtra("app_entry", entity.appInfo.toAppEntry());
					details.putExtra("refer_page", statistics_packet);
					startActivity(details);
					PingbackHelper.reportClick(entity.appInfo.appId, v);
				}
				break;
			case 2:
				Intent intent = new Intent(getActivity(),
						WebPushActivity.class);
				intent.putExtra("url", entity.webUrl);
				intent.putExtra("title", entity.title);
				intent.putExtra("from", statistics_packet);
				intent.putExtra("refer_page", statistics_packet);
				startActivity(intent);
				break;
			case 3:
				intentToGift(statistics_packet, entity);
				break;
			}

			Map<String, String> sttMap = new HashMap<String, String>();
			sttMap.put("click", "1");
			sttMap.put("page", statistics_packet);
			PingbackSender.send("screen_pendant_show", sttMap);
			v.setVisibility(View.GONE);
			mWidget = null;
		}
	};

	/**
	 * Gives the parent fragment the list so it can follow its scrolling.
	 */
	public Scrollable getScrollable() {
		return mAppListView;
	}

	@Override
	public void onSafeCreate(Bundle savedInstanceState) {
		super.onSafeCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			this.mTabId = bundle.getInt(INTENT_KEY_TAB_ID, 5);
		}
		switch (mTabId) {
		case 6:
		case 7:
			mDataDelegator = new AppRecDelegator(this);
			break;
		case 8:
			mDataDelegator = new OnlineRecDelegator(this);
			break;
		default:
			mDataDelegator = new RecommendPresenter(this);
			break;
		}

		// Tabs other than 5 to 8 go through onPageResume here; the four known tabs only set their
		// page key.
		if(mTabId != 5 && mTabId != 6
				&& mTabId != 7 && mTabId != 8) {
			onPageResume();
		} else {
			initCurPage();
		}

		// The pool is put in the shared cache map under the page key, so other code can reach this
		// page's marquees; onSafeDestroy releases them.
		mMarqueeViewManager = new MarqueeViewPool();
		DataCacheHelper.getInstance().getManagerHashMap()
				.put(mCurPage,mMarqueeViewManager);

		// The adapter receives mHandler and the delegator; tab 7 switches it to game layout.
		mAppListAdapter = new AppListAdapter(getActivity(), null, mHandler, mDataDelegator, mCurPage);
		if(mTabId == 7) {
			mAppListAdapter.setGameTab();
		}
		// Paired with unregister in onSafeDestroy; the onEventMainThread methods receive events on
		// the main thread.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onSafeViewCreated(View view, Bundle savedInstanceState) {
		super.onSafeViewCreated(view, savedInstanceState);
		mContentView= (FrameLayout) view.findViewById(R.id.recommend_view_layout);
		mListFooter = LayoutInflater.from(getActivity()).inflate(
				R.layout.layout_listview_footer, null);
		mAppListView = (ObservableExpandableListView) view
				.findViewById(R.id.scrollable_view);
		mPopBanner = view.findViewById(R.id.pop_banner);
		mPopInfo = (TextView) view.findViewById(R.id.pop_info);
		initView();
		// 让父fragment拦截触摸并接收滚动回调
		Fragment fragment = getParentFragment();
		// The touch host and scroll callbacks are wired only when the parent and its view exist,
		// and callbacks only when the parent implements the interface.
		if (fragment != null) {
			ViewGroup root = (ViewGroup) fragment.getView();
			if (root != null) {
				mAppListView.setTouchInterceptionViewGroup((ViewGroup) root
						.findViewById(R.id.container));
				if (fragment instanceof ObservableScrollViewCallbacks) {
					mAppListView
							.setScrollViewCallbacks((ObservableScrollViewCallbacks) fragment);
				}
			}
		}
	}

	@Override
	public void onSafeActivityCreated(Bundle savedInstanceState) {
		super.onSafeActivityCreated(savedInstanceState);
		getData();
	}

	@Override
	public void onSafeResume() {
		super.onSafeResume();
		if (mAppListView != null) {
			mAppListView.setSelected(true);
		}
		if (mHeaderView != null && mBannerList != null && mBannerList.size() > 0) {
			mHeaderView.setData(mBannerList);
		}
		if (mAppListAdapter != null && mAppListAdapter.getGroupCount() > 0) {
			mAppListAdapter.notifyDataSetChanged();
			mLoadingView.setVisibility(View.GONE);
		}
		controlBanner(false);
	}

	@Override
	public void onSafePause() {
		if (mAppListView != null) {
			mAppListView.setSelected(false);
		}
		super.onSafePause();
		controlBanner(true);
	}

	public void onEventMainThread(OneKeyDismissEvent event) {
		// Shows widgets when the event's isClose is false and the page is not paused.
		if(!event.isClose && !paused) {
			showWidget();
		}
	}

    public void onEventMainThread(VideoPosEvent event) {
		if (event != null) {
			mRichshowVideo = event.position;
		}
	}

	public void onEventMainThread(DanmuPosEvent event) {
		if (event != null) {
			mDanmuCardPos = event.position;
		}
	}

	public void onEventMainThread(NewDownloadEvent event) {
		if (mAppListAdapter != null) {
			mAppListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onSafeDestroy() {
		super.onSafeDestroy();
		if (mDataDelegator != null) {
			mDataDelegator.cancel();
			mDataDelegator.refresh();
		}
		mRichshowVideo = -1;
		mDanmuCardPos = -1;
		if(mMarqueeViewManager != null){
			mMarqueeViewManager.releaseAll();
		}
		mExpandPos.clear();
		mHandler.removeMessages(MSG_DELAY_LOAD);
		mHandler.removeMessages(MSG_EXPAND);
		mHandler.removeMessages(MSG_ERROR);
		mAppListAdapter = null;
		EventBus.getDefault().unregister(this);
		controlBanner(true);
	}

	/*
	 * 初始化首页view
	 */
	private void initView() {
		// The loading view doubles as the list's empty view; its reload action runs getData.
		mLoadingView = new LoadingView(getActivity());
		mLoadingView.setBackgroundColor(Color.WHITE);
		mLoadingView.setReloadDataListener(new LoadingView.ReloadDataListener() {
			@Override
			public void onReloadData() {
				getData();
			}
		});

		mFooterTv = (TextView) mListFooter
				.findViewById(R.id.footertext);
		// Tapping the footer fetches the next page, unless one is loading or the end was reached.
		mListFooter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isAppsLoading && !isAppsLoadingEnd) {
					getApps(false);
				}
			}
		});
		 // Tab 5 gets a carousel and no mHeaderView, so banner callbacks bind nothing there; tabs
		 // 5 and 8 also hide the slide-in banner.
		 if(mTabId == 5) {
			 //首页热门推荐
			mPopBanner.setVisibility(View.GONE);
			mCarouselView = new CarouselView(getActivity());
			mCarouselView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
			mAppListView.addHeaderView(mCarouselView);
		} else if (mTabId == 8) {
			mPopBanner.setVisibility(View.GONE);
			mHeaderView = new OnlineHeaderView(getActivity());
			mHeaderView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
			mAppListView.addHeaderView(mHeaderView);
		} else if(mTabId == 7){
			//游戏页热门推荐
			mHeaderView = new GameHeaderView(getActivity());
			mHeaderView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
			mAppListView.addHeaderView(mHeaderView);
		} else {
			mHeaderView = new MainHeaderView(getActivity(),mCurPage);
			mHeaderView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
			mAppListView.addHeaderView(mHeaderView);
		}

		// Headers are added before setAdapter, which ListView required before API 19.
		mAppListView.setVerticalScrollBarEnabled(false);
		mAppListView.setAdapter(mAppListAdapter);
		mAppListAdapter.attachListView(mAppListView);
		((ViewGroup) mAppListView.getParent())
				.addView(mLoadingView);
		mAppListView.setEmptyView(mLoadingView);
		mAppListView.setOnScrollListener(this);
		// Both listeners return true to consume clicks, so groups never expand by tapping;
		// expansion only happens via MSG_EXPAND.
		mAppListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
				return true;
			}
		});
		mAppListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView expandableListView, View view, int i, int i1, long l) {
				return true;
			}
		});
	}

	/**
	 * Forwards to the hollow listener, reports impressions when idle, then manages the footer: it
	 * is attached once the last visible row passes 4/5 of the group count (20 groups: row 17 or
	 * later) and shows the end text once paging ends.
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (hollowScrollListener != null)
			hollowScrollListener.onScrollStateChanged(view, scrollState);
		reportCurrentItems(view,scrollState);
		if (mAppListAdapter != null
				&& mAppListAdapter.getGroupCount() == 0)
			return;
		if(view.getLastVisiblePosition() > mAppListAdapter.getGroupCount()*4/5 && mAppListView.getFooterViewsCount() == 0
				&& mAppListAdapter.getGroupCount()>0 && !isAppsLoadingEnd){
			mAppListView.addFooterView(mListFooter);
		}
		if (isAppsLoadingEnd) {
			if (mAppListView.getFooterViewsCount() == 0) {
				mAppListView.addFooterView(mListFooter);
			}
			mFooterTv.setText(getString(R.string.m_loading_data_end));
		}
		// The video is released once its row leaves the visible range and autoplay is retried when
		// scrolling stops inside it.
		if(mRichshowVideo != -1) {
			if(view.getFirstVisiblePosition() > mRichshowVideo || view.getLastVisiblePosition() < mRichshowVideo) {
				HVideoPlayer.releaseAllVideos();
			} else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				autoPlayVideo(view);
			}
		}
		// Marquees use one row of margin: with rows 10 to 15 visible they stop only if the card is
		// below 9 or above 16, and resume on idle otherwise.
		if(mDanmuCardPos != -1){
			if(view.getFirstVisiblePosition()-1 > mDanmuCardPos || view.getLastVisiblePosition()+1 < mDanmuCardPos){
				if(mMarqueeViewManager != null){
					mMarqueeViewManager.stopMarquees(mDanmuCardPos);
				}
			} else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				if(mMarqueeViewManager != null){
					mMarqueeViewManager.resumeMarquees(mDanmuCardPos);
				}
			}
		}
	}

	//serve as saved VIsibleItem
	int firstVisible;
	/**
	 * Snapshot of the first visible row and visible row count, updated only when the first visible
	 * row changes; autoPlayVideo and onSafePageResume read it.
	 */
	int visibleCount;

	/**
	 * Prefetches the next page when the last visible row passes 2/3 of the groups (30 groups: row
	 * 21 or later); isAppsLoading stops repeats until the page returns.
	 */
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		if (hollowScrollListener != null)
			hollowScrollListener.onScroll(view, firstVisibleItem,
					visibleItemCount, totalItemCount);
		if(firstVisible != firstVisibleItem) {
			firstVisible = firstVisibleItem;
			visibleCount = visibleItemCount;
		}
		
		if (mAppListAdapter.getGroupCount()== 0)
			return;
		if (view.getLastVisiblePosition() > mAppListAdapter.getGroupCount()*2/3
				 && !isAppsLoadingEnd && !isAppsLoading) {
			getApps(false);
		}
	}

	/**
	 * Walks the first visibleCount children and starts the first fully visible video (visible rect
	 * from 0 to its height) if its state is 0, 5 or 6, then returns; if none is fully visible all
	 * videos are released. Exceptions are swallowed.
	 */
	void autoPlayVideo(AbsListView view) {
		try {
			if (AutoPlayChecker.canAutoPlay(getActivity())) {
				for (int index = 0; index < visibleCount; index++) {
					if(view == null || view.getChildAt(index) == null || view.getChildAt(index).findViewById(R.id.poster_video) == null) {
						continue;
					}
					HVideoPlayerNative video = (HVideoPlayerNative) view.getChildAt(index).findViewById(R.id.poster_video);
					Rect rect = new Rect();
					video.getLocalVisibleRect(rect);
					int height = video.getHeight(); // 在屏幕里控件的高度
					if(rect.top == 0 && rect.bottom == height) {
						if(video.currentState == 0 || video.currentState == 5 || video.currentState == 6) {
							video.startVideo();
						}
						return;
					}
				}
				HVideoPlayer.releaseAllVideos();
			}
		} catch (Exception e) {
		}
	}


	/**
	 * Tab 5 skips the banner request because its carousel takes no banner data here. Then the
	 * first page, likes and gift requests go out; the first call only also fetches widgets and
	 * stores the refresh time for tabs 5 to 7.
	 */
	private void getData() {
		if(mTabId != 5)
			getBanners();
		getApps(true);
		getLike();
		// The gift row of the feed binds the gift app this request brings.
		mHandler.sendEmptyMessage(MSG_REQUEST_GIFT);

		if (mFirstTimeGet) {
			getWidget();
			mFirstTimeGet = false;
			String pref_name = "";
			if(mTabId == 5) {
				pref_name = "last_refresh_jp_rec_time";
			} else if(mTabId == 6) {
				pref_name = "last_refresh_app_rec_time";
			} else if(mTabId == 7) {
				pref_name = "last_refresh_game_rec_time";
			}
			if(!TextUtils.isEmpty(pref_name)) {
				PreferenceUtil.setLastRefreshRecTime(getContext(), pref_name);
			}
		}
	}

	/**
	 * Tab 8 yields -1 from getGid, so it sends no widget request here.
	 */
	private void getWidget() {
		int index = getGid();
		if(index != -1) {
			mDataDelegator.onItemInserted(index);
		}
	}

	/**
	 * Maps tab to widget id: 6 to 1, 7 to 2, 8 to -1, all others 0.
	 */
	private int getGid() {
		int index = 0;
		switch (mTabId) {
			case 6:
				index = 1;
				break;
			case 7:
				index = 2;
				break;
			case 8:
				index = -1;
				break;
		}
		return index;
	}

	/**
	 * Does nothing while banners are already held; the id is 1 for tab 6, 2 for tab 7 and 0
	 * otherwise, including tab 8.
	 */
	private void getBanners() {
		if (mDataDelegator.getBanners().size() > 0)
			return;
		int gid = 0;
		switch (mTabId) {
		case 6:
			gid = 1;
			break;
		case 7:
			gid = 2;
			break;
		case 8:
			break;
		}
		mDataDelegator.onIndexSelected(gid);
		isBannersLoading = true;
	}

	/**
	 * The first page shows the full loading view and leaves isAppsLoading unset; later pages show
	 * the loading footer text, set the flag, and stop once the end is reached.
	 */
	private void getApps(boolean isFirst) {

		if (isFirst) {
			mLoadingView.setVisibility(View.VISIBLE);
			mDataDelegator.onItemStateChanged(mTabId, isFirst);
		} else if (!isAppsLoadingEnd) {
			mFooterTv.setText(getString(R.string.m_loading));
			isAppsLoading = true;
			mDataDelegator.onItemStateChanged(mTabId, isFirst);
		}
	}

	private void getLike() {
		if (!isAppsLoadingEnd) {
			mDataDelegator.onItemRemoved(mTabId);
		}
	}

	@Override
	public void onGetBanner(List<BannerItem> bannerList) {
		isBannersLoading = false;
		mBannerList = bannerList;
		if (mHeaderView != null) {
			mHeaderView.setData(mBannerList);
		}

	}

	@Override
	public void onGetData(List<DisplayItem> appList) {
		isAppsLoading = false;
		mLoadingView.setVisibility(View.GONE);

		if (mAppListAdapter != null) {
			if(mAppListAdapter.getGroupCount() <= 0) {
				mAppListView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
					@Override
					public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
						mAppListView.removeOnLayoutChangeListener(this);
						reportCurrentItems(mAppListView);
					}
				});
			}
			// The presenter hands its whole list each time: the adapter shows a copy of it with
			// the ads, so no row is added twice and the presenter's list gets no ads.
			List<DisplayItem> items = new ArrayList<DisplayItem>(appList);
			insertAdItem(items);
			mAppListAdapter.setData(items);

		}
	}

	/**
	 * 插入广告item
	 */
	private void insertAdItem(List<DisplayItem> appList) {
		// The ad items are made once per fragment and inserted into each batch's copy. The list
		// is mutated in place before the adapter receives it.
		if (mTabId == 6) {
			// Tab 6 with 10 items: ad 1 goes to index 1 (size 11), then ad 2 to index 6. With 4
			// items ad 2 is appended at 5; with 0 or 1 item both ads are appended.
			if(appList == null) return;
			if (mAdItem1 == null) {
				mAdItem1 = new AdItemBean(
					"RecommendFragment_app_1");
				mAdItem2 = new AdItemBean(
					"RecommendFragment_app_2");
			}
			if (appList.size() > 1) {
				appList.add(1, mAdItem1);
				if (appList.size() > 6) {
					appList.add(6, mAdItem2);
				} else {
					appList.add(appList.size(), mAdItem2);
				}
			} else {
				appList.add(appList.size(), mAdItem1);
				appList.add(appList.size(), mAdItem2);
			}
		} else if (mTabId == 5) {
			if(appList == null) return;
			if (mAdItemZhuye == null) {
				mAdItemZhuye = new AdItemBean(
					"RecommendFragment_main");
				mAdItemBrushvideo = new AdItemBean(
					"RecommendFragment_main"){
				// Same key as the other main-tab ad, but item type 24 makes the adapter treat it
				// as a different row type.
				@Override
				public int getItemType() {
					return 24;
				}
				};
			}
			// Tab 5 with 20 items: the first ad goes to index 13 (size 21), then the second to
			// index 9, pushing the first to 14. With 10 items the first is appended at 10 and the
			// second lands at 9, ahead of it; with 8 or fewer both are appended.
			if (appList.size() > 12) {
				appList.add(13, mAdItemZhuye);
			} else {
				appList.add(appList.size(), mAdItemZhuye);
			}
			if (appList.size() > 8) {
				appList.add(9, mAdItemBrushvideo);
			} else {
				appList.add(appList.size(), mAdItemBrushvideo);
			}
		}
	}
	/**
	 * Scroll state 0 is SCROLL_STATE_IDLE, so the layout listener always reports.
	 */
	private void reportCurrentItems(ObservableExpandableListView mListView) {
		reportCurrentItems(mListView,0);
	}

	/**
	 * Group indexes reported at the previous idle; only indexes absent from it are reported next
	 * time.
	 */
	private List<Integer> visibleList = new ArrayList<>();
	/**
	 * Runs only when idle on the expandable list. Rows before the headers are skipped (one header,
	 * first visible 0, gives 1). When first and last packed positions differ, an unresolved last
	 * group becomes the final group and an unresolved first one becomes 0. Only groups whose aid
	 * is non-null and not "0" count; getNewItems compares the saved and current index lists and
	 * its result is what gets reported.
	 */
	private void reportCurrentItems(AbsListView view, int scrollState) {
		final ExpandableListView mListView;
		if(scrollState == 0 && view instanceof ObservableExpandableListView){
			mListView=((ObservableExpandableListView) view);
		}else{
			return;
		}


		int headerHeight = mListView.getHeaderViewsCount();
		int currFirstVisItem = mListView.getFirstVisiblePosition();
		int currLastVisItem = mListView.getLastVisiblePosition();
		if (currFirstVisItem < headerHeight) {
			currFirstVisItem = headerHeight;
		}
		Map<Integer,BaseItemBean> groupMap=new HashMap<>();
		long currFirstPosition=mListView.getExpandableListPosition(currFirstVisItem);
		long currLastPosition = mListView.getExpandableListPosition(currLastVisItem);
		int currFirstGroupPos=ExpandableListView.getPackedPositionGroup(currFirstPosition);
		int currLastGroupPos=ExpandableListView.getPackedPositionGroup(currLastPosition);
		if(currFirstPosition!=currLastPosition){
			if(currLastGroupPos==-1)
				currLastGroupPos=mListView.getExpandableListAdapter().getGroupCount()-1;
			if(currFirstGroupPos==-1)
				currFirstGroupPos=0;
		}
		List<Integer> groupVisibleIndex=new ArrayList<>();
		for (int i = currFirstGroupPos; i <= currLastGroupPos; i++) {
			Object object=mListView.getExpandableListAdapter().getGroup(i);
			if(object instanceof BaseItemBean ){
				if(((BaseItemBean) object).aid != null && !"0".equals(((BaseItemBean) object).aid)) {//0相当于空
					groupVisibleIndex.add(i);
					groupMap.put(i,(BaseItemBean)object);
				}
			}
		}
		List<Integer> currList = AppEntryReporter.getNewItems(visibleList, groupVisibleIndex);
		visibleList.clear();
		visibleList.addAll(groupVisibleIndex);

		List<AppEntryReporter.VisibleItem2> visibleItems = new ArrayList<>();
		for (int pos : currList) {
			BaseItemBean app = groupMap.get(pos);
			visibleItems.add(new AppEntryReporter.VisibleItem2(pos, app));
		}
		AppEntryReporter.report(visibleItems, mCurPage);
	}


	@Override
	public void onGetChildData() {
		notifyListView();
	}



	/**
	 * Marks the header failed, clears the loading flag and schedules a retry in 30 s.
	 */
	@Override
	public void onGetBannerError() {
		if (mHandler == null)
			return;
		if (mHeaderView != null)
			mHeaderView.showError();
		isBannersLoading = false;
		mHandler.sendEmptyMessageDelayed(MSG_DELAY_LOAD, DELAY_TIMES);
	}

	@Override
	public void onGetDataError() {
		if (mHandler == null)
			return;
		mHandler.sendEmptyMessage(MSG_ERROR);
		isAppsLoading = false;
		mHandler.sendEmptyMessageDelayed(MSG_DELAY_LOAD, DELAY_TIMES);
	}

	@Override
	public void onGetChildDataError() {
		notifyListView();
	}

	@Override
	public void onGetDataFinish() {
		isAppsLoadingEnd = true;
		mFooterTv.setText(getString(R.string.m_loading_data_end));
	}

	@Override
	public void onGetGift() {
		notifyListView();
	}

	@Override
	public void onGetGiftError() {
		notifyListView();
	}

	@Override
	public void onGetLike() {
		notifyListView();
	}

	@Override
	public void onGetLikeError() {

	}

	/**
	 * Shared by the child, gift and like callbacks: redraws the rows and rebinds the header
	 * banners if any are held.
	 */
	private void notifyListView() {

		if (mAppListAdapter != null) {
			mAppListAdapter.notifyDataSetChanged();
		}
		if (mHeaderView != null && mBannerList != null && mBannerList.size() > 0) {
			mHeaderView.setData(mBannerList);
		}
	}

	@Override
	public void onGetWidget(WidgetList widgetList) {
		isPopUpInitFinished = true;
		mWidget = widgetList;
		if(PopStateHelper.getInstance().getState() == 3
				|| PopStateHelper.getInstance().getState() == 2) {
			isNextShowPop=true;
		}
		if(!paused) {
			showWidget();
		}
	}

	/**
	 * Without widget data, status true is reported for slots 1 and 2 once the request has ended.
	 * Tabs 6 and 7 try the pop-up first, else the pendant (false on slot 2 when placed, true
	 * otherwise) and the banner. Tab 5 first skips, with true on slot 1, during one-key cleaning,
	 * on its result page or when deferred. Tab 8 and other tabs show nothing.
	 */
	private void showWidget() {
		if(mWidget == null) {
			if(isPopUpInitFinished) {
				RecommendDialogManager.getInstance().updatePriorityStatus(1, true);
				RecommendDialogManager.getInstance().updatePriorityStatus(2, true);
			}
			return;
		}

		switch (mTabId) {
			case 6:
			case 7:
				if(!showPopUp(mWidget.screen)) {
					if (mWidget.pendant != null && !showWidget) {
						showHomeWidget(mWidget.pendant);
						RecommendDialogManager.getInstance().updatePriorityStatus(2, false);
					} else {
						RecommendDialogManager.getInstance().updatePriorityStatus(2, true);
					}
					if (!showPop) {
						showPopBanner(mWidget.banner);
					}
				} else {
					RecommendDialogManager.getInstance().updatePriorityStatus(2, false);
				}
				break;
			case 5:
				if(OneKeyManager.getInstance().isCleaning() || OneKeyManager.sResultPageShown || isNextShowPop){
					//一键清理结果页的时候，不展示小尾巴/弹窗
					RecommendDialogManager.getInstance().updatePriorityStatus(1, true);
					return;
				}

				if(!showPopUp(mWidget.screen)) {
					if (mWidget.pendant != null && !showWidget) {
						showHomeWidget(mWidget.pendant);
						RecommendDialogManager.getInstance().updatePriorityStatus(1, false);
					} else {
						RecommendDialogManager.getInstance().updatePriorityStatus(1, true);
					}
				} else {
					RecommendDialogManager.getInstance().updatePriorityStatus(1, false);
				}
				break;
		}
	}

	@Override
	public void onGetWidgetError() {
		isPopUpInitFinished = true;
		RecommendDialogManager.getInstance().updatePriorityStatus(1, true);
		RecommendDialogManager.getInstance().updatePriorityStatus(2, true);
	}

	@Override
	protected boolean onSafePageResume() {
		if (mAppListView != null) {
			mAppListView.setSelected(true);
		}
		super.onSafePageResume();

		if (paused) {
			if (mAppListAdapter != null) {
				mAppListAdapter.notifyDataSetChanged();
			}
			if(mRichshowVideo != -1) {
				if(firstVisible < mRichshowVideo
						&& firstVisible + visibleCount > mRichshowVideo) {
					autoPlayVideo(mAppListView);
				}
			}
			if(mDanmuCardPos !=-1){
				if(firstVisible + visibleCount >= mDanmuCardPos
						&& firstVisible <=mDanmuCardPos){
					if(mMarqueeViewManager != null){
						mMarqueeViewManager.resumeMarquees(mDanmuCardPos);
					}

				}
			}
		}
		paused = false;

		Context context = getContext();
		long now = System.currentTimeMillis();
		String pref_name = "";

		switch (mTabId) {
			case 5:
				mCurPage = "jp.recommend";
				ClassicPingback.onPageEnter(mCurPage, 1);
				updateEarnCoinIcon();
				pref_name = "last_refresh_jp_rec_time";
				break;
			case 6:
				mCurPage = "app.recommend";
				ClassicPingback.onPageEnter(mCurPage, 1);
				pref_name = "last_refresh_app_rec_time";
				break;
			case 7:
				mCurPage = "gam.recommend";
				ClassicPingback.onPageEnter(mCurPage, 1);
				pref_name = "last_refresh_game_rec_time";
				break;
			case 8:
				mCurPage = "gam.online";
				ClassicPingback.onPageEnter(mCurPage, 1);
				break;
		}

		// Reloads after the first load when the stored time is older than the limit: stored T, now
		// T + 5 h gives 18,000,000 > 14,400,000. Tab 8 has no preference name, so it never reloads
		// here.
		if (!mFirstTimeGet && !TextUtils.isEmpty(pref_name) && now - PreferenceUtil.getLastRefreshRecTime(context, pref_name) > INTERVAL_REFRESH_RECOMMEND_DATA) {
			mLoadingView.setVisibility(View.VISIBLE);
			getData();
		}

		// The enter-tab pingback is skipped once when PBManager's flag is set, and the flag is
		// always cleared.
		if(!PBManager.getInstance().mEnterTabPingbackFlag) {
			Map<String, String> extraMap = new HashMap<String, String>();
			extraMap.put("page", mCurPage);
			PingbackSender.send("enter_tab", extraMap);
		}
		PBManager.getInstance().mEnterTabPingbackFlag = false;

		// A deferred pop-up makes tab 5 skip this resume's widgets; other tabs show them now. The
		// flag is cleared either way.
		if(!isNextShowPop) {
			showWidget();
		} else {
			if (mTabId != 5){
				isNextShowPop = false;
				showWidget();
			}
			isNextShowPop = false;
		}

		return true;
	}

	/**
	 * Sets the page key early for tabs 5 to 8, so the marquee pool and adapter get it before any
	 * page resume.
	 */
	private void initCurPage() {
		switch (mTabId) {
			case 5:
				mCurPage = "jp.recommend";
				break;
			case 6:
				mCurPage = "app.recommend";
				break;
			case 7:
				mCurPage = "gam.recommend";
				break;
			case 8:
				mCurPage = "gam.online";
				break;
		}
	}

	/**
	 * Jumps to the top instantly; the double-click path animates instead.
	 */
	public void clickToTop() {
		if (mAppListView != null) {
			mAppListView.setSelection(0);
		}
	}

	/**
	 * Publishes descending rows from the start row, one every 5 ms, with setSelection applied on
	 * the main thread. From row 40 it shows 40 down to 25, then on the 16th step jumps to 0;
	 * videos are released when done.
	 */
	public class ScrollToTopTask extends AsyncTask<Integer, Integer, String> {
		@Override
		protected void onPreExecute() {
			time = 0;
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(Integer... params) {
			return scrollToTopStepwise(params);
		}
		@Override
		protected void onPostExecute(String result) {

			onScrollFinished(result);
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			moveSelection(values);
		}
		protected String scrollToTopStepwise(Integer... params) {
			int count = params[0];
			for (int i = count; i >= 0; i--) {
				publishProgress(i);
				time++;
				if (time > 15) {
					publishProgress(0);
					return null;
				}
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
		protected void moveSelection(Integer... params) {
			mAppListView.setSelection(params[0]);
			super.onProgressUpdate(params);
		}
		protected void onScrollFinished(String result) {
			HVideoPlayer.releaseAllVideos();
			super.onPostExecute(result);
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	/**
	 * Only acts for tabs 5 to 8 while the list is marked selected, which resume and page resume
	 * set and pause clears.
	 */
	public void onEventMainThread(DoubleClickEvent event) {
		if (mTabId == 5
				|| mTabId == 6
				|| mTabId == 7
				|| mTabId == 8) {
			if (mAppListView.isSelected()) {
				new ScrollToTopTask().execute(mFirstVisibleItem);
			}
		}
	}

	@Override
	protected boolean onSafePagePause() {
		paused = true;
		isNextShowPop = false;
		if (mAppListAdapter != null) {
			switch (mTabId) {
			case 5:
				mAppListAdapter
						.reportShownList("jp_rec_shownlist");
				break;
			case 6:
				mAppListAdapter
						.reportShownList("app_rec_shownlist");
				break;
			case 7:
				mAppListAdapter
						.reportShownList("game_rec_shownlist");
				break;
			}
		}
		if (mAppListView != null) {
			mAppListView.setSelected(false);
		}
		if(mDanmuCardPos != -1){
			if(mMarqueeViewManager != null){
				mMarqueeViewManager.stopMarquees(mDanmuCardPos);
			}
		}
		return super.onSafePagePause();
	}

	/**
	 *
	 * @param entity 弹窗数据
	 * @return true 表示首页显示了popup
	 */
	private boolean showPopUp(final WidgetEntity entity) {
		// ts and te are compared with the current time in seconds, inclusive. An installed
		// promoted app records today as shown and returns false. Otherwise this returns true as
		// soon as the image is requested, before anything appears.
		if(entity != null) {
			long start = entity.ts;
			long end = entity.te;
			long now = System.currentTimeMillis() / 1000;
			if(now < start || now > end) {
				return false;
			} else if(entity.appInfo != null && LocalPackageManager.getInstance().isInstalled(entity.appInfo.packageName)){
				SharedPreferences sp = PreferenceUtil.getPreferences(MobileTools.getInstance());
				sp.edit().putString("pop_show_time", formatTime()).apply();
				return false;
			}

		    // Type 4 uses SettingManager's flag; other types compare today's "yyyy:MM:dd" key with
		    // the stored pop_show_time, allowing one pop-up per day.
		    boolean isShowToday;
			if(entity.type == 4) {
				isShowToday = SettingManager.isPcsActivityShow(getActivity());
			} else {
				SharedPreferences sp = PreferenceUtil.getPreferences(MobileTools.getInstance());
				String show_time = sp.getString("pop_show_time", "");
				isShowToday = TextUtils.equals(formatTime(), show_time);
			}
			if(!isShowToday) {
				NetworkRequest.getImageLoader().get(entity.img, new ImageLoader.ImageListener() {
					@Override
					public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
						// Volley can call this first with no bitmap; only a loaded bitmap is used.
						if(response != null && response.getBitmap() != null) {
							//实现图片加载延迟出现
							Bitmap bitmap = response.getBitmap();

							RecommendDialogManager.getInstance().updatePriorityStatus(1, false);
							// Shows only when not paused, with no "popup" fragment present and no
							// pop-up flagged; commitAllowingStateLoss lets the add happen even
							// after state was saved.
							if (!paused && getChildFragmentManager()
										.findFragmentByTag("popup") == null
										&& !isPopUpShowing) {
								isPopUpShowing = true;
								if(entity.appInfo != null) {
									ArrayList list = new ArrayList();
									list.add(entity.appInfo.toAppEntry());
									YybRequests.reportUninstalledApps(list, AppConstants.REPORT_FROM_POPUP);
								}
								mPopUpWidget = PopUpWidgetFragment.newInstance(entity, mCurPage, bitmap, RecommendFragment.this);
								getChildFragmentManager().beginTransaction()
										.add(mPopUpWidget, "popup")
										.commitAllowingStateLoss();
								if (entity.type == 4) {
									SettingManager.setPcsActivityShow(getActivity(), true);
								} else {
									SharedPreferences sp = PreferenceUtil.getPreferences(MobileTools.getInstance());
									sp.edit().putString("pop_show_time", formatTime()).apply();
								}
								// showTime is in seconds: 8 gives 8,000 ms; 0 falls back to 3,000
								// ms.
								long time;
								if (entity.showTime != 0) {
									time = entity.showTime * 1000;
								} else {
									time = DISMISS_DELAY_TIMES_LONG;
								}
								mHandler.sendEmptyMessageDelayed(MSG_WIDGET_AUTO_DISMISS, time);
							} else {
								mPopUpWidget =null;
							}
						}
					}
					@Override
					public void onErrorResponse(VolleyError error) {
						// On image failure the banner and pendant are shown instead, each only if
						// not yet shown.
						if (!showPop) {
							showPopBanner(mWidget.banner);
						}
						if (!showWidget && mWidget.pendant != null) {
							showHomeWidget(mWidget.pendant);
						}
					}
				});
				return true;
			}

		}
		return false;
	}

	/**
	 * Uses the same time window and installed-app checks as showPopUp, shows once and hides after
	 * showTime seconds; a showTime of 0 hides it on the next handler turn.
	 */
	private void showPopBanner(WidgetEntity entity) {
		if(entity != null) {
			final Activity activity = getActivity();
			long start = entity.ts;
			long end = entity.te;
			long now = System.currentTimeMillis() / 1000;
			if(now < start || now > end) {
				return;
			} else if(entity.appInfo != null && LocalPackageManager.getInstance().isInstalled(entity.appInfo.packageName)){
				return;
			}

			final String statistics_packet = mCurPage + "_banner";
			mPopBanner.setVisibility(View.VISIBLE);
			showPop = true;

			Map<String, String> sttMap = new HashMap<String, String>();
			sttMap.put("show", "1");
			sttMap.put("page", mCurPage);
			PingbackSender.send("banner_show", sttMap);

			final WidgetEntity finalEntity = entity;
			mPopBanner.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					switch (finalEntity.type) {
					case 1:
						if (finalEntity.appInfo != null) {
							Intent details = new Intent(activity,
									AppDetailsActivity.class);
							PingbackHelper.putPingbackExtras(v, details, 0, null);
							details.putExtra("app_entry",
									finalEntity.appInfo.toAppEntry());
							details.putExtra("refer_page", statistics_packet);
							startActivity(details);
							PingbackHelper.reportClick(finalEntity.appInfo.appId, v);
						}
						break;
					case 2:
						Intent intent = new Intent(getActivity(),
								WebPushActivity.class);
						intent.putExtra("url", finalEntity.webUrl);
						intent.putExtra("title", finalEntity.title);
						intent.putExtra("from", statistics_packet);
						intent.putExtra("refer_page", statistics_packet);
						startActivity(intent);
						break;
					case 3:
						intentToGift(statistics_packet, finalEntity);
						break;
					// Type 4 opens a topic, whose id is parsed from webUrl.
					case 4:
						intentToTopic(statistics_packet, finalEntity);
						break;
					}
					mPopBanner.setVisibility(View.GONE);

					Map<String, String> sttMap = new HashMap<String, String>();
					sttMap.put("click", "1");
					sttMap.put("page", mCurPage);
					PingbackSender.send("banner_show", sttMap);
				}
			});

			mPopInfo.setText(entity.title);
			mHandler.sendEmptyMessageDelayed(MSG_BANNER_AUTO_DISMISS,
					entity.showTime * 1000);
		}
	}

	/**
	 * Tab 5 hands the pendant to the HomeTabFragment parent, swallowing any error. Other tabs
	 * build a 60 dp view here; showWidget is set before the time-window check, so an out-of-window
	 * entity still counts as shown.
	 */
	private void showHomeWidget(final WidgetEntity entity) {
		if(mTabId == 5) {
			try {
				((HomeTabFragment) getParentFragment()).showHomeWidget(entity);
				showWidget = true;
			} catch (Exception e) {
			}
		} else {
			//绑定widget view
			try {
				if (mWidgetView != null && mWidgetView.getParent() != null) {
					ViewGroup viewGroup = (ViewGroup) mWidgetView.getParent();
					viewGroup.removeView(mWidgetView);
				}
				showWidget = true;

				final String referPage = mCurPage + "_home_widget";
				Activity activity = getActivity();
				String url = entity.img;
				long start = entity.ts;
				long end = entity.te;
				long now = System.currentTimeMillis() / 1000;
				if (now < start || now > end || TextUtils.isEmpty(url))
					return;

				mWidgetView = LayoutInflater.from(getActivity()).inflate(
						R.layout.layout_pendant_widget, null);
				GifMovieView gif_pendant = (GifMovieView) mWidgetView
						.findViewById(R.id.ic_gif);
				NetworkImageView im_pendant = (NetworkImageView) mWidgetView
						.findViewById(R.id.ic_net);
				View close = mWidgetView.findViewById(R.id.btn_close);
				// The suffix check decides between the GIF view and the network image, hiding the
				// unused one.
				if (url.endsWith("gif") || url.endsWith("GIF") || url.endsWith("Gif")) {
					gif_pendant.loadGif(url, Utils.dp2px(activity, 60));
					im_pendant.setVisibility(View.GONE);
				} else {
					im_pendant.setImageUrl(entity.img,
							NetworkRequest.getImageLoader());
					gif_pendant.setVisibility(View.GONE);
				}

				mWidgetView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Type 6 opens the mall with the signed-in user's id, or an empty id when
						// nobody is signed in.
						if(entity.type == 6) {
							String uid = AccountManager.INSTANCE.getUser() != null ? AccountManager.INSTANCE.getUser().userId : "";
							DuiBaMallHelper.getInstance().openMallWithRedirect(getActivity(), entity.webUrl, uid);
						} else {
							Intent intent = new Intent(getActivity(),
									WebPushActivity.class);
							intent.putExtra("url", entity.webUrl);
							intent.putExtra("from", "home_widget");
							intent.putExtra("refer_page", referPage);
							startActivity(intent);
						}

						Map<String, String> extraMap = new HashMap<String, String>();
						extraMap.put("click", "1");
						extraMap.put("page", mCurPage);
						PingbackSender.send("home_widget", extraMap);
					}
				});
				close.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Map<String, String> extraMap = new HashMap<String, String>();
						extraMap.put("click", "1");
						extraMap.put("page", mCurPage);
						PingbackSender.send("home_widget_close", extraMap);
						mWidgetView.setVisibility(View.GONE);
					}
				});
				// 60 dp square, anchored bottom-right with a 10 dp right margin.
				FrameLayout.LayoutParams wlp = new FrameLayout.LayoutParams(
						Utils.dp2px(activity, 60),
						Utils.dp2px(activity, 60));
				wlp.rightMargin = Utils.dp2px(activity, 10);
				wlp.bottomMargin = Utils.dp2px(activity, 0);
				wlp.gravity = Gravity.BOTTOM | Gravity.RIGHT;

				mContentView.addView(mWidgetView, wlp);

				Map<String, String> extraMap = new HashMap<String, String>();
				extraMap.put("show", "1");
				extraMap.put("page", mCurPage);
				PingbackSender.send("home_widget", extraMap);
			} catch (Exception e) {
			}
		}
	}


	/**
	 * The gift id travels in the entity's webUrl.
	 */
	private void intentToGift(String refer_page, WidgetEntity entity) {
		Intent intent = new Intent(getActivity(), GiftDetailsActivity.class);
		intent.putExtra("app_pid", entity.webUrl);
		intent.putExtra("refer_page", refer_page);
		startActivity(intent);
	}

	private void intentToTopic(String refer_page, WidgetEntity entity) {
		Intent intent = new Intent(getActivity(), TopicDetailsActivity.class);
		// Long.valueOf throws NumberFormatException unless webUrl holds a decimal number, and
		// nothing here catches it.
		intent.putExtra("topic_id", Long.valueOf(entity.webUrl));
		intent.putExtra("topic_name", entity.title);
		intent.putExtra("refer_page", refer_page);
		startActivity(intent);
	}

	/**
	 * Day key in the default time zone; pop-up limits compare it as a string.
	 */
	private String formatTime() {
		SimpleDateFormat time = new SimpleDateFormat("yyyy:MM:dd");
		return time.format(new Date(System.currentTimeMillis()));
	}

	/**
	 * Only tab 5's carousel banner auto-scrolls, so other tabs skip this.
	 */
	private void controlBanner(boolean isStopBanner) {
		if (mTabId == 5 && mCarouselView != null) {
			if(mCarouselView.getBannerView() != null) {
				if(isStopBanner){
					mCarouselView
							.getBannerView()
							.stopAutoScroll();
				}else{
					mCarouselView
							.getBannerView()
							.startAutoScroll();
				}
			}

		}
	}

	@Override
	public void onDismiss(WidgetEntity widgetEntity) {
		mWidget=null;
		if (widgetEntity.pendant != null && !TextUtils.isEmpty(widgetEntity.pendant.img)) {
			showPendant(widgetEntity);
		}
	}

	/**
	 * Same placement as showHomeWidget, but it uses the pendant image and the pop-up's time
	 * window, and the view carries the entity as its tag for mOnWidgetClickListener.
	 */
	private void showPendant(WidgetEntity widgetEntity) {
		final String referPage = mCurPage + "_pendant";
		if(mTabId == 5) {
			try {
				((HomeTabFragment) getParentFragment()).showPendant(widgetEntity, referPage, mOnWidgetClickListener);
			} catch (Exception e) {
			}
		} else {
			if (mWidgetView != null && mWidgetView.getParent() != null) {
				ViewGroup viewGroup = (ViewGroup) mWidgetView.getParent();
				viewGroup.removeView(mWidgetView);
			}
			Activity activity = getActivity();
			String url = widgetEntity.pendant.img;
			long start = widgetEntity.ts;
			long end = widgetEntity.te;
			long now = System.currentTimeMillis() / 1000;
			if (now < start || now > end || TextUtils.isEmpty(url))
				return;

			mWidgetView = LayoutInflater.from(getActivity()).inflate(
					R.layout.layout_pendant_widget, null);
			GifMovieView gif_pendant = (GifMovieView) mWidgetView
					.findViewById(R.id.ic_gif);
			NetworkImageView im_pendant = (NetworkImageView) mWidgetView
					.findViewById(R.id.ic_net);
			View close = mWidgetView.findViewById(R.id.btn_close);
			if (url.endsWith("gif") || url.endsWith("GIF") || url.endsWith("Gif")) {
				gif_pendant.loadGif(url, Utils.dp2px(activity, 60));
				im_pendant.setVisibility(View.GONE);
			} else {
				im_pendant.setImageUrl(widgetEntity.pendant.img,
						NetworkRequest.getImageLoader());
				gif_pendant.setVisibility(View.GONE);
			}
			mWidgetView.setTag(widgetEntity);
			mWidgetView.setOnClickListener(mOnWidgetClickListener);
			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Map<String, String> sttMap = new HashMap<String, String>();
					sttMap.put("click", "1");
					sttMap.put("page", referPage);
					PingbackSender.send("pendant_close_btn", sttMap);
					mWidgetView.setVisibility(View.GONE);
				}
			});

			FrameLayout.LayoutParams wlp = new FrameLayout.LayoutParams(
					Utils.dp2px(activity, 60),
					Utils.dp2px(activity, 60));
			wlp.rightMargin = Utils.dp2px(activity, 10);
			wlp.bottomMargin = Utils.dp2px(activity, 0);
			wlp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
			mContentView.addView(mWidgetView, wlp);

			Map<String, String> sttMap = new HashMap<String, String>();
			sttMap.put("show", "1");
			sttMap.put("page", referPage);
			PingbackSender.send("screen_pendant_show", sttMap);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mPopUpWidget != null) {
			mPopUpWidget.dismiss();
		}
	}

	/**
	 * The pressed state uses one drawable; the normal state uses the "new" icon when the app
	 * version code differs from the stored one.
	 */
	private void updateEarnCoinIcon() {
		if ((mTabId == 5
				&& mCarouselView != null)) {
			try {
				StateListDrawable drawable = new StateListDrawable();
				drawable.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.home_app_p));
				if (Utils.getVersionCode() != PreferenceUtil.getCoinEnterVersionCode(getContext())) {
					drawable.addState(new int[]{android.R.attr.state_enabled}, getResources().getDrawable(R.drawable.home_app_n_new));
				} else {
					drawable.addState(new int[]{android.R.attr.state_enabled}, getResources().getDrawable(R.drawable.home_app_n));
				}
				mCarouselView.setEarnCoinIcon(drawable);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Layout providing recommend_view_layout, scrollable_view, pop_banner and pop_info, which
	 * onSafeViewCreated looks up.
	 */
	@Override
	protected int getContentViewResId() {
		return R.layout.fragment_recommend;
	}
}
