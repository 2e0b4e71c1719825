/*
 * Hosts a tab strip and a view pager of child pages, for either a game section or an app section
 * chosen by the "is_game_tab" argument. Tabs and pages stay in step: selecting a tab moves the
 * pager, and a page change moves the tab, pauses the previous page and resumes the new one through
 * BaseFragment's dispatch methods. The pager's tag stores the previous index for that pause.
 * Entering a page sends an "enter_tab" pingback unless dispatchPageResume returns true. A
 * no-network banner is toggled on resume and on NetChangeEvent, received through EventBus
 * registration made in onSafeCreate and removed in onSafeDestroy.
 */
package com.evrovan.androidtool.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.evrovan.androidtool.R;
import com.evrovan.androidtool.SliderTabPagerActivity;
import com.evrovan.androidtool.event.NetChangeEvent;
import com.evrovan.androidtool.event.SubTabSelectEvent;
import com.evrovan.androidtool.home.ClickToTopListener;
import com.evrovan.androidtool.home.RankFragment;
import com.evrovan.androidtool.home.RecommendFragment;
import com.evrovan.androidtool.home.SingleTabRankFragment;
import com.evrovan.androidtool.home.TabPagerAdapter;
import com.evrovan.androidtool.home.branch.ConsoleGameFragment;
import com.evrovan.androidtool.home.branch.GiftListFragment;
import com.evrovan.androidtool.home.branch.HotGameFragment;
import com.evrovan.androidtool.home.branch.NewGameTabFragment;
import com.evrovan.androidtool.interfaces.OnTabSelectedListener;
import com.evrovan.androidtool.util.NetworkUtil;
import com.evrovan.androidtool.util.Utils;
import com.evrovan.androidtool.view.NestingViewPager;
import com.evrovan.androidtool.view.SliderTabLayout;
import com.evrovan.pingbacktool.PingbackSender;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppTabFragment extends SafeBaseFragment implements OnTabSelectedListener {
    public static final String BUNDLE_KEY_TAB = "is_game_tab";
    private NestingViewPager mViewPager;
    private SliderTabLayout mTabGroup;
    private View mTab;
    private View mClose;
    private boolean mIsGameTab;
    private TabPagerAdapter mPagerAdapter;
    private TabPingbackTracker tabHolder;

    /**
     * Page names are listed in pager order, six for games and three for apps, matching the tabs
     * added in initPagers. Reordering either list without the other mislabels the reports.
     */
    class TabPingbackTracker {
        private List<String> appPages = new ArrayList<String>();
        private List<String> gamePages = new ArrayList<String>();

        public TabPingbackTracker() {
            appPages.add("app.recommend");
            appPages.add("app.category");
            appPages.add("app.leaderboard.\u98d9\u5347\u699c");
            gamePages.add("gam.recommend");
            gamePages.add("gam.leaderboard.\u98d9\u5347\u699c");
            gamePages.add("gam.console");
            gamePages.add("gam.hot");
            gamePages.add("gam.newgame");
            gamePages.add("gam.gift");
        }

        public void reportTabEnter(int index) {
            List<String> pageList = mIsGameTab ? gamePages : appPages;
            // An index past the end of the list sends nothing.
            if (index < pageList.size()) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("page", pageList.get(index));
                PingbackSender.sendEvent("enter_tab", map);
            }
        }
    }

    @Override
    public void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // Bundle.getBoolean returns false for a missing key, so the app section is the default.
        // The arguments bundle itself must be set.
        mIsGameTab = getArguments().getBoolean(BUNDLE_KEY_TAB);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onSafeViewCreated(View view, Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        mTabGroup = (SliderTabLayout)view.findViewById(R.id.tab_group);
        int tabrank = mIsGameTab ? R.array.rank_game : R.array.rank_app;
        String[] tabs = getResources().getStringArray(tabrank);
        // The tracker is created before any listener that reports through it is installed.
        tabHolder = new TabPingbackTracker();
        mTabGroup.setupView(tabs);
        mTabGroup.setOnTabSelectedListener(this);
        mTabGroup.setCurrentItem(0);
        // With three or fewer tabs, the strip gets 60dp of padding on each side.
        if (tabs.length <= 3)
            mTabGroup.setPadding(Utils.dp2px(60), 0, Utils.dp2px(60), 0);
        // The adapter has to be filled before it is set on the pager.
        initPagers();
        mViewPager = (NestingViewPager) view.findViewById(R.id.view_pager);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setCurrentItem(0);
        // The tag holds the last selected index, which getChildIndex reads. Starting at 0 means
        // the first page change has a previous index; without it, unboxing a null tag would throw.
        mViewPager.setTag(0);
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The old page is paused using the tag before the tag is updated below, so this
                // order must be kept.
                dispatchPagePause(getChildIndex(), R.id.view_pager);
                mTabGroup.setCurrentItem(position);
                if (!dispatchPageResume(position, R.id.view_pager))
                    tabHolder.reportTabEnter(position);
                mViewPager.setTag(position);
            }
        });
        // Up to three pages on each side of the current page stay alive, so finding them by tag
        // can succeed without revisiting them.
        mViewPager.setOffscreenPageLimit(3);

        mTab = view.findViewById(R.id.no_net_item);
        mClose = view.findViewById(R.id.close);
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTab.setVisibility(View.GONE);
            }
        });
        // The first page is reported here because onPageSelected does not fire for the initial
        // item.
        tabHolder.reportTabEnter(0);
    }

    /**
     * The rank page is index 1 on the game tab (a RankFragment) and 2 on the app tab (a single
     * rank list, which has no ranks to choose). Any failure, such as the fragment not yet added,
     * is only printed.
     */
    public void goToRankFragment(String packageName) {
        try {
            if (mViewPager != null && mPagerAdapter != null) {
                int page = mIsGameTab ? 1 : 2;
                mViewPager.setCurrentItem(page);
                // The lookup matches only if the pager's fragments carry tags of the form
                // "android:switcher:<pager id>:<index>". A page that has not been created yet is
                // not found, and nothing further happens.
                Fragment fragment = getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + page);
                if (fragment instanceof RankFragment) {
                    ((RankFragment) fragment).goToRank(packageName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initPagers() {
        // Each tab receives its own Bundle, so arguments are never shared between pages.
        mPagerAdapter = new TabPagerAdapter(getChildFragmentManager(), getActivity());
        if (mIsGameTab) {
            Bundle args = new Bundle();
            args.putInt("tab_id", 7);
            mPagerAdapter.addTab(RecommendFragment.class, args);
            args = new Bundle();
            args.putInt("rank_type", 2);
            mPagerAdapter.addTab(RankFragment.class, args);
            args = new Bundle();
            mPagerAdapter.addTab(ConsoleGameFragment.class, args);
            args = new Bundle();
            mPagerAdapter.addTab(HotGameFragment.class, args);
            args = new Bundle();
            mPagerAdapter.addTab(NewGameTabFragment.class, args);
            args = new Bundle();
            mPagerAdapter.addTab(GiftListFragment.class, args);
        } else {
            Bundle args = new Bundle();
            args.putInt("tab_id", 6);
            mPagerAdapter.addTab(RecommendFragment.class, args);
            args = new Bundle();
            args.putInt("category_type", 3494);
            mPagerAdapter.addTab(CategoryFragment.class, args);
            args = new Bundle();
            args.putInt("rank_type", 1);
            mPagerAdapter.addTab(SingleTabRankFragment.class, args);
        }
    }

    @Override
    public void onTabSelected(int index) {
        // Moving the pager triggers onPageSelected whenever the index changes, which handles the
        // pause, resume and reporting.
        mViewPager.setCurrentItem(index);
    }

    @Override
    public void onTabClicked(int index) {
        String tag = "android:switcher:" + R.id.view_pager + ":" + index;
        // A tap on a tab is forwarded to its page only if that page implements ClickToTopListener.
        Fragment fragment = getChildFragmentManager().findFragmentByTag(tag);
        if (fragment != null && fragment instanceof ClickToTopListener) {
            ((ClickToTopListener)fragment).clickToTop();
        }
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.fragment_app_tab;
    }

    @Override
    public void onSafeResume() {
        super.onSafeResume();
        if (getActivity() != null) {
            if (NetworkUtil.isOnline(getActivity())) {
                mTab.setVisibility(View.GONE);
            } else {
                mTab.setVisibility(View.VISIBLE);
            }
        }
        SliderTabPagerActivity activity = (SliderTabPagerActivity) getActivity();
        // curr_page is a static field on the activity class. This fragment sets it to its simple
        // name on resume and to "other" on pause.
        SliderTabPagerActivity.curr_page = AppTabFragment.class.getSimpleName();
    }

    @Override
    protected void onSafePause() {
        SliderTabPagerActivity activity = (SliderTabPagerActivity) getActivity();
        SliderTabPagerActivity.curr_page = "other";
        super.onSafePause();
    }

    @Override
    protected boolean onSafePageResume() {
        super.onSafePageResume();
        if (getActivity() != null) {
            if (NetworkUtil.isOnline(getActivity())) {
                mTab.setVisibility(View.GONE);
            } else {
                mTab.setVisibility(View.VISIBLE);
            }
        }
        if (mViewPager != null) {
            return dispatchPageResume(mViewPager.getCurrentItem(), R.id.view_pager);
        }
        return false;
    }

    @Override
    public void onSafeDestroy() {
        super.onSafeDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers onEventMainThread methods on the main thread, so the banner view can be
     * changed here directly.
     */
    public void onEventMainThread(NetChangeEvent event) {
        if (event.isConnected) {
            mTab.setVisibility(View.GONE);
        } else {
            mTab.setVisibility(View.VISIBLE);
        }
    }

    public void onEventMainThread(SubTabSelectEvent event) {
        if (mViewPager != null) {
            mViewPager.setCurrentItem(event.tabIndex);
        }
    }

    public int getChildIndex() {
        return (Integer) (mViewPager.getTag());
    }

    @Override
    protected boolean onSafePagePause() {
        if (mViewPager != null) {
            return dispatchPagePause(mViewPager.getCurrentItem(), R.id.view_pager);
        }
        return super.onSafePagePause();
    }
}
