/*
 * Shows one RankListView page per RankConfig from the server config, with a tab strip kept in step
 * with a ViewPager. A tab selection moves the pager; a page change moves the tab, pauses the old
 * page, resumes the new one and logs a page-entry pingback. The pager's tag holds the last
 * selected index, so the page change handler can find the page being left. onSafeCreate fills the
 * list and adapter before onSafeViewCreated builds the titles, so the two must run in that order.
 */
package com.evrovan.androidtool.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.evrovan.androidtool.R;
import com.evrovan.androidtool.classic.pingback.PingbackHelper;
import com.evrovan.androidtool.event.SubTabSelectEvent;
import com.evrovan.androidtool.home.RankListView;
import com.evrovan.androidtool.home.RisingListView;
import com.evrovan.androidtool.home.ClickToTopListener;
import com.evrovan.androidtool.interfaces.OnTabSelectedListener;
import com.evrovan.androidtool.serverconfig.RankConfig;
import com.evrovan.androidtool.serverconfig.ServerConfig;
import com.evrovan.androidtool.view.NestingViewPager;
import com.evrovan.androidtool.view.SubGroupTabViewNew;
import com.evrovan.pingbacktool.PingbackSender;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RankTabFragment extends SafeBaseFragment implements OnTabSelectedListener {
    private SubGroupTabViewNew mTabGroup;

    private NestingViewPager mViewPager;

    private RankPagerAdapter mPagerAdapter;
    /**
     * Filled once in onSafeCreate; if the server config has no entries, it stays empty and the
     * adapter stays null.
     */
    private ArrayList<RankConfig> mRankList = new ArrayList<RankConfig>();

    private RankListView mRankListView;
    private RisingListView mRisingListView;

    private String mCurPage = "";
    /**
     * Each page view is tagged with this prefix plus its position, which is how onTabClicked finds
     * the page.
     */
    private final static String RANK_VIEW_TAG = "rank:";

    public static final String KEY_POSITION = "position";

    /**
     * The first onSafePageResume only sets this flag; later calls dispatch resume to the current
     * page.
     */
    private boolean isResumed;

    @Override
    public void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // Registered before the early return, so the unregister in onSafeDestroy always has a
        // matching registration.
        EventBus.getDefault().register(this);
        FragmentActivity context = getActivity();
        ArrayList<RankConfig> rankList = ServerConfig.getRank(context, 0);
        if (rankList == null || rankList.size() == 0) {
            return;
        }
        mRankList.clear();
        mRankList.addAll(rankList);
        mPagerAdapter = new RankPagerAdapter(context, mRankList);

        mPagerAdapter.setFragment(RankTabFragment.this);
        // The pingback is sent on a fresh start, or on a restore whose saved position was 0; the
        // pager does not exist yet, so updatePingbackContext takes its fixed-name branch.
        if(savedInstanceState!=null){
            if(savedInstanceState.getInt(KEY_POSITION)== 0){
                updatePingbackContext();
            }
        }else{
            updatePingbackContext();
        }
    }

    @Override
    public void onSafeViewCreated(View rootView, Bundle savedInstanceState) {
        super.onSafeViewCreated(rootView, savedInstanceState);

        mTabGroup = (SubGroupTabViewNew) rootView.findViewById(R.id.tab_group);

        mViewPager = (NestingViewPager) rootView.findViewById(R.id.view_pager);

        // Titles are built in list order, so tab i always labels page i.
        String[] titles = new String[mRankList.size()];

        for (int i = 0; i < titles.length; i++)
            titles[i] = mRankList.get(i).title;
        mTabGroup.setTitles(titles);
        mTabGroup.setOnGroupTabSelectListener(this);

        mViewPager.setAdapter(mPagerAdapter);
        int position = mViewPager.getCurrentItem();
        mTabGroup.setCurrentItem(position);
        // Stores the starting position so the first page change can pause the right page.
        mViewPager.setTag(Integer.valueOf(position));
        mViewPager.setOnPageChangeListener(mPageChangeListener);
        mViewPager.setOffscreenPageLimit(4);
    }

    /**
     * The tag is parsed as an integer id and matched against each config's id, e.g. ids [5, 7, 9]
     * with tag "7" select index 1. A tag with no match selects 0, and a non-numeric tag throws
     * NumberFormatException.
     */
    public void goToRank(String tag) {
        if (mRankList == null || mRankList.size() <= 0) {
            return;
        }
        int index = 0;
        for (int i = 0; i < mRankList.size(); i++) {
            if (mRankList.get(i).id == Integer.parseInt(tag)) {
                index = i;
                break;
            }
        }
        if (mViewPager != null) {
            onTabSelected(index);
        }
    }

    @Override
    public void onTabSelected(int position) {
        mViewPager.setCurrentItem(position);
    }

    @Override
    public void onTabClicked(int position) {
        // Tapping a tab asks its page to scroll to the top, when that page supports it.
        String tag = RANK_VIEW_TAG + position;
        View view = mViewPager.findViewWithTag(tag);
        if (view != null && view instanceof ClickToTopListener) {
            ((ClickToTopListener) view).clickToTop();
        }
    }

    @Override
    public void onSafeResume() {
        super.onSafeResume();
    }

    @Override
    public void onSafeDestroy() {
        super.onSafeDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.fragment_rank_tab;
    }

    /**
     * Pauses the page stored in the tag before the tag is overwritten; the new position is stored
     * last, so getChildIndex still returns the page being left.
     */
    private final ViewPager.SimpleOnPageChangeListener mPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            dispatchPagePause(getChildIndex(), R.id.view_pager);
            mTabGroup.setCurrentItem(position);
            dispatchPageResume(position, R.id.view_pager);
            updatePingbackContext();
            mViewPager.setTag(Integer.valueOf(position));
        }
    };

    /**
     * Creates each page as a new RankListView on demand and removes it when the pager drops it;
     * the adapter keeps its own copy of the list.
     */
    private class RankPagerAdapter extends PagerAdapter {

        private Context context;
        private ArrayList<RankConfig> rankList = new ArrayList<RankConfig>();
        private ViewGroup.LayoutParams pageParams;

        public RankPagerAdapter(Context context, ArrayList<RankConfig> rankList) {
            this.context = context;
            this.rankList.clear();
            this.rankList.addAll(rankList);
            pageParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }

        @Override
        public int getCount() {
            return rankList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            String title = mRankList.get(position).title;
            // Each page gets a pingback name of "leaderboard." plus its title, and mRankListView
            // ends up pointing at the most recently created page.
            mRankListView = new RankListView(context, "leaderboard." + title);
            mRankListView.setRank(rankList.get(position));
            mRankListView.setTag(RANK_VIEW_TAG + position);
            container.addView(mRankListView, pageParams);
            return mRankListView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        private Fragment fragment;

        public void setFragment(Fragment fragment) {
            this.fragment = fragment;
        }
    }

    /**
     * Handles only events whose navIndex is 3 and sends tabIndex straight to the pager.
     */
    public void onEventMainThread(SubTabSelectEvent event) {
        if (mViewPager != null && event.navIndex == 3) {
            mViewPager.setCurrentItem(event.tabIndex);
        }
    }

    /**
     * Unboxing throws NullPointerException if the pager tag was never set, so this must not run
     * before onSafeViewCreated.
     */
    public int getChildIndex() {
        return (Integer) mViewPager.getTag();
    }

    @Override
    protected boolean onSafePageResume() {
        super.onSafePageResume();
        if (mViewPager != null && isResumed) {
            updatePingbackContext();
            return dispatchPageResume(mViewPager.getCurrentItem(), R.id.view_pager);
        }
        isResumed = true;
        return true;
    }

    @Override
    protected boolean onSafePagePause() {
        if (mViewPager != null) {
            super.onSafePagePause();
            return dispatchPagePause(mViewPager.getCurrentItem(), R.id.view_pager);
        } else {
            return super.onSafePagePause();
        }
    }

    /**
     * Builds the page name "leaderboard.<title>" for the current page, leaves it empty when the
     * position is out of range, and sends it as an "enter_tab" event.
     */
    private void updatePingbackContext() {
        StringBuilder sb = new StringBuilder();

        if (mViewPager == null) {
            sb.append("leaderboard.").append("\u98d9\u5347\u699c");
        } else {
            int position = mViewPager.getCurrentItem();
            if (position >= 0 && position < mRankList.size()) {
                sb.append("leaderboard.").append(mRankList.get(position).title);
            }
            if (mRisingListView != null) {
                if (position == 0) {
                    mRisingListView.setSelected(true);
                } else {
                    mRisingListView.setSelected(false);
                }
            }
        }
        mCurPage = sb.toString();
        PingbackHelper.setPage(sb.toString(), 1);
        Map keyVal = new HashMap<String, String>();
        keyVal.put("page", mCurPage);
        PingbackSender.sendEvent("enter_tab", keyVal);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saves the current page index, which onSafeCreate reads back to decide whether to send
        // the pingback.
        savedInstanceState.putInt(KEY_POSITION, mViewPager.getCurrentItem());
    }
}
