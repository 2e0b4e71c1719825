package com.evrovan.androidtool.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrovan.androidtool.fragment.BaseFragment;
import com.evrovan.androidtool.serverconfig.RankConfig;
import com.evrovan.androidtool.serverconfig.ServerConfig;

import java.util.ArrayList;

/**
 * One rank list without tabs: the first rank of the "rank_type" argument (1 apps, 2 games).
 */
public class SingleTabRankFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        int rankType = args != null ? args.getInt("rank_type", 1) : 1;
        ArrayList<RankConfig> ranks = ServerConfig.getRank(getActivity(), rankType);
        RankConfig rank = ranks.get(0);
        RankListView view = new RankListView(getActivity(), this, "leaderboard." + rank.title);
        view.setRank(rank);
        return view;
    }
}
