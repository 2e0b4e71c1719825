package com.evrovan.androidtool.home;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.evrovan.androidtool.R;
import com.evrovan.androidtool.fragment.SafeBaseFragment;
import com.evrovan.androidtool.serverconfig.RankConfig;
import com.evrovan.androidtool.serverconfig.ServerConfig;

import java.util.ArrayList;

/**
 * Rank lists of the "rank_type" argument (1 apps, 2 games), one pager page per rank.
 */
public class RankFragment extends SafeBaseFragment {

    private final ArrayList<RankConfig> mRanks = new ArrayList<RankConfig>();
    private ViewPager mViewPager;
    private String mPendingRank;

    @Override
    protected int getContentViewResId() {
        return R.layout.fragment_rank_pager;
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        Bundle args = getArguments();
        int rankType = args != null ? args.getInt("rank_type", 2) : 2;
        mRanks.clear();
        mRanks.addAll(ServerConfig.getRank(getActivity(), rankType));
    }

    @Override
    protected void onSafeViewCreated(View view, Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        mViewPager = (ViewPager) view.findViewById(R.id.rank_pager);
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(new RankPagerAdapter());
        if (mPendingRank != null) {
            goToRank(mPendingRank);
            mPendingRank = null;
        }
    }

    /**
     * Shows the rank whose id is the given text; an unknown id shows the first rank.
     */
    public void goToRank(String rankId) {
        if (mViewPager == null) {
            mPendingRank = rankId;
            return;
        }
        int index = 0;
        for (int i = 0; i < mRanks.size(); i++) {
            if (String.valueOf(mRanks.get(i).id).equals(rankId)) {
                index = i;
                break;
            }
        }
        mViewPager.setCurrentItem(index);
    }

    private class RankPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mRanks.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mRanks.get(position).title;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            RankConfig rank = mRanks.get(position);
            RankListView page = new RankListView(getActivity(), RankFragment.this, "leaderboard." + rank.title);
            page.setRank(rank);
            container.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
