package com.evrovan.androidtool.home.branch;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrovan.androidtool.fragment.BaseFragment;
import com.evrovan.androidtool.home.RankListView;
import com.evrovan.androidtool.serverconfig.RankConfig;
import com.evrovan.androidtool.serverconfig.ServerConfig;

/**
 * Game tab page with the hot games: the first of the game ranks.
 */
public class HotGameFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RankConfig rank = ServerConfig.getRank(getActivity(), 2).get(0);
        RankListView view = new RankListView(getActivity(), this, "gam.hot");
        view.setRank(rank);
        return view;
    }
}
