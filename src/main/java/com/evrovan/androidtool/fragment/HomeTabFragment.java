/*
 * Hosts the home screen's swipeable tabs and a floating widget in the bottom-right corner. Tab
 * keys from ServerConfig.getHomeTabs feed HomeTabPagerAdapter, which builds each child fragment,
 * and TabReporter, which maps each key to a page name for "enter_tab" pingbacks. Page pause and
 * resume go to the selected child, and the last selected index is kept as an Integer in the
 * pager's tag. showPendant and showHomeWidget share mWidgetView, so only the newest widget stays
 * in mContentView, and refreshPendant re-lays it out on a OneKeyDismissEvent. EventBus
 * registration spans onSafeCreate to onSafeDestroy.
 */
package com.evrovan.androidtool.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evrovan.androidtool.R;
import com.evrovan.androidtool.SliderTabPagerActivity;
import com.evrovan.androidtool.WebPushActivity;
import com.evrovan.androidtool.account.PersonalCenterFragment;
import com.evrovan.androidtool.event.CancelBackToMainEvent;
import com.evrovan.androidtool.event.OneKeyDismissEvent;
import com.evrovan.androidtool.home.EssentialFragment;
import com.evrovan.androidtool.home.GifMovieView;
import com.evrovan.androidtool.home.RecommendFragment;
import com.evrovan.androidtool.home.branch.GiftListFragment;
import com.evrovan.androidtool.home.branch.NewGameTabFragment;
import com.evrovan.androidtool.model.WidgetEntity;
import com.evrovan.androidtool.redenvelope.RedEnvelopesDetailActivity;
import com.evrovan.androidtool.search.SearchHotWords;
import com.evrovan.androidtool.serverconfig.ServerConfig;
import com.evrovan.androidtool.serverconfig.TabTitles;
import com.evrovan.androidtool.util.AppUtil;
import com.evrovan.androidtool.util.NetworkRequest;
import com.evrovan.androidtool.util.PreferenceUtil;
import com.evrovan.androidtool.util.Utils;
import com.evrovan.androidtool.video.HVideoPlayer;
import com.evrovan.androidtool.view.NestingViewPager;
import com.evrovan.androidtool.view.observablescrollview.CacheFragmentStatePagerAdapter;
import com.evrovan.androidtool.view.observablescrollview.ObservableScrollViewCallbacks;
import com.evrovan.androidtool.view.observablescrollview.ScrollState;
import com.evrovan.androidtool.view.tab.TabPageIndicator;
import com.android.volley.toolbox.NetworkImageView;
import com.evrovan.pingbacktool.PingbackSender;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The scroll, reselect and tab-click callbacks it implements have empty bodies here, so its
 * behavior comes from the safe lifecycle hooks, the page-change listener and the widget methods.
 */
public class HomeTabFragment extends SafeBaseFragment implements ObservableScrollViewCallbacks, TabPageIndicator.OnTabReselectedListener, TabPageIndicator.OnTabClickCallback {
    private String mHotWord;
    private NestingViewPager mViewPager;
    private int mTitleHeight;
    private TabPageIndicator tabPageIndicator;
    private int mFlexibleBanner;
    private int mFlexibleRange;

    private CacheFragmentStatePagerAdapter mPagerAdapter;

    private View mWidgetView;
    private FrameLayout mContentView;

    /**
     * -1 means no tab is marked; while it holds an index, selecting any other page posts
     * CancelBackToMainEvent and resets it to -1.
     */
    private int mNavTab = -1;

    /**
     * Built from the same server tab list as the adapter, so its indexes line up with pager
     * positions.
     */
    private TabReporter tabHolder;

    @Override
    public void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // Pairs with the unregister in onSafeDestroy; without it onEventMainThread would never
        // receive OneKeyDismissEvent.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onSafeViewCreated(View view, Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);

        Resources resources = getResources();
        mTitleHeight = Utils.dp2px(getActivity(), 48);
        mFlexibleBanner = (int) resources.getDimension(R.dimen.banner_height);
        // The flexible range is the banner height minus the 48dp title, so a 180dp banner leaves a
        // 132dp range, all held in pixels.
        mFlexibleRange = mFlexibleBanner - mTitleHeight;

        mContentView = (FrameLayout) view.findViewById(R.id.home_tab_layout);

        tabPageIndicator = (TabPageIndicator) view.findViewById(R.id.fragments_tab);
        mViewPager = (NestingViewPager) view.findViewById(R.id.nesting_pager);

        List<String> tabs = ServerConfig.getHomeTabs(getActivity());
        // ServerConfig is asked twice: the adapter copies its list, while TabReporter keeps the
        // list reference it is given.
        tabHolder = new TabReporter(ServerConfig.getHomeTabs(getActivity()));

        mPagerAdapter = new HomeTabPagerAdapter(
                getChildFragmentManager(), getActivity(), tabs);
        mViewPager.setAdapter(mPagerAdapter);

        // Page 0 is selected before the listener below is attached, and the tag starts at 0 so the
        // first selection change pauses page 0 through getChildIndex.
        mViewPager.setCurrentItem(0);
        mViewPager.setTag(0);
        tabPageIndicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Order matters: the tag still holds the old index while pausing, the new page
                // resumes next, and only then is the tag overwritten; moving from 0 to 2 pauses 0,
                // resumes 2 and stores 2. Writing the tag first would pause the newly selected
                // page.
                dispatchPagePause(getChildIndex());
                dispatchPageResume(position);
                mViewPager.setTag(position);
                if (mNavTab != -1 && position != mNavTab) {
                    CancelBackToMainEvent cancelBackToMainEvent = new CancelBackToMainEvent();
                    EventBus.getDefault().post(cancelBackToMainEvent);
                    mNavTab = -1;
                }
            }
        });
        tabPageIndicator.setViewPager(mViewPager);
        tabPageIndicator.setOnTabReselectedListener(this);
        tabPageIndicator.setOnTabClickCallback(this);
        refreshSearchHint();

        // The first tab is reported directly because it was selected before any page-change
        // listener existed.
        tabHolder.reportTabEnter(0);
    }

    @Override
    protected void onSafePause() {
        // The static curr_page on SliderTabPagerActivity holds this class's simple name while it
        // is resumed and "other" once it pauses.
        SliderTabPagerActivity.curr_page = "other";
        super.onSafePause();
    }

    @Override
    protected void onSafeResume() {
        SliderTabPagerActivity.curr_page = HomeTabFragment.class.getSimpleName();
        super.onSafeResume();
    }

    @Override
    protected boolean onSafePageResume() {
        super.onSafePageResume();
        if (mViewPager != null) {
            // If a tab other than the first is current at resume, the only-home preference is set
            // to 1; the result is the current child's onPageResume, or false when there is no
            // child or it is neither base type.
            if (mViewPager.getCurrentItem() != 0) {
                PreferenceUtil.setOnlyHome(getActivity(), 1);
            }
            Fragment fragment = getCurrentFragment();
            if (fragment != null && fragment instanceof SafeBaseFragment) {
                return (((SafeBaseFragment) fragment).onPageResume());
            } else if (fragment != null && fragment instanceof BaseFragment) {
                return (((BaseFragment) fragment).onPageResume());
            }
        }
        return false;
    }

    @Override
    protected boolean onSafePagePause() {
        // Only a SafeBaseFragment child receives the pause, and in that case this fragment's own
        // super.onSafePagePause is not reached; otherwise super runs.
        if (mViewPager != null) {
            Fragment fragment = getCurrentFragment();
            if (fragment != null && fragment instanceof SafeBaseFragment) {
                return (((SafeBaseFragment) fragment).onPagePause());
            }
        }
        return super.onSafePagePause();
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Returns the child's onPagePause result, or false when the adapter is null or the fragment at
     * that position is null or not a SafeBaseFragment.
     */
    private boolean dispatchPagePause(int position) {
        if (mPagerAdapter != null) {
            Fragment fragment = mPagerAdapter.getItemAt(position);
            if (fragment != null && fragment instanceof SafeBaseFragment) {
                return (((SafeBaseFragment) fragment).onPagePause());
            }
        }
        return false;
    }

    /**
     * Unlike the pause dispatch, a plain BaseFragment child also gets its onPageResume here.
     */
    private boolean dispatchPageResume(int position) {
        if (mPagerAdapter != null) {
            Fragment fragment = mPagerAdapter.getItemAt(position);
            if (fragment != null && fragment instanceof SafeBaseFragment) {
                return (((SafeBaseFragment) fragment).onPageResume());
            } else if (fragment != null && fragment instanceof BaseFragment) {
                return (((BaseFragment) fragment).onPageResume());
            }
            tabHolder.reportTabEnter(position);
        }
        return false;
    }

    @Override
    public void onDownMotionEvent() {
    }

    /**
     * 获取滑动ViewPager时真正需要处理分发滑动事件的Fragment
     */
    private Fragment getCurrentFragment() {
        // Needs both mPagerAdapter and mViewPager from onSafeViewCreated; the page hooks above
        // check mViewPager for null before calling it.
        return mPagerAdapter.getItemAt(mViewPager.getCurrentItem());
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
    }

    @Override
    public void onTabReselected(int position) {
    }

    private int getChildIndex() {
        // The unboxing cast needs an Integer in the tag, which onSafeViewCreated sets to 0 before
        // the listener can fire.
        return (Integer) mViewPager.getTag();
    }

    @Override
    public void onTabClickCallback(int tab) {
    }

    /**
     * EventBus delivers onEventMainThread methods on the main thread for their event type; only
     * events with isClose set trigger a relayout.
     */
    public void onEventMainThread(OneKeyDismissEvent event) {
        if (event.isClose) {
            refreshPendant();
        }
    }

    /**
     * Static, so it keeps no reference to the enclosing fragment; the tab list is copied, so the
     * page count stays fixed for this adapter's lifetime.
     */
    private static class HomeTabPagerAdapter extends CacheFragmentStatePagerAdapter {
        private List<String> tabs;
        private Context context;

        public HomeTabPagerAdapter(FragmentManager fm, Context context, List<String> tabs) {
            super(fm);
            this.context = context;
            this.tabs = new ArrayList<>();
            this.tabs.addAll(tabs);
        }

        /**
         * Each key maps to one fragment class with its own arguments; any key not listed falls
         * back to RecommendFragment with tab_id 5, the same as "recommend", so an unknown server
         * key still yields a page.
         */
        @Override
        protected Fragment createItem(int position) {
            Fragment f;
            final Bundle args;
            switch (tabs.get(position)) {
                case "recommend":
                    args = new Bundle();
                    args.putInt("tab_id", 5);
                    f = Fragment.instantiate(
                            context, RecommendFragment.class.getName(), args);
                    break;
                case "category":
                    args = new Bundle();
                    args.putInt("category_type", 0);
                    f = Fragment.instantiate(context, CategoryTabFragment.class.getName(), args);
                    break;
                case "earn_coin":
                    args = new Bundle();
                    args.putBoolean("is_from_home", true);
                    f = Fragment.instantiate(context, PersonalCenterFragment.class.getName(), args);
                    break;
                case "rank":
                    args = new Bundle();
                    f = Fragment.instantiate(context, RankTabFragment.class.getName(), args);
                    break;
                case "essential":
                    args = new Bundle();
                    f = Fragment.instantiate(context, EssentialFragment.class.getName(), args);
                    break;
                case "gift":
                    args = new Bundle();
                    args.putInt("gift_type", 0);
                    args.putString("from", "jp.recommend");
                    args.putBoolean("is_from_home", true);
                    f = Fragment.instantiate(context, GiftListFragment.class.getName(), args);
                    break;
                case "new_game":
                    args = new Bundle();
                    args.putBoolean("IS_HOME", true);
                    args.putString("REF_PAGE", "jp.newgame");
                    f = Fragment.instantiate(context, NewGameTabFragment.class.getName(), args);
                    break;
                default:
                    args = new Bundle();
                    args.putInt("tab_id", 5);
                    f = Fragment.instantiate(
                            context, RecommendFragment.class.getName(), args);
                    break;
            }
            return f;
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are looked up by the same key as the page, so indicator text and page content
            // stay in the same order.
            return TabTitles.getTitle(context, tabs.get(position));
        }

    }

    class TabReporter {
        /**
         * Keyed by tab index; only the "new_game" tab gets an entry, "jp.newgame".
         */
        private SparseArray<String> refPages = new SparseArray<>();
        List<String> tabs; // must same as server config tab
        private List<String> pageNames;

        public TabReporter(List<String> tabs) {
            this.tabs = tabs;
            pageNames = new ArrayList<>();
            for (int i = 0; i < tabs.size(); i++) {
                // Keys other than these seven add no name, so pageNames can be shorter than tabs;
                // reportTabEnter's size check keeps pageNames.get within range.
                switch (tabs.get(i)) {
                    case "recommend":
                        pageNames.add("jp.recommend");
                        break;
                    case "category":
                        pageNames.add("jp.category");
                        break;
                    case "rank":
                        pageNames.add("leaderboard.飙升榜");
                        break;
                    case "essential":
                        pageNames.add("jp.essential.app");
                        break;
                    case "gift":
                        pageNames.add("jp.gift");
                        break;
                    case "new_game":
                        pageNames.add("SfGameFragment");
                        refPages.put(i, "jp.newgame");
                        break;
                    case "earn_coin":
                        pageNames.add("jp.coin");
                        break;
                }
            }
        }

        public void reportTabEnter(int index) {
            if (index < pageNames.size()) {
                // "rank", "essential" and "new_game" send nothing here; every other key sends
                // "enter_tab" with its page name and any ref_page. With tabs [recommend, gift],
                // index 1 sends page "jp.gift" and no ref_page.
                switch (tabs.get(index)) {
                    case "rank":
                    case "essential":
                    case "new_game":
                        break;
                    default:
                        Map<String, String> map = new HashMap<>();
                        map.put("page", pageNames.get(index));
                        String refPage = refPages.get(index);
                        if (refPage != null)
                            map.put("ref_page", refPage);
                        PingbackSender.send("enter_tab", map);
                        break;
                }
            }
        }
    }

    /**
     * Switches the host activity to its tab index 3 only when it is a SliderTabPagerActivity; any
     * exception raised on the way is caught and ignored.
     */
    public void intentToRankTabFrg() {
        try {
            FragmentActivity activity = getActivity();
            if (activity instanceof SliderTabPagerActivity) {
                ((SliderTabPagerActivity) activity).goToTab(3);
            }
        } catch (Exception e) {

        }
    }

    public void refreshSearchHint() {
        mHotWord = SearchHotWords.getInstance().getHotWord(0);
        DisplayMetrics dm = new DisplayMetrics();
        Activity activity = getActivity();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        if (dm.heightPixels > 1000) {
            String searchHot = String.format(getString(R.string.search_someone_searching), mHotWord);
        } else {
            String searchHot = mHotWord;
        }
        // Whatever the lookup returned, an empty hot word is replaced by the app name, so mHotWord
        // leaves this method non-empty.
        if (TextUtils.isEmpty(mHotWord)) {
            mHotWord = getString(R.string.app_name);
        }
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.fragment_home_tab;
    }

    /**
     * Shows a pendant for the given page inside its time window and hands clicks to the supplied
     * listener, which can read the WidgetEntity from the view's tag; the close button and the show
     * event send pingbacks under pageName.
     */
    public void showPendant(final WidgetEntity widgetEntity, final String pageName, View.OnClickListener onClickListener) {
        // Removal comes before every check, so a call that returns early still leaves no widget
        // attached.
        if (mWidgetView != null && mWidgetView.getParent() != null)
            ((ViewGroup) mWidgetView.getParent()).removeView(mWidgetView);
        final Activity activity = getActivity();
        if (activity == null)
            return;
        final String img = widgetEntity.pendant.img;
        final long startTime = widgetEntity.ts;
        final long endTime = widgetEntity.te;
        final long currentTime = System.currentTimeMillis() / 1000;
        // ts and te are compared with the current time in whole seconds, both ends inclusive: with
        // ts 100 and te 200, times 100 through 200 show the widget while 99 or 201 return.
        if (currentTime < startTime || currentTime > endTime || TextUtils.isEmpty(img)) {
            return;
        }

        mWidgetView = LayoutInflater.from(getActivity()).inflate(
                R.layout.layout_pendant_widget, null);
        final GifMovieView gif = (GifMovieView) mWidgetView.findViewById(R.id.ic_gif);
        final NetworkImageView net = (NetworkImageView) mWidgetView.findViewById(R.id.ic_net);
        View close = mWidgetView.findViewById(R.id.btn_close);

        // Only these three spellings of a trailing "gif" count as animated; any other ending,
        // mixed case such as "gIf" included, loads through NetworkImageView with the shared image
        // loader.
        if (!(img.endsWith("gif") || img.endsWith("GIF") || img.endsWith("Gif"))) {//not gif
            net.setImageUrl(img, NetworkRequest.getImageLoader());
            gif.setVisibility(View.GONE);
        } else {
            gif.showGif(img, Utils.dp2px(activity, 60));
            net.setVisibility(View.GONE);
        }
        mWidgetView.setTag(widgetEntity);
        mWidgetView.setOnClickListener(onClickListener);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("click", "1");
                map.put("page", pageName);
                PingbackSender.send("pendant_close_btn", map);
                // Closing only hides the view; it stays in mContentView, so refreshPendant re-adds
                // it still hidden.
                mWidgetView.setVisibility(View.GONE);
            }
        });
        View oneKeyButton = getActivity().findViewById(R.id.onekeybutton);
        // The widget sits 39dp up when the activity's one-key button is visible, otherwise at the
        // bottom edge, always 10dp from the right in a 60dp square.
        int bottom = oneKeyButton != null && oneKeyButton.getVisibility() == View.VISIBLE ? 39 : 0;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Utils.dp2px(activity, 60), Utils.dp2px(activity, 60));
        params.rightMargin = Utils.dp2px(activity, 10);
        params.bottomMargin = Utils.dp2px(activity, bottom);
        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        mContentView.addView(mWidgetView, params);

        Map<String, String> map = new HashMap<String, String>();
        map.put("show", "1");
        map.put("page", pageName);
        PingbackSender.send("screen_pendant_show", map);

    }

    /**
     * Re-attaches the current widget with a freshly computed bottom margin so it follows the
     * one-key button's visibility; does nothing when no widget is attached.
     */
    private void refreshPendant() {
        if (mWidgetView != null && mWidgetView.getParent() != null) {
            ((ViewGroup) mWidgetView.getParent()).removeView(mWidgetView);
            final Activity activity = getActivity();
            View oneKeyButton = getActivity().findViewById(R.id.onekeybutton);
            int bottom = oneKeyButton != null && oneKeyButton.getVisibility() == View.VISIBLE ? 39 : 0;
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Utils.dp2px(activity, 60), Utils.dp2px(activity, 60));
            params.rightMargin = Utils.dp2px(activity, 10);
            params.bottomMargin = Utils.dp2px(activity, bottom);
            params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            mContentView.addView(mWidgetView, params);
        }
    }

    /**
     * Home-page variant: clicks go to mOnWidgetClickListener, the bottom margin is always 0
     * regardless of the one-key button, and every pingback uses page "jp.recommend".
     */
    public void showHomeWidget(final WidgetEntity widgetEntity) {
        if (mWidgetView != null && mWidgetView.getParent() != null)
            ((ViewGroup) mWidgetView.getParent()).removeView(mWidgetView);
        final Activity activity = getActivity();
        final String img = widgetEntity.img;
        final long startTime = widgetEntity.ts;
        final long endTime = widgetEntity.te;
        final long currentTime = System.currentTimeMillis() / 1000;
        // a red envelope widget (type 7) is not shown once its app is installed
        if (widgetEntity.type == 7 && AppUtil.isInstalled(getActivity(), widgetEntity.appInfo.packageName)
                || currentTime < startTime || currentTime > endTime || TextUtils.isEmpty(img)) {
            // Since && binds tighter than ||, appInfo is read only for type 7; other types return
            // just for a time outside the window or an empty image.
            return;
        }

        mWidgetView = LayoutInflater.from(getActivity()).inflate(
                R.layout.layout_pendant_widget, null);
        final GifMovieView gif = (GifMovieView) mWidgetView.findViewById(R.id.ic_gif);
        final NetworkImageView net = (NetworkImageView) mWidgetView.findViewById(R.id.ic_net);
        View close = mWidgetView.findViewById(R.id.btn_close);

        if (!(img.endsWith("gif") || img.endsWith("GIF") || img.endsWith("Gif"))) {//not gif
            net.setImageUrl(img, NetworkRequest.getImageLoader());
            gif.setVisibility(View.GONE);
        } else {
            gif.showGif(img, Utils.dp2px(activity, 60));
            net.setVisibility(View.GONE);
        }
        mWidgetView.setTag(widgetEntity.webUrl);
        // The id-keyed tag sits beside the plain tag so one view carries both the web URL and the
        // type that mOnWidgetClickListener reads.
        mWidgetView.setTag(mWidgetView.getId(), widgetEntity.type);
        mWidgetView.setOnClickListener(mOnWidgetClickListener);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("click", "1");
                map.put("page", "jp.recommend");
                PingbackSender.send("home_widget_close", map);
                mWidgetView.setVisibility(View.GONE);
            }
        });

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Utils.dp2px(activity, 60), Utils.dp2px(activity, 60));
        params.rightMargin = Utils.dp2px(activity, 10);
        params.bottomMargin = Utils.dp2px(activity, 0);
        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        mContentView.addView(mWidgetView, params);

        Map<String, String> map = new HashMap<String, String>();
        map.put("show", "1");
        map.put("page", "jp.recommend");
        map.put("type", String.valueOf(widgetEntity.type));
        PingbackSender.send("home_widget", map);
    }

    /**
     * Type 7 records the current time, opens RedEnvelopesDetailActivity with the tag string as
     * key_app_appid and hides the widget; any other type opens WebPushActivity with it as the url.
     * Both then send a "home_widget" click pingback with the type.
     */
    private final View.OnClickListener mOnWidgetClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String url = (String) view.getTag();
            // The cast needs an Integer under the view's id, which showHomeWidget sets; pendant
            // views get the caller's listener instead.
            int type = (Integer) view.getTag(view.getId());
            switch (type) {
                case 7:
                    PreferenceUtil.setLastShowRedpacketDialogTime(System.currentTimeMillis());
                    Intent intent = new Intent(getActivity(), RedEnvelopesDetailActivity.class);
                    intent.putExtra("key_app_appid", url);
                    startActivity(intent);
                    mWidgetView.setVisibility(View.GONE);
                    break;
                default:
                    intent = new Intent(getActivity(), WebPushActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("from", "home_widget");
                    intent.putExtra("refer_page", "jp.recommend");
                    startActivity(intent);
                    break;
            }
            Map<String, String> map = new HashMap<String, String>();
            map.put("click", "1");
            map.put("page", "jp.recommend");
            map.put("type", String.valueOf(type));
            PingbackSender.send("home_widget", map);
        }
    };

    @Override
    protected void onSafeHiddenChanged(boolean hidden) {
        super.onSafeHiddenChanged(hidden);
        if (hidden) {
            // Every HVideoPlayer is stopped whenever this fragment becomes hidden; becoming
            // visible again starts nothing here.
            HVideoPlayer.stopAll();
        }
    }

}
